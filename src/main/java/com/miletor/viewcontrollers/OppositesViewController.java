/*
 * Runs an opposites-matching game screen in landscape with the tab widget hidden. The constructor
 * sizes the text from the activity's font factors and wires the example button and MappingView
 * listeners. It then starts a background task that loads 24 word pairs, splits them into 20 game
 * pairs and 4 example pairs, and keeps the instruction page up for at least four seconds before
 * switching to the MappingView. MappingView callbacks update the success and error counters and
 * the native-word title. On completion, a name dialog can save a percentage score, and onDestroy
 * restores the tab widget and user-chosen orientation.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ui.MappingView;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OppositesViewController extends AbstractViewController implements MappingView.OnStateChangeListener {

	private View v;
	private MappingView mappingView;
	private float textSize3;
	private float textSize4;
	private float textSize5;
	private float textSizeButtonDefault;
	private float sizeNative;
	private float sizeLearning;
	/**
	 * True only when the user's native language code is listed in Constants.OPPOSITES_LANGUAGES;
	 * it is passed to the database query and decides whether onAnimationStarted flips the title to
	 * the native word.
	 */
	private boolean isNativeLanguaeDataAvailable;
	private Bundle args;

	private TextView successCountView;
	private TextView errorCountView;
	private ViewAnimator mainViewAnimator;
	private ViewAnimator titleViewAnimator;
	private Button buttonExample;
	private String nativeLanguageCode;
	private String targetLanguageCode;

	/**
	 * Holds rows 20–23 of the loaded data; it is cleared and refilled on the background thread and
	 * read on the UI thread after loading.
	 */
	private List<String[]> exampleOppositeWords = new ArrayList<String[]>();
	/**
	 * Holds rows 0–19 of the loaded data, the pairs the actual game is played with; it is set into
	 * the MappingView on load and again after an example.
	 */
	private List<String[]> oppositeWords = new ArrayList<String[]>();
	private TextView titleTextView;
	private TextView messageTitleTextView;
	private TextView messageBodyTextView;
	private TextView nativeTextView;

	public OppositesViewController(AbstractTabRootManager tabRootManager, Bundle bundle) {
		super(tabRootManager, R.layout.opposites);
		try {

			getActivity().hideTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			/** Size initializations when entering the view */
			this.textSize3 = getActivity().getTextSize3();
			this.textSize4 = getActivity().getTextSize4();
			this.textSize5 = getActivity().getTextSize5();
			this.textSizeButtonDefault = getActivity().getTextSizeButtonDefault();
			float factor = (float) getActivity().getOtherTextFontSizeFactor();
			float factorLearningLang = getActivity().getLearningLangFontSizeFactor();
			float factorNativeLang = getActivity().getNativeLangFontSizeFactor();
			this.sizeNative = this.textSize4 * factorNativeLang;
			// Learning-language word size, e.g. textSize4 = 40 px and factor 1.5 give 60 px; it is
			// used for both example and game data.
			this.sizeLearning = this.textSize4 * factorLearningLang;
			this.nativeLanguageCode = Utils.getUserNativeLanguageCode();
			this.targetLanguageCode = Utils.getLearingLanguageCode();
			this.isNativeLanguaeDataAvailable = Arrays.asList(Constants.OPPOSITES_LANGUAGES).contains(Utils.getUserNativeLanguageCode());

			this.args = bundle;
			this.v = getView();
			this.mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
			this.titleViewAnimator = (ViewAnimator) v.findViewById(R.id.title_view_flipper);
			this.titleViewAnimator.setDisplayedChild(0);
			this.titleTextView = (TextView) v.findViewById(R.id.title);
			this.mappingView = (MappingView) v.findViewById(R.id.mapping_view);
			this.messageTitleTextView = (TextView) v.findViewById(R.id.title_text_view);
			this.messageBodyTextView = (TextView) v.findViewById(R.id.message_text_view);
			this.messageTitleTextView.setText(getString(R.string.instruction_opposites_title));
			this.messageBodyTextView.setText(getString(R.string.instruction_opposites));
			this.successCountView = (TextView) v.findViewById(R.id.success_count);
			this.errorCountView = (TextView) v.findViewById(R.id.error_count);
			this.nativeTextView = (TextView) v.findViewById(R.id.native_text_view);
			this.nativeTextView.setTypeface(Utils.getTypeface(getActivity(), this.nativeLanguageCode));

			this.buttonExample = (Button) v.findViewById(R.id.button_example);
			this.buttonExample.setVisibility(View.INVISIBLE);

			// Sizes are applied as raw pixels, so the activity's sizes are treated as pixel
			// values; all chrome text uses the other-text factor, while the native word uses the
			// native-language factor.
			this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (factor * this.textSize3));
			this.messageTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (factor * this.textSize3));
			this.messageBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (factor * this.textSize3));
			this.successCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (factor * this.textSize3));
			this.errorCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (factor * this.textSize3));
			this.buttonExample.setTextSize(TypedValue.COMPLEX_UNIT_PX, (factor * this.textSizeButtonDefault));
			this.nativeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (factorNativeLang * this.textSize3));

			this.buttonExample.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The button hides itself before the example starts, so it cannot be
						// pressed again while the example runs.
						OppositesViewController.this.buttonExample.setVisibility(View.INVISIBLE);
						OppositesViewController.this.mappingView.showExample(OppositesViewController.this.exampleOppositeWords, Utils.getTypeface(OppositesViewController.this.getActivity(), OppositesViewController.this.targetLanguageCode),
								OppositesViewController.this.sizeLearning);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			this.mappingView.setOnStateChangeListener(this);
			this.mappingView.setOnExampleListener(new MappingView.OnExampleListener() {

				@Override
				public void onExampleCompleted() {
					try {
						// After the example, the counters are refreshed from the MappingView, then
						// the example pairs are replaced by the 20 game pairs and input is
						// re-enabled.
						OppositesViewController.this.successCountView.setText(Integer.toString(OppositesViewController.this.mappingView.getSuccessCount()));
						OppositesViewController.this.errorCountView.setText(Integer.toString(OppositesViewController.this.mappingView.getErrorCount()));

						OppositesViewController.this.mappingView.setData(OppositesViewController.this.oppositeWords, Utils.getTypeface(OppositesViewController.this.getActivity(),
								OppositesViewController.this.targetLanguageCode), Utils.getTypeface(OppositesViewController.this.getActivity(), OppositesViewController.this.nativeLanguageCode),
								OppositesViewController.this.sizeLearning);
						OppositesViewController.this.mappingView.setEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// onPreExecute shows the instruction page (child 0), doInBackground loads the words
			// off the UI thread, and onPostExecute switches to the game page (child 1) on the UI
			// thread.
			new AsyncTask<String, String, String>() {

				private final static int MESSAGE_SHOWING_TIME = 4000;
				private long time;

				@Override
				protected void onPreExecute() {
					mainViewAnimator.setDisplayedChild(0);
				}

				@Override
				protected String doInBackground(String... arg0) {
					try {
						time = System.currentTimeMillis();
						// Asks for 24 rows of the word type stored under "KEY_WORD_TYPE"; if fewer
						// come back, allData.get throws, the exception is printed, the lists stay
						// partly filled and the minimum display wait is skipped.
						List<String[]> allData = getActivity().getDatabaseAccessor().getOppositesData(args.getInt("KEY_WORD_TYPE"), 24, targetLanguageCode, nativeLanguageCode,
								OppositesViewController.this.isNativeLanguaeDataAvailable);
						oppositeWords.clear();
						exampleOppositeWords.clear();
						/** First 20 entries are game words, the remaining 4 are example words */
						int i;
						for (i = 0; i < 20; i++) {
							oppositeWords.add(allData.get(i));
						}
						for (; i < 24; i++) {
							exampleOppositeWords.add(allData.get(i));
						}
						/** Keep the instruction message visible for at least MESSAGE_SHOWING_TIME ms */
						time = (MESSAGE_SHOWING_TIME - System.currentTimeMillis() + time);
						if (time > 0) {
							Thread.sleep(time);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						mappingView.setWillNotDraw(true);
						mainViewAnimator.setDisplayedChild(1);
						mappingView.setData(oppositeWords, Utils.getTypeface(getActivity(), targetLanguageCode), Utils.getTypeface(getActivity(), nativeLanguageCode), sizeLearning);
						mappingView.setEnabled(true);
						// The example button only becomes visible once game data is in place, so
						// an example always runs over loaded data.
						buttonExample.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						// Failures while showing the game surface as a long toast with the
						// exception message instead of a printed stack trace.
						DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
					}
				}

			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The tab widget and orientation are restored before the superclass teardown runs.
		super.onDestroy();
	}

	@Override
	public void onScoreChanged() {
		try {
			/** Hide the example button once the user has started playing */
			if (this.buttonExample.getVisibility() == View.VISIBLE) {
				this.buttonExample.setVisibility(View.INVISIBLE);
			}
			this.successCountView.setText(Integer.toString(this.mappingView.getSuccessCount()));
			this.errorCountView.setText(Integer.toString(this.mappingView.getErrorCount()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onGameCompleted() {
		try {
			// The first listener keeps the dialog open with a toast on an empty or null name;
			// otherwise it saves the score, finishes and switches to tab index 2. The second
			// listener closes and finishes without saving.
			DialogUtils.popForName(this.getActivity(), new DialogUtils.OnNameInputButtonClickListener() {
				@Override
				public void onClick(Dialog dialog, String name) {
					if (name != null && name.length() > 0) {
						dialog.dismiss();
						saveData(name);
						finish();
						getActivity().setCurrentTabIndex(2);
					} else {
						DialogUtils.showToast(getActivity(), getString(R.string.please_enter_your_name), Toast.LENGTH_SHORT);
					}
				}
			}, new DialogUtils.OnNameInputButtonClickListener() {
				@Override
				public void onClick(Dialog dialog, String text) {
					dialog.dismiss();
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAnimationStarted(String data) {
		try {
			// The text is always set, but the title only flips to it when native data exists;
			// onAnimationEnded flips back to child 0.
			this.nativeTextView.setText(data);
			if (this.isNativeLanguaeDataAvailable) {
				this.titleViewAnimator.setDisplayedChild(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAnimationEnded() {
		try {
			this.titleViewAnimator.setDisplayedChild(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveData(String name) {
		// Integer percentage of correct answers: 15 successes and 5 errors give 1500 / 20 = 75,
		// stored as "75 %". With both counts zero the integer division throws ArithmeticException.
		getActivity().getDatabaseAccessor().saveScore(name, Integer.toString(Math.round((mappingView.getSuccessCount() * 100 / (mappingView.getSuccessCount() + mappingView.getErrorCount())))) + " %",
				Utils.getLearingLanguageCode(), Integer.toString(args.getInt("LESSON_INDEX", 0)));
		// The current time is stored under "SCORE_DATA_CHANGED_TIME" each time a score is saved.
		Utils.putValue("SCORE_DATA_CHANGED_TIME", System.currentTimeMillis());
	}
}
