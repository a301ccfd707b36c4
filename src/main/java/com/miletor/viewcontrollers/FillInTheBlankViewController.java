/*
 * Runs a fill-in-the-blank quiz: a background task loads a lesson's sentence rows and a pool of
 * target-language words from the database, then each target sentence gets one word blanked out and
 * that word is offered among four choice buttons. Tapping a button scores it as success or error,
 * flashes the button colour, then reveals the full sentence and shows the next and play buttons.
 * Next moves currentIndex forward through generateData and setButtons. After the last item the
 * lesson value is stored, and a name dialog can save a percentage score. The answered flag,
 * correctString, buttonLabels and the two counters are shared by these steps and are set in that
 * order.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DialogUtils.OnNameInputButtonClickListener;
import com.miletor.utils.DownloadCompleteListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Acts as the click listener for every choice button it creates, so onClick below handles answers,
 * while the next and play buttons get their own anonymous listeners.
 */
public class FillInTheBlankViewController extends AbstractViewController implements
		OnClickListener {

	private View v;
	private Bundle args;
	private ViewAnimator mainViewAnimator;
	private TextView messageTitleTextView;
	private TextView messageBodyTextView;
	private String nativeLanguageCode;
	private String nativeLanguageId;
	private String targetLanguageCode;
	private String targetLanguageId;

	private RelativeLayout layout;
	private TextView titleTextView;
	private TextView topTextView;
	private TextView bottomTextView;
	private TextView successCountVirew;
	private TextView errorCountVirew;
	private TextView lessonNumbers;
	private Button nextButton;
	private Button playButton;

	private Typeface bottomTypeface;
	private int bottomGravity;
	private String sortNo;
	private int currentIndex;
	private float buttonTextSize;
	private float lowerTextViewTextSize;

	/**
	 * Pool of word arrays for the lesson; loadTextStrings draws distractors from any element of
	 * any row.
	 */
	private Vector<String[]> testData;
	/**
	 * One row per quiz item; index 3 holds the native sentence and index 8 the target sentence,
	 * while indexes 2 and 4 feed the audio id in playSound.
	 */
	private Vector<String[]> wordlists;
	private String nativeText;
	private String targetText;
	private String currentText;
	private String[] buttonLabels;
	/**
	 * The word that was blanked out; onClick compares the tapped button's text against it.
	 */
	private String correctString;
	private String modifiedTargetText;
	private ImageView image;
	private LayoutParams params;
	/**
	 * Starts as the tab content width minus 20 dp and is replaced by the measured layout width
	 * once the layout has been drawn.
	 */
	private int layoutWidth;
	private float spaceHorizontal;
	private float spaceVertical;
	private int errorCount;
	private int successCount;
	private float marginMiddelLayout;
	/**
	 * Set by the first tap and cleared only when setButtons builds a new set, so one item can be
	 * scored only once.
	 */
	private boolean answered;

	private float textSize2;
	private float textSize3;

	private float textSize5;

	public FillInTheBlankViewController(AbstractTabRootManager tabRootManager,
			Bundle bundle) {
		super(tabRootManager, R.layout.fill_in_the_blank);
		try {
			getActivity().hideTabWidget();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			textSize2 = getActivity().getTextSize2();
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();

			float OtherFontSizeFactor = getActivity()
					.getOtherTextFontSizeFactor();

			float LearningLangFontSizeFactor = getActivity()
					.getLearningLangFontSizeFactor();

			float NativeLangFontSizeFactor = getActivity()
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

			buttonTextSize = getActivity().getResources().getDimension(
					R.dimen.text_size_3);
			lowerTextViewTextSize = getActivity().getResources().getDimension(
					R.dimen.text_size_3);

			// The sizes actually used are text size 3 scaled by the learning-language factor, so
			// they replace the dimension values read just above.
			buttonTextSize = textSize3 * LearningLangFontSizeFactor;
			lowerTextViewTextSize = textSize3 * LearningLangFontSizeFactor;

			nativeLanguageCode = Utils.getUserNativeLanguageCode();
			targetLanguageCode = Utils.getLearingLanguageCode();
			nativeLanguageId = getActivity().getDatabaseAccessor()
					.getLanguageId(nativeLanguageCode);
			targetLanguageId = getActivity().getDatabaseAccessor()
					.getLanguageId(targetLanguageCode);

			// Layout objects for main view
			layout = (RelativeLayout) v.findViewById(R.id.relative_layout);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			topTextView = (TextView) v.findViewById(R.id.top_text_view);
			bottomTextView = (TextView) v.findViewById(R.id.bottom_text_view);

			successCountVirew = (TextView) v.findViewById(R.id.success_count);
			errorCountVirew = (TextView) v.findViewById(R.id.error_count);
			lessonNumbers = (TextView) v.findViewById(R.id.lesson_numbers);

			nextButton = (Button) v.findViewById(R.id.next_button);
			playButton = (Button) v.findViewById(R.id.play_button);
			nextButton.setEnabled(true);
			playButton.setEnabled(true);
			nextButton.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);

			// Stops any audio first; while items remain it shows the next one, otherwise it asks
			// for a name before leaving the screen.
			nextButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Utils.stopPlaying();
						nextButton.setVisibility(View.GONE);
						playButton.setVisibility(View.GONE);

						if (currentIndex < (wordlists.size() - 1)) {
							showNextString();
						} else {

							DialogUtils
									.popForName(
											getActivity(),
											new OnNameInputButtonClickListener() {

												@Override
												public void onClick(
														Dialog dialog,
														String name) {

													// An empty name leaves the dialog open and shows a
													// toast; with a name the score is saved, the screen
													// finishes and tab 2 is selected.
													if (name == null
															|| name.length() <= 0) {
														DialogUtils
																.showToast(
																		getActivity(),
																		getString(R.string.please_enter_your_name),
																		Toast.LENGTH_SHORT);
													} else {
														dialog.dismiss();
														saveData(name);
														finish();

														getActivity()
																.setCurrentTabIndex(
																		2);
													}

												}
											},
											new OnNameInputButtonClickListener() {

												// The second dialog button leaves without saving a
												// score.
												@Override
												public void onClick(
														Dialog dialog,
														String name) {
													dialog.dismiss();

													finish();
												}
											});

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			playButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					playSound();
				}
			});

			topTextView.setTypeface(Utils.getTypeface());
			topTextView.setGravity(Utils.getGravity());

			NumberFormat formatter = NumberFormat.getNumberInstance();
			formatter.setMinimumIntegerDigits(3);
			formatter.setMaximumIntegerDigits(3);
			formatter.setMinimumFractionDigits(0);
			formatter.setMaximumFractionDigits(0);

			sortNo = args.getString("SORT_NO");
			// Rounds the sort number down to its block of five, so sort number 7 gives (6 / 5) * 5
			// + 1 = 6 to 10, printed by the three-digit formatter as 006-010.
			int lstart = ((Integer.parseInt(sortNo) - 1) / 5) * 5 + 1;
			int lend = lstart + 5 - 1;
			lessonNumbers.setText(StringUtils.getStringLessonIndexes(formatter
					.format(lstart) + "-" + formatter.format(lend)));
			this.currentIndex = 0;

			bottomTypeface = Utils.getTypeface(getActivity(),
					Utils.getLearingLanguageCode());
			bottomGravity = Utils.getGravity(getActivity(),
					Utils.getLearingLanguageCode());

			bottomTextView.setTypeface(bottomTypeface);
			bottomTextView.setGravity(bottomGravity);

			bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					lowerTextViewTextSize);
			topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5
					* NativeLangFontSizeFactor);

			image = new ImageView(getActivity());
			image.setVisibility(View.GONE);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			float dpiFactor = Utils.getDPIFactor(getActivity());
			layoutWidth = getActivity().getTabContentWidth()
					- Math.round(20 * dpiFactor);

			spaceHorizontal = 20 * dpiFactor;
			spaceVertical = 27 * dpiFactor;
			marginMiddelLayout = 4 * dpiFactor;

			errorCount = 0;
			successCount = 0;

			messageTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize3 * OtherFontSizeFactor);
			messageBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize3 * OtherFontSizeFactor);

			lessonNumbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2
					* OtherFontSizeFactor);

			successCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize3 * OtherFontSizeFactor);
			errorCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* OtherFontSizeFactor);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* OtherFontSizeFactor);

			// The instructions (child 0) are shown while the database is read off the UI thread,
			// and the quiz view (child 1) is shown once item 0 is ready.
			new AsyncTask<String, String, String>() {

				@Override
				protected void onPreExecute() {
					try {
						mainViewAnimator.setDisplayedChild(0);
						messageTitleTextView
								.setText(getString(R.string.fill_in_the_blank_instrunction_title));
						messageBodyTextView.setText(StringUtils
								.getStringFillInTheBlankInstruction());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						wordlists = getActivity().getDatabaseAccessor()
								.getFillInTheBlankData(nativeLanguageId,
										sortNo, nativeLanguageCode);
						testData = getActivity().getDatabaseAccessor()
								.getTargetLanguageData(targetLanguageId, sortNo,
										targetLanguageCode);

						// The current row goes through loadCorrespondingString before generateData
						// reads it; manageNext makes the same call for the next row before
						// showNextString uses it.
						getActivity().getDatabaseAccessor()
								.loadCorrespondingString(
										wordlists.get(currentIndex),
										targetLanguageId, targetLanguageCode);
						generateData(currentIndex);

					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						mainViewAnimator.setDisplayedChild(1);
						// Posting to the layout delays the button placement until the layout has a
						// real width.
						layout.post(new Runnable() {

							@Override
							public void run() {
								try {
									// setButtons wraps rows against this width, so it must be read
									// before the buttons are built.
									layoutWidth = layout.getWidth();
									bottomTextView.setText(modifiedTargetText);
									titleTextView.setText(currentIndex + 1
											+ "/" + wordlists.size());
									topTextView.setText(nativeText);
									setButtons(buttonLabels);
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Undoes the constructor's hidden tab widget and locked portrait orientation.
	 */
	@Override
	public void onDestroy() {
		try {
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Picks the word to blank and gathers three distractors; if loadTextStrings cannot reach four
	 * words, the whole pick is redone with a new random word.
	 */
	private void generateData(int cIndex) {
		try {
			nativeText = this.wordlists.get(cIndex)[3];
			targetText = this.wordlists.get(cIndex)[8];

			String[] strings = StringUtils.getSplittedStrings(targetText,
					targetLanguageCode);

			StringBuffer stBuf;
			int index;
			boolean done;
			List<String> allStrings;
			do {
				correctString = chooseRandomWord(strings);

				String replacedText;
				// Bengali gets its own blank marker; every other language uses three underscores.
				if ("BN".equals(targetLanguageCode)) {
					replacedText = "\u02C1\u02C1\u02C1";
				} else {
					replacedText = "___";
				}

				stBuf = new StringBuffer(targetText);
				// Only the first occurrence of the chosen word is replaced, even if it appears
				// again later in the sentence.
				index = stBuf.indexOf(correctString);

				stBuf.replace(index, index + correctString.length(),
						replacedText);

				allStrings = new ArrayList<String>();
				allStrings.add(correctString);
				// Passes the length and the first-letter case of the answer so the early
				// distractors look like it.
				done = loadTextStrings(allStrings, correctString.length(), 4,
						Character.isUpperCase(correctString.charAt(0)));
			} while (done == false);

			modifiedTargetText = stBuf.toString();
			// The correct word sits at allStrings index 0, and the switch swaps it into the random
			// slot; for example, index 2 gives distractor 2, distractor 1, the answer, distractor
			// 3.
			index = (int) (Math.random() * 4);

			buttonLabels = new String[4];

			// Put the correct answer at a random position
			switch (index) {
			case 0:
				buttonLabels[0] = allStrings.get(0);
				buttonLabels[1] = allStrings.get(1);
				buttonLabels[2] = allStrings.get(2);
				buttonLabels[3] = allStrings.get(3);
				break;
			case 1:
				buttonLabels[0] = allStrings.get(1);
				buttonLabels[1] = allStrings.get(0);
				buttonLabels[2] = allStrings.get(2);
				buttonLabels[3] = allStrings.get(3);
				break;
			case 2:
				buttonLabels[0] = allStrings.get(2);
				buttonLabels[1] = allStrings.get(1);
				buttonLabels[2] = allStrings.get(0);
				buttonLabels[3] = allStrings.get(3);
				break;

			case 3:
				buttonLabels[0] = allStrings.get(3);
				buttonLabels[1] = allStrings.get(1);
				buttonLabels[2] = allStrings.get(2);
				buttonLabels[3] = allStrings.get(0);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a random word that occurs in the target sentence, retrying until the picked word
	 * passes the checks.
	 */
	private String chooseRandomWord(String[] strs) {
		String ret = null;
		boolean isFirstWordSupported = true;
		// For Arabic, Farsi, Urdu and Hebrew the first word is never chosen
		if ("AR".equals(targetLanguageCode) == true
				|| "FA".equals(targetLanguageCode) == true
				|| "UR".equals(targetLanguageCode) == true
				|| "HE".equals(targetLanguageCode) == true) {
			isFirstWordSupported = false;
		} else {
			isFirstWordSupported = true;
		}

		int randomIndex;
		int randomIndex2;

		try {
			boolean avoidNative = false;
			// If at least one candidate occurs in the target sentence but not in the native
			// sentence, words that also occur in the native sentence are rejected below.
			for (int i = isFirstWordSupported ? 0 : 1; i < strs.length; i++) {
				if (nativeText.indexOf(strs[i]) == -1
						&& targetText.indexOf(strs[i]) != -1) {
					avoidNative = true;
					break;
				}
			}
			boolean done;
			do {
				if (isFirstWordSupported) {
					randomIndex = (int) (Math.random() * strs.length);
				} else {
					// Gives an index from 1 to length - 1, skipping the first word.
					randomIndex = (int) (Math.random() * (strs.length - 1)) + 1;
				}

				randomIndex2 = 0;

				ret = strs[randomIndex];

				done = true;
				// indexOf is a substring test, so a short word also counts as present when it
				// appears inside a longer word.
				if (avoidNative && nativeText.indexOf(ret) != -1) {
					done = false;
				} else {
					randomIndex2 = targetText.indexOf(ret);
					if (randomIndex2 == -1) {
						done = false;
					}
				}
			} while (done == false);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Adds distinct words from random testData rows until the list holds size entries, loosening
	 * the match over up to 61 passes; done is set only by the size check at the start of a pass.
	 */
	private boolean loadTextStrings(List<String> list, int length, int size,
			boolean upperCaseFirst) {
		boolean done = false;

		try {
			int index;
			String string[];
			int attempCount = 0;
			do {

				if (list.size() >= size) {
					done = true;
					break;
				}

				index = (int) (testData.size() * Math.random());

				string = testData.get(index);
				for (int i = 0; i < string.length; i++) {
					if (list.size() < size) {
						// The contains check keeps every label unique, so only one button can
						// match correctString.
						if (list.contains(string[i]) == false) {
							// Passes 0 to 20 require the same length and the same first-letter
							// case, passes 21 to 40 only the same length, and later passes accept
							// any word not already in the list.
							if (attempCount > 40) {
								list.add(string[i]);
							} else {
								if (attempCount > 20) {
									if (string[i].length() == length) {
										list.add(string[i]);
									}
								} else {
									if (string[i].length() == length
											&& (Character
													.isUpperCase(string[i]
															.charAt(0)) == upperCaseFirst)) {

										list.add(string[i]);
									}
								}
							}
						}
					}
				}

				attempCount++;
			} while (attempCount <= 60);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return done;
	}

	/**
	 * Removes the old buttons and image and shows the current counts.
	 */
	private void reset() {
		try {
			layout.removeAllViews();
			successCountVirew.setText(Integer.toString(successCount));
			errorCountVirew.setText(Integer.toString(errorCount));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addImageView() {
		try {
			layout.addView(image, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Places the buttons left to right in a wrapping flow; for example, with a layout width of 300
	 * and a margin of 4, a button goes on the current row only if left + width <= 292, otherwise
	 * it starts a new row at the left margin.
	 */
	private void setButtons(String[] dataButtons) {
		try {
			reset();
			// Re-enables scoring for the new item.
			answered = false;

			float spaceButtonLeft = marginMiddelLayout;
			float spaceButtonTop = marginMiddelLayout;

			Button button;
			float wBtn;
			for (int i = 0; i < dataButtons.length; i++) {
				button = new Button(getActivity());
				button.setTypeface(bottomTypeface);
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);

				button.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				button.setTextColor(Color.WHITE);
				button.setDrawingCacheEnabled(true);
				button.setOnClickListener(this);
				button.setText(dataButtons[i]);

				// The width is estimated from the text's paint width plus the horizontal gap,
				// since the button has not been measured yet.
				wBtn = (button.getPaint().measureText(dataButtons[i]) + spaceHorizontal);

				// Check layout is enough for add this button
				if (spaceButtonLeft
						+ wBtn <= layoutWidth - 2 * marginMiddelLayout) {
					addButton(button, spaceButtonLeft, spaceButtonTop);
					spaceButtonLeft = spaceButtonLeft + wBtn;
				} else {
					// Each new row moves down by the text size plus the vertical gap.
					spaceButtonTop += button.getPaint().getTextSize()
							+ spaceVertical;
					addButton(button, marginMiddelLayout, spaceButtonTop);
					spaceButtonLeft = marginMiddelLayout + wBtn;
				}

			}

			// The hidden image view is added after the buttons because reset removed it along with
			// them.
			addImageView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The layout params take no alignment rules, so the left and top margins act as positions from
	 * the layout's top-left corner.
	 */
	private void addButton(Button button, float spaceButtonLeft,
			float spaceButtonTop) {
		try {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(Math.round(spaceButtonLeft),
					Math.round(spaceButtonTop), 0, 0);
			layout.addView(button, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the buttons with the full sentence shown 1.3 times larger, preloads the next row or
	 * records the lesson as done, then shows the next and play buttons.
	 */
	private void manageNext() {
		try {
			new AsyncTask<String, String, String>() {

				@Override
				protected void onPreExecute() {
					try {
						layout.removeAllViews();
						bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								lowerTextViewTextSize * 1.3f);
						bottomTextView.setText(targetText);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						long timeInMillis = System.currentTimeMillis();
						// The last item records completion with the value 20 in place of loading a
						// following row.
						if (currentIndex < (wordlists.size() - 1)) {
							getActivity()
									.getDatabaseAccessor()
									.loadCorrespondingString(
											wordlists.get(currentIndex + 1),
											targetLanguageId,
											targetLanguageCode);
						} else {
							getActivity()
									.getDatabaseAccessor()
									.setFillInTheBlankValue(
											Utils.getLearingLanguageCode(),
											args.getString("SORT_NO"),
											20);
						}

						timeInMillis = 0
								- (System.currentTimeMillis() - timeInMillis);
						if (timeInMillis > 0) {
							Thread.sleep(timeInMillis);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						nextButton.setVisibility(View.VISIBLE);
						playButton.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the current sentence's audio, using the local file if it exists and is non-empty,
	 * otherwise downloading it first when the device is online.
	 */
	private void playSound() {
		try {
			// The audio id is row[2] + (row[4] - 1) * 20 - 1; for example, row[4] = 2 and row[2] =
			// 5 give 20 + 5 - 1 = 24.
			int idConst = (Integer.parseInt(wordlists.get(currentIndex)[4]) - 1) * 20;
			int sound_id = Integer.parseInt(wordlists.get(currentIndex)[2])
					+ idConst - 1;

			final File file = FileUtils.getLocalFile(getActivity(), sound_id);
			
			final OnCompletionListener completeListener = new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {					
				}
			};
			
			if (file.exists() && file.length() > 0) {
				Utils.playFile(file, getActivity(),completeListener);
			} else {

				if (Utils.isDeviceOnline(getActivity())) {
					DialogUtils.showToast(getActivity(), String.format(
							getString(R.string.downloading),
							getString(R.string.audio_file)),
							Toast.LENGTH_SHORT);

					String fileURL = FileUtils.getLessonFileURL(sound_id);

					// Playback starts only from the download's success callback, and a failure
					// shows the server-down toast.
					FileUtils.downloadFile(getActivity(), file,
							new DownloadCompleteListener() {

								@Override
								public void exception(Exception e) {
									DialogUtils
											.showToast(
													getActivity(),
													StringUtils.getStringServerDown(),
													Toast.LENGTH_LONG);
								}

								@Override
								public void success() {
									Utils.playFile(file, getActivity(),completeListener);
								}
							}, fileURL);
				} else {
					DialogUtils.showToast(getActivity(),
							getString(R.string.message_go_online),
							Toast.LENGTH_LONG);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores the normal sentence size that manageNext enlarged, then rebuilds the text and
	 * buttons for the new index.
	 */
	private void showNextString() {
		try {
			currentIndex += 1;
			generateData(currentIndex);
			bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					lowerTextViewTextSize);
			bottomTextView.setText(modifiedTargetText);
			titleTextView.setText(currentIndex + 1 + "/" + wordlists.size());
			topTextView.setText(nativeText);
			setButtons(buttonLabels);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Integer division truncates the percentage: 2 right out of 3 gives 200 / 3 = 66, saved as "66
	 * %". The next button appears only after an answer, so the sum is at least 1 here.
	 */
	private void saveData(String name) {
		getActivity().getDatabaseAccessor().saveScore(
				name,
				Integer.toString(Math.round(successCount * 100
						/ (successCount + errorCount)))
						+ " %",
				targetLanguageCode,
				Integer.toString(args.getInt("LESSON_INDEX", 0)));

		// Stores the time of the change under a shared key so other code can see that score data
		// changed.
		Utils.putValue("SCORE_DATA_CHANGED_TIME", System.currentTimeMillis());
	}

	/**
	 * Shows the success or error background for half a second, waiting on a background thread so
	 * the UI stays responsive, then restores it and starts manageNext.
	 */
	private void changeButtonColor(final View view, final boolean isCorrect) {
		try {
			new AsyncTask<String, String, String>() {
				@Override
				protected void onPreExecute() {
					try {
						if (isCorrect) {
							view.setBackgroundResource(
											R.drawable.button_fill_in_the_blank_background_success);
						} else {
							view.setBackgroundResource(
											R.drawable.button_fill_in_the_blank_background_error);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				

				@Override
				protected String doInBackground(String... params) {
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(String result) {
					try {
						view.setBackgroundResource(
										R.drawable.button_fill_in_the_blank_background);
						manageNext();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Ignores further taps on the same item until setButtons clears the flag.
			if (answered) {
				return;
			}
			answered = true;
			currentText = ((Button) v).getText().toString();

			boolean isCurrect;

			if (correctString.equals(currentText)) {
				isCurrect = true;
				successCount++;
			} else {
				isCurrect = false;
				errorCount++;
			}

			successCountVirew.setText(Integer.toString(successCount));
			errorCountVirew.setText(Integer.toString(errorCount));

			changeButtonColor(v, isCurrect);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
