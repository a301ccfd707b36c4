/*
 * Word-pair bubble game that runs with the tab bar hidden and the screen held in portrait until
 * onDestroy restores both. An instruction view comes first; Start switches to the game view and
 * loads the first round. Each round reads word pairs in the background and puts two circles per
 * pair on the surface, the native word in blue and the target word in red, while pairIndexes keeps
 * the pair number of each circle. Two taps on the circles of one pair explode them; when a round's
 * pairs are all gone the next round follows after one second. After ROUND_COUNT rounds, or when no
 * pairs come back, the game ends and a score can be saved under a name.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ui.CircleClickListener;
import com.miletor.ui.CustomSurfaceView;
import com.miletor.ui.WordCircle;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DialogUtils.OnNameInputButtonClickListener;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BubbleViewController extends AbstractViewController {

	// 5 rounds of (up to) 4 pairs: 20 pairs make a finished test
	private static final int ROUND_COUNT = 5;
	/**
	 * After this many tries a circle is kept where the last try put it, even if it overlaps
	 * another.
	 */
	private static final int MAX_PLACING_ATTEMPTS = 20;
	private static final int NATIVE_COLOR = Color.rgb(0, 102, 204);
	private static final int TARGET_COLOR = Color.rgb(204, 0, 0);

	private View v;
	private Bundle args;
	private ViewAnimator mainViewAnimator;
	private TextView messageTitleTextView;
	private TextView messageBodyTextView;
	private Button startButton;
	private CustomSurfaceView surfaceView;
	private TextView successCountVirew;
	private TextView errorCountVirew;

	private String nativeLanguageCode;
	private String nativeLanguageId;
	private String targetLanguageCode;
	private String targetLanguageId;
	private String sortNo;

	private Typeface nativeTypeface;
	private Typeface targetTypeface;
	private int nativeGravity;
	private int targetGravity;
	private float nativeFontSize;
	private float targetFontSize;
	private float dpiFactor;

	// pair number of each circle, in the order of surfaceView.getWordCircles()
	private List<Integer> pairIndexes = new ArrayList<Integer>();
	/**
	 * -1 means no circle is selected; otherwise the list index of the first tapped circle.
	 */
	private int selectedIndex = -1;
	/**
	 * Pairs of the current round still on screen; reaching 0 loads the next round.
	 */
	private int remainingPairs;
	/**
	 * Rounds loaded so far; compared with ROUND_COUNT before each load.
	 */
	private int roundCount;
	private int successCount;
	private int errorCount;

	public BubbleViewController(AbstractTabRootManager tabRootManager,
			Bundle bundle) {
		super(tabRootManager, R.layout.bubble);
		try {
			// Both are undone in onDestroy.
			getActivity().hideTabWidget();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			float textSize3 = getActivity().getTextSize3();

			float otherFontSizeFactor = getActivity()
					.getOtherTextFontSizeFactor();

			float learningLangFontSizeFactor = getActivity()
					.getLearningLangFontSizeFactor();

			float nativeLangFontSizeFactor = getActivity()
					.getNativeLangFontSizeFactor();

			args = bundle;

			v = getView();

			// Layout objects for information view
			mainViewAnimator = (ViewAnimator) v
					.findViewById(R.id.main_view_flipper);
			messageTitleTextView = (TextView) v
					.findViewById(R.id.info_title_text_view);
			messageBodyTextView = (TextView) v
					.findViewById(R.id.message_text_view);
			startButton = (Button) v.findViewById(R.id.button_start);

			// Layout objects for main view
			surfaceView = (CustomSurfaceView) v.findViewById(R.id.surface_view);
			successCountVirew = (TextView) v.findViewById(R.id.success_count);
			errorCountVirew = (TextView) v.findViewById(R.id.error_count);

			nativeLanguageCode = Utils.getUserNativeLanguageCode();
			targetLanguageCode = Utils.getLearingLanguageCode();
			// The bundle must carry SELECTED_LANGUAGE_ID and SORT_NO; it is kept for LESSON_INDEX
			// when the score is saved.
			nativeLanguageId = args.getString("SELECTED_LANGUAGE_ID");
			targetLanguageId = getActivity().getDatabaseAccessor()
					.getLanguageId(targetLanguageCode);
			sortNo = args.getString("SORT_NO");

			nativeTypeface = Utils.getTypeface();
			nativeGravity = Utils.getGravity();
			targetTypeface = Utils.getTypeface(getActivity(),
					targetLanguageCode);
			targetGravity = Utils.getGravity(getActivity(), targetLanguageCode);

			// Pixel sizes, e.g. textSize3 of 30 px with factor 1.5 gives 45 px.
			nativeFontSize = textSize3 * nativeLangFontSizeFactor;
			targetFontSize = textSize3 * learningLangFontSizeFactor;
			dpiFactor = Utils.getDPIFactor(getActivity());

			messageTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize3 * otherFontSizeFactor);
			messageBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize3 * otherFontSizeFactor);
			startButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
					.getTextSizeButtonDefault() * otherFontSizeFactor);
			successCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize3 * otherFontSizeFactor);
			errorCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* otherFontSizeFactor);

			// Set on WordCircle itself, so every circle shares the one explosion bitmap.
			WordCircle.setExplotionBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.explosion));
			surfaceView.setDPIFactor(dpiFactor);
			surfaceView.setCircleClickListener(new CircleClickListener() {

				@Override
				public void circleClicked(int index) {
					onCircleClicked(index);
				}
			});

			mainViewAnimator.setDisplayedChild(0);
			messageTitleTextView
					.setText(getString(R.string.bubble_game_instrunction_title));
			messageBodyTextView.setText(StringUtils
					.getStringBubbleGameInstruction());

			startButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Disabled so a second tap cannot start a second chain of rounds.
						startButton.setEnabled(false);
						mainViewAnimator.setDisplayedChild(1);
						showCounts();
						// No delay before the first round.
						showNextRound(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			surfaceView.setActive(false);
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// Loads the pairs of the next round in the background, after a pause
	// that lets the last explosion play, then puts their circles on the surface.
	private void showNextRound(final long delay) {
		new AsyncTask<String, String, String>() {

			private Vector<String[]> pairs;

			@Override
			protected String doInBackground(String... params) {
				try {
					if (delay > 0) {
						// The pause runs on the background thread, so the UI keeps drawing the
						// explosion meanwhile.
						Thread.sleep(delay);
					}
					if (roundCount < ROUND_COUNT) {
						// the font sizes are pixels already, so the fit is checked with factor 1
						pairs = getActivity().getDatabaseAccessor().getBubbleData(
								nativeLanguageId, targetLanguageId, sortNo,
								nativeLanguageCode, targetLanguageCode,
								nativeTypeface, targetTypeface, nativeFontSize,
								targetFontSize, 1f);
					} else {
						// Reached once all rounds are played; pairs stays null here, so
						// onPostExecute ends the game.
						getActivity().getDatabaseAccessor().setBubbleGameValue(
								targetLanguageCode, sortNo, 20);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// The surface is stopped and both parallel lists are emptied together, so a
					// tap cannot reach circles of the last round.
					surfaceView.setActive(false);
					surfaceView.getWordCircles().clear();
					pairIndexes.clear();
					selectedIndex = -1;

					// pairs is null after the last round or when loading threw, and empty when the
					// database has no pairs.
					if (pairs == null || pairs.size() <= 0) {
						gameOver();
						return;
					}

					roundCount++;
					remainingPairs = pairs.size();
					// The circles are placed in a later turn of the UI thread, and the surface is
					// made active only after all are in.
					surfaceView.post(new Runnable() {

						@Override
						public void run() {
							try {
								// Both circles of pair i carry the number i, added in the same
								// order as the circles, so a circle's list index finds its pair.
								for (int i = 0; i < pairs.size(); i++) {
									addCircle(pairs.get(i)[0], nativeTypeface,
											nativeFontSize, nativeGravity,
											NATIVE_COLOR, i);
									addCircle(pairs.get(i)[1], targetTypeface,
											targetFontSize, targetGravity,
											TARGET_COLOR, i);
								}
								surfaceView.setActive(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	// Adds a circle at a random place, trying again where it would cover another one
	private void addCircle(String text, Typeface typeface, float fontSize,
			int gravity, int color, int pairIndex) {
		List<WordCircle> circles = surfaceView.getWordCircles();
		WordCircle circle = null;
		// addWordCircle appends the circle; it is taken back off so the collision test sees only
		// the others, and a colliding try is dropped.
		for (int attempt = 0; attempt < MAX_PLACING_ATTEMPTS; attempt++) {
			surfaceView.addWordCircle(text, typeface, fontSize, gravity,
					dpiFactor, color);
			circle = circles.remove(circles.size() - 1);
			if (!surfaceView.isCollidewithAny(circle)) {
				break;
			}
		}
		// The last try is kept whether or not it collides, and its pair number is appended at the
		// same index.
		circles.add(circle);
		pairIndexes.add(pairIndex);
	}

	// First tap selects a circle, the second one tries to pair it:
	// a word and its translation explode, anything else counts as an error.
	private void onCircleClicked(int index) {
		try {
			List<WordCircle> circles = surfaceView.getWordCircles();
			WordCircle circle = circles.get(index);

			// First tap of a pair attempt: the circle is fixed and remembered.
			if (selectedIndex == -1) {
				selectedIndex = index;
				circle.setState(WordCircle.STATE_FIX);
				return;
			}

			WordCircle selected = circles.get(selectedIndex);
			// Tapping the selected circle again only deselects it, with no count change.
			if (selectedIndex == index) {
				circle.setState(WordCircle.STATE_NORMAL);
			} else if (pairIndexes.get(index).equals(
					pairIndexes.get(selectedIndex))) {
				successCount++;
				remainingPairs--;
				selected.setState(WordCircle.STATE_EXPLOSIONING);
				circle.setState(WordCircle.STATE_EXPLOSIONING);
			} else {
				// On a wrong pair only the first circle is released; the second keeps its state.
				errorCount++;
				selected.setState(WordCircle.STATE_NORMAL);
			}
			selectedIndex = -1;
			showCounts();

			// For example 4 pairs need 4 matches; at 0 the next round loads after 1000 ms.
			if (remainingPairs == 0) {
				showNextRound(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showCounts() {
		successCountVirew.setText(Integer.toString(successCount));
		errorCountVirew.setText(Integer.toString(errorCount));
	}

	private void gameOver() {
		// With no match at all the screen closes without the congratulations dialog.
		if (successCount <= 0) {
			finish();
			return;
		}

		DialogUtils.showAlertMessage(getActivity(),
				StringUtils.getStringCongratulations(),
				new DialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						try {
							dialog.dismiss();
							askForName();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void askForName() throws Exception {
		DialogUtils.popForName(getActivity(),
				new OnNameInputButtonClickListener() {

					@Override
					public void onClick(Dialog dialog, String name) {
						// An empty name shows a toast and leaves the dialog open.
						if (name == null || name.length() <= 0) {
							DialogUtils.showToast(getActivity(),
									getString(R.string.please_enter_your_name),
									Toast.LENGTH_SHORT);
							return;
						}
						dialog.dismiss();
						saveData(name);
						finish();
						// After saving, the screen closes and the activity switches to tab 2.
						getActivity().setCurrentTabIndex(2);
					}
				}, new OnNameInputButtonClickListener() {

					@Override
					public void onClick(Dialog dialog, String name) {
						dialog.dismiss();
						finish();
					}
				});
	}

	private void saveData(String name) {
		// Integer division before rounding: 7 matches and 2 errors give 700 / 9 = 77, stored as
		// "77 %". successCount is above 0 here, so the divisor is never 0.
		getActivity().getDatabaseAccessor().saveScore(
				name,
				Integer.toString(Math.round(successCount * 100
						/ (successCount + errorCount)))
						+ " %",
				targetLanguageCode,
				Integer.toString(args.getInt("LESSON_INDEX", 0)));

		// Stores the time of the new score under SCORE_DATA_CHANGED_TIME.
		Utils.putValue("SCORE_DATA_CHANGED_TIME", System.currentTimeMillis());
	}
}
