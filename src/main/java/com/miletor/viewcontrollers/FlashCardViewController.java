/*
 * Shows the flash cards of one selected lesson list, one card at a time, with previous and next
 * buttons. The constructor sizes and wires the views, then a background task loads the cards and
 * their study-plan flags before showData draws the first card. Each card is a String array: slot 0
 * is matched against study-plan ids, slot 1 is shown on top, slots 2 and 3 are revealed on demand,
 * and slot 4 holds a "0"/"1" study-plan flag. The click handlers change currentIndex or that flag,
 * and showData redraws everything from them; audio and font sizes follow the same shared state.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DownloadCompleteListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.io.File;
import java.util.Date;
import java.util.Vector;

/**
 * Acts as the click listener for all six buttons and dispatches on the clicked view's id.
 */
public class FlashCardViewController extends AbstractViewController implements
		View.OnClickListener {

	private Button prevButton;
	private Button nextButton;
	private Button playButton;
	private Button saveToggleButton;
	private Button showTextButton;
	private Button showTextPlusButton;

	private Bundle args;
	private View v;

	private ViewAnimator mainViewAnimator;
	private View viewContainer;

	/**
	 * Starts empty so the bounds checks in onClick are harmless before loading ends; the
	 * background task replaces the whole vector.
	 */
	private Vector<String[]> flashCardData;
	private TextView titleTextView;
	private TextView topTextView;
	private TextView bottomTextView1;
	private TextView bottomTextView2;
	private TextView progressTextView;
	private int fileIndex = 0;
	/**
	 * Zero-based position of the shown card in flashCardData.
	 */
	private int currentIndex;

	/**
	 * Base pixel sizes kept so onSharedPreferenceChanged can multiply them by new factors without
	 * reading them again.
	 */
	private float textSize3;
	private float textSize4;

	public FlashCardViewController(AbstractTabRootManager tabRootManager,
			Bundle b) {
		super(tabRootManager, R.layout.rd_flash_card);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			float factor = getActivity().getOtherTextFontSizeFactor();
			args = b;
			v = getView();

			mainViewAnimator = (ViewAnimator) v
					.findViewById(R.id.main_view_flipper);
			viewContainer = v.findViewById(R.id.main_view_flipper_container);

			flashCardData = new Vector<String[]>();
			// index of the first audio file of the selected list
			fileIndex = (args.getInt("LESSON_INDEX"))
					* 200 + args
					.getInt("LIST_INDEX", 0) * 20;
			currentIndex = 0;
			prevButton = (Button) v.findViewById(R.id.previous_button);
			nextButton = (Button) v.findViewById(R.id.next_button);
			playButton = (Button) v.findViewById(R.id.play_button);
			saveToggleButton = (Button) v.findViewById(R.id.save_toggle_button);
			showTextButton = (Button) v.findViewById(R.id.show_text_button);
			showTextPlusButton = (Button) v
					.findViewById(R.id.show_text_plus_button);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			topTextView = (TextView) v.findViewById(R.id.top_text_view);
			bottomTextView1 = (TextView) v.findViewById(R.id.text_view_1);
			bottomTextView2 = (TextView) v.findViewById(R.id.text_view_2);
			progressTextView = (TextView) v
					.findViewById(R.id.progress_text_view);
			// The title and progress views use textSize3, and the top and first bottom views use
			// textSize4; each is scaled by its own factor, and bottomTextView2 is not resized
			// here.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* factor);
			progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* factor);
			bottomTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* getActivity().getLearningLangFontSizeFactor());
			topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* getActivity().getNativeLangFontSizeFactor());

			// The top text uses the default typeface and gravity, while the answer text uses those
			// for the learning language code.
			topTextView.setTypeface(Utils.getTypeface());
			topTextView.setGravity(Utils.getGravity());

			bottomTextView1.setTypeface(Utils.getTypeface(getActivity(),
					Utils.getLearingLanguageCode()));
			bottomTextView1.setGravity(Utils.getGravity(getActivity(),
					Utils.getLearingLanguageCode()));
			prevButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);
			playButton.setOnClickListener(this);
			saveToggleButton.setOnClickListener(this);
			showTextButton.setOnClickListener(this);
			showTextPlusButton.setOnClickListener(this);

			// onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a
			// worker thread, so the animator shows child 0 while loading and child 1 after.
			new AsyncTask<String, String, String>() {

				@Override
				protected void onPreExecute() {
					mainViewAnimator.setDisplayedChild(0);

				}

				@Override
				protected String doInBackground(String... params) {
					try {
						flashCardData = getActivity().getDatabaseAccessor()
								.getFlashCardData(
										args.getString("SELECTED_LANGUAGE_ID"),
										getActivity()
												.getDatabaseAccessor()
												.getLanguageId(
														Utils.getLearingLanguageCode()),
										args.getString("SORT_NO"),
										Utils.getUserNativeLanguageCode(),
										Utils.getLearingLanguageCode());

						Vector<String> studyPlanIds = getActivity()
								.getDatabaseAccessor()
								.getStudyPlanLessonDataIds(
										Utils.getLearingLanguageCode(),
										Utils.getUserNativeLanguageCode());

						// mark cards that are already in the study plan
						for (int i = 0; i < flashCardData.size(); i++) {
							// Only the first match matters, hence the break; cards with no match
							// keep the slot 4 value the query returned.
							String lessonDataId = flashCardData.get(i)[0];

							for (int j = 0; j < studyPlanIds.size(); j++) {
								if (lessonDataId.equals(studyPlanIds.get(j))) {
									flashCardData.get(i)[4] = "1";
									break;
								}
							}
						}

						// Reached only if loading and flagging threw nothing; an exception skips
						// it and leaves flashCardData as far as it got, possibly still empty.
						getActivity()
								.getDatabaseAccessor()
								.setFlashCardValue(
										Utils.getLearingLanguageCode(),
										args.getString("SORT_NO"), 20);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The result is ignored by onPostExecute.
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						// The card is filled before child 1 is shown; if showData throws, for
						// example get(0) on an empty vector, a toast appears and the animator
						// stays on child 0.
						showData();
						mainViewAnimator.setDisplayedChild(1);
					} catch (Exception e) {
						DialogUtils.showToast(getActivity(), e.getMessage(),
								Toast.LENGTH_LONG);
					}
				}

			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// The weights come from integer resources that can differ per configuration, so the
			// split between the container and the animator follows rotation without rebuilding the
			// view; a parent other than LinearLayout throws here and is only logged.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewContainer
					.getLayoutParams();
			params.weight = getResources().getInteger(
					R.integer.flash_card_hori);
			viewContainer.setLayoutParams(params);

			params = (LinearLayout.LayoutParams) mainViewAnimator.getLayoutParams();
			params.weight = getResources()
					.getInteger(R.integer.flash_card_verti);
			mainViewAnimator.setLayoutParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.previous_button:
			// Both arrows stay within 0 to size()-1, and showData hides the arrow at either end.
			if (currentIndex > 0) {
				currentIndex--;
				showData();
			}
			break;
		case R.id.next_button:
			if (currentIndex < flashCardData.size() - 1) {
				currentIndex++;
				showData();
			}
			break;
		case R.id.play_button:
			// The clicked view is passed so playFile can disable and later re-enable the play
			// button.
			playFile(view);
			break;
		case R.id.save_toggle_button:
			saveData();
			break;
		case R.id.show_text_button:
			showText();
			break;
		case R.id.show_text_plus_button:
			showTextPlus();
			break;
		}

	}

	private void showText() {
		// Only this button is hidden, so the plus button can still reveal slot 3; showData makes
		// both visible again.
		showTextButton.setVisibility(View.INVISIBLE);
		bottomTextView1.setText(flashCardData.get(currentIndex)[2]);
	}

	private void showTextPlus() {
		showTextPlusButton.setVisibility(View.INVISIBLE);
		showTextButton.setVisibility(View.INVISIBLE);
		bottomTextView1.setText(flashCardData.get(currentIndex)[2]);
		bottomTextView2.setText(flashCardData.get(currentIndex)[3]);
	}

	private void saveData() {
		try {
			// Only "0" takes the add path; any other value in slot 4 is treated as saved and is
			// removed. The in-memory flag is set before the database call so showData shows the
			// new state when the card is revisited.
			if ("0".equals(flashCardData.get(currentIndex)[4])) {
				flashCardData.get(currentIndex)[4] = "1";
				getActivity()
						.getDatabaseAccessor()
						.addToStudyPlan(Utils.getLearingLanguageCode(),
								Utils.getUserNativeLanguageCode(),
								flashCardData.get(currentIndex)[2],
								flashCardData.get(currentIndex)[1],
								flashCardData.get(currentIndex)[0]);
				saveToggleButton
						.setBackgroundResource(R.drawable.button_bg_remove_f_study_plan);
			} else {
				flashCardData.get(currentIndex)[4] = "0";
				getActivity()
						.getDatabaseAccessor()
						.deleteFromStudyPlan(Utils.getLearingLanguageCode(),
								Utils.getUserNativeLanguageCode(),
								flashCardData.get(currentIndex)[0]);
				saveToggleButton
						.setBackgroundResource(R.drawable.button_bg_add_to_study_plan);
			}

			// Runs after either branch and stores the current time in epoch milliseconds.
			Utils.putValue("STUDY_PLAN_DATA_CHANGED_TIME",
					new Date().getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playFile(final View view) {
		try {
			// Every path that does not start playback re-enables the button: the completion
			// listener, the download exception, the offline branch and the catch.
			Utils.stopPlaying();
			view.setEnabled(false);
			MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						view.setEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			// With LESSON_INDEX 2 and LIST_INDEX 3, fileIndex is 2*200 + 3*20 = 460, so the card
			// at currentIndex 5 uses file 465.
			final int fIndex = fileIndex + currentIndex;
			final File file = FileUtils.getLocalFile(getActivity(), fIndex);
			// A missing or zero-length file counts as absent; it is downloaded into that same
			// File, and success plays it with the same completion listener.
			if (!file.exists() || file.length() <= 0) {
				if (Utils.isDeviceOnline(getActivity())) {
					DialogUtils.showToast(
							getActivity(),
							String.format(
									getString(R.string.downloading),
									getString(R.string.audio_file)),
							Toast.LENGTH_SHORT);

					String url = FileUtils.getLessonFileURL(fIndex);
					DownloadCompleteListener downloadCompleteListener = new DownloadCompleteListener() {

						@Override
						public void success() {
							Utils.playFile(file, getActivity(),
									onCompletionListener);
						}

						@Override
						public void exception(Exception e) {
							view.setEnabled(true);
							DialogUtils.showToast(getActivity(),
									StringUtils.getStringServerDown(),
									Toast.LENGTH_LONG);
						}

					};
					FileUtils.downloadFile(getActivity(), file,
							downloadCompleteListener, url);
				} else {
					view.setEnabled(true);
					DialogUtils.showToast(getActivity(),
							getString(R.string.message_go_online),
							Toast.LENGTH_LONG);
				}
			} else {
				Utils.playFile(file, getActivity(), onCompletionListener);
			}
		} catch (Exception e) {
			view.setEnabled(true);
			DialogUtils.showToast(getActivity(), e.getMessage(),
					Toast.LENGTH_LONG);
		}
	}

	private void showData() {
		// The title shows a one-based position, so currentIndex 2 of 20 cards reads "3/20".
		titleTextView.setText((currentIndex + 1) + "/" + flashCardData.size());
		topTextView.setText(flashCardData.get(currentIndex)[1]);
		// The revealed texts are cleared and both reveal buttons restored, so each card starts
		// hidden after moving.
		bottomTextView1.setText("");
		bottomTextView2.setText("");
		showTextPlusButton.setVisibility(View.VISIBLE);
		showTextButton.setVisibility(View.VISIBLE);

		// With a single card both arrows end up hidden.
		if (currentIndex <= 0) {
			prevButton.setVisibility(View.INVISIBLE);
		} else {
			prevButton.setVisibility(View.VISIBLE);
		}

		if (currentIndex >= flashCardData.size() - 1) {
			nextButton.setVisibility(View.INVISIBLE);
		} else {
			nextButton.setVisibility(View.VISIBLE);
		}

		// The button background shows the action a tap will take: add when the flag is "0", remove
		// otherwise.
		if ("0".equals(flashCardData.get(currentIndex)[4])) {
			saveToggleButton
					.setBackgroundResource(R.drawable.button_bg_add_to_study_plan);
		} else {
			saveToggleButton
					.setBackgroundResource(R.drawable.button_bg_remove_f_study_plan);
		}

		// The plus button is shown only when slot 3 holds a non-empty string, overriding the
		// visibility set above.
		if (flashCardData.get(currentIndex)[3] == null
				|| flashCardData.get(currentIndex)[3].length() <= 0) {
			showTextPlusButton.setVisibility(View.INVISIBLE);
		} else {
			showTextPlusButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			// Each key rescales only its own views from the stored base sizes; other keys change
			// nothing.
			if("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
						* factor);
				progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
						* factor);
			} else if("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key)) {
				topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
						* getActivity().getNativeLangFontSizeFactor());
			} else if("KEY_FONT_FACTOR_LEARNING_LANGUAGE".equals(key)) {
				bottomTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
						* getActivity().getLearningLangFontSizeFactor());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
