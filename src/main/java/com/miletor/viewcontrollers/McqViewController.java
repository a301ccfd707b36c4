/*
 * Runs a ten-question multiple-choice quiz. A background task loads the list's test words and the
 * options for the current word, and showData puts the correct option on a random button. An answer
 * counts only after the learner has shown the prompt text or played its audio. optionPressed
 * colours the buttons, updates the counters and, after a 2 or 4 second pause, loads the next
 * options in the background. After the tenth answer it writes a value to the database and asks for
 * a name so the percentage score can be saved. The UI thread and the background tasks share
 * wordlists, mcqData and currentIndex.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Vector;

public class McqViewController extends AbstractViewController implements
		OnClickListener {

	/**
	 * One row per question, selected by currentIndex. Element 0 is parsed as an integer word
	 * number for the audio file and the option query. Element 1 is the prompt shown by showText.
	 * Elements 2 to 5 are overwritten by showData from mcqData, and element 2 is always the
	 * correct answer.
	 */
	private Vector<String[]> wordlists = new Vector<String[]>();

	private Button showTextButton;
	private Button playButton;
	private TextView topTextView;
	private TextView hintsTextView;
	/**
	 * Base audio file number for this lesson and list, computed in the constructor. playFile adds
	 * the word number minus one to it.
	 */
	private int fileIndex = 0;
	private Button mcq1;
	private Button mcq2;
	private Button mcq3;
	private Button mcq4;

	private TextView titleTextView;
	private TextView successCountVirew;
	private TextView errorCountVirew;
	/**
	 * Set by showText or playFile and reset by showData. optionPressed only shows a toast until it
	 * is true.
	 */
	private boolean questionGiven = false;
	/**
	 * Stops a second answer to the same question from being scored. showData resets it.
	 */
	private boolean answerGiven = false;

	private float textSize3;

	/**
	 * The four option strings returned by getTestMCQ for the current word. Element 0 ends up on
	 * the button at correctIndex.
	 */
	private String mcqData[];

	private View v;
	private Bundle args;
	/**
	 * Cleared when an answer is given and set again once the follow-up task has finished. While it
	 * is false, onClick ignores every button, including play and show text.
	 */
	private boolean isEnabled = true;
	private String nativeLanguageId;
	private int lessonIndex = 0;
	private int listIndex = 0;
	/**
	 * Zero-based question position, 0 to 9. It is advanced in optionPressed's onPreExecute before
	 * the next options are fetched.
	 */
	private int currentIndex;
	/**
	 * Number of correct answers. Because there are ten questions, multiplying by 10 gives the
	 * percentage stored by saveData.
	 */
	private int answerCorrectlyGiven = 0;

	/**
	 * Reads SELECTED_LANGUAGE_ID, LESSON_INDEX and LIST_INDEX from the bundle; the two indexes
	 * default to 0. It then binds views, sizes fonts and starts the first background load.
	 */
	public McqViewController(
			AbstractTabRootManager tabRootManager, Bundle bundle) {
		super(tabRootManager, R.layout.rd_mcq_mode);
		try {
			// Locks the screen to portrait; onDestroy restores the user orientation.
			getActivity()
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			textSize3 = getActivity().getTextSize3();

			float factor = getActivity().getOtherTextFontSizeFactor();

			float factorLearningLang = getActivity()
					.getLearningLangFontSizeFactor();

			float factorNativeLang = getActivity().getNativeLangFontSizeFactor();

			args = bundle;
			v = getView();
			nativeLanguageId = args.getString("SELECTED_LANGUAGE_ID");
			lessonIndex = args.getInt("LESSON_INDEX", 0);
			listIndex = args.getInt("LIST_INDEX", 0);

			// Example: lesson 2, list 3 gives 2*200 + 3*20 = 460.
			fileIndex = lessonIndex * 200 + listIndex * 20;
			currentIndex = 0;

			// Initializing views & set fonts
			showTextButton = (Button) v.findViewById(R.id.show_text_button);
			playButton = (Button) v.findViewById(R.id.play_button);
			topTextView = (TextView) v.findViewById(R.id.top_text_view);
			hintsTextView = (TextView) v.findViewById(R.id.hints_text);
			mcq1 = (Button) v.findViewById(R.id.option_one);
			mcq2 = (Button) v.findViewById(R.id.option_two);
			mcq3 = (Button) v.findViewById(R.id.option_three);
			mcq4 = (Button) v.findViewById(R.id.option_four);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			successCountVirew = (TextView) v.findViewById(R.id.success_count);
			errorCountVirew = (TextView) v.findViewById(R.id.error_count);

			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* factor);
			successCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize3 * factor);
			errorCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* factor);
			hintsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
					.getTextSize2() * factor);

			topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorLearningLang
							* textSize3);
			
			mcq1.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorNativeLang
					* textSize3);
			mcq2.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorNativeLang
					* textSize3);
			mcq3.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorNativeLang
					* textSize3);
			mcq4.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorNativeLang
					* textSize3);

			showTextButton.setOnClickListener(this);
			playButton.setOnClickListener(this);
			mcq1.setOnClickListener(this);
			mcq2.setOnClickListener(this);
			mcq3.setOnClickListener(this);
			mcq4.setOnClickListener(this);

			topTextView.setTypeface(Utils.getTypeface(getActivity(),Utils.getLearingLanguageCode()));
			mcq1.setTypeface(Utils.getTypeface());
			mcq2.setTypeface(Utils.getTypeface());
			mcq3.setTypeface(Utils.getTypeface());
			mcq4.setTypeface(Utils.getTypeface());

			// The first question is loaded off the UI thread while a spinner is shown.
			// onPostExecute then runs showData on the UI thread.
			new AsyncTask<String, String, String>() {
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils
							.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				};

				@Override
				protected String doInBackground(String... params) {
					try {
						wordlists = getActivity().getDatabaseAccessor()
								.getTestData(
										args.getString("SELECTED_LANGUAGE_ID"),
										getActivity()
												.getDatabaseAccessor()
												.getLanguageId(
														Utils.getLearingLanguageCode()),
										lessonIndex,
										listIndex,
										Utils.getUserNativeLanguageCode(),
										Utils.getLearingLanguageCode());

						// The third argument is derived from the language id. Example: id "1",
						// lesson 1, list 2 gives 1 + 570 + 114 = 685. Any exception in this block
						// is only printed, and the task still reaches onPostExecute.
						mcqData = getActivity()
								.getDatabaseAccessor()
								.getTestMCQ(
										nativeLanguageId,
										wordlists.get(currentIndex)[0],
										Integer.toString(Integer
												.parseInt(nativeLanguageId)
												+ (lessonIndex * 570)
												+ (listIndex * 57)), Utils
												.getUserNativeLanguageCode(), Utils.getLearingLanguageCode());

					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				};
				@Override
				protected void onPostExecute(String result) {
					try {
						showData();
						// showData catches its own exceptions, so the spinner is dismissed even
						// when loading produced no data.
						spinnerProgressDialog.dismiss();
					} catch (Exception e) {
						DialogUtils.showAlertMessage(getActivity(),
								Utils.getException(e));
					}
				};
			}.execute();
		} catch (Exception e) {
			DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Restores the tab widget and free orientation before the base teardown runs.
			getActivity().showTabWidget();
			getActivity()
					.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// Strips digits and brackets, then a trailing punctuation mark
	private String removeIllegalChars(String string) {
		try {
			char[] chs = string.toCharArray();
			String str = "";
			for (int i = 0; i < chs.length; i++) {
				switch (chs[i]) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
				case '[':
				case ']':
					break;
				default:
					str += chs[i];
				}
			}
			str = str.trim();
			// If nothing is left after stripping, charAt(-1) throws and the catch returns the
			// input unchanged. Example: "[3] apple." becomes " apple.", then "apple." after
			// trimming, then "apple".
			char lastChar = str.charAt(str.length() - 1);
			if (lastChar == '.' || lastChar == '!' || lastChar == '?'
					|| lastChar == ':') {
				str = str.substring(0, str.length() - 1);
			}
			return str;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * Button position, 0 to 3, that holds the right answer for the current question. It is chosen
	 * again for every question.
	 */
	private int correctIndex = 0;

	private void showData() {
		try {
			mcq1.setTextColor(Color.BLACK);
			mcq2.setTextColor(Color.BLACK);
			mcq3.setTextColor(Color.BLACK);
			mcq4.setTextColor(Color.BLACK);
			topTextView.setText("");
			titleTextView.setText((currentIndex + 1) + "/10");
			questionGiven = false;
			answerGiven = false;
			isEnabled = true;
			// Math.random returns a value in [0, 1), so multiplying by 4 and truncating gives 0,
			// 1, 2 or 3.
			correctIndex = (int) (Math.random() * 4);
			wordlists.get(currentIndex)[2] = mcqData[0];
			wordlists.get(currentIndex)[3] = mcqData[1];
			wordlists.get(currentIndex)[4] = mcqData[2];
			wordlists.get(currentIndex)[5] = mcqData[3];

			// The correct option, element 2, swaps places with whichever option would otherwise
			// sit at correctIndex. Example: case 2 puts element 4 on button one and element 2 on
			// button three.
			switch (correctIndex) {
			case 0:
				mcq1.setText(removeIllegalChars(wordlists.get(currentIndex)[2]));
				mcq2.setText(removeIllegalChars(wordlists.get(currentIndex)[3]));
				mcq3.setText(removeIllegalChars(wordlists.get(currentIndex)[4]));
				mcq4.setText(removeIllegalChars(wordlists.get(currentIndex)[5]));
				break;
			case 1:
				mcq1.setText(removeIllegalChars(wordlists.get(currentIndex)[3]));
				mcq2.setText(removeIllegalChars(wordlists.get(currentIndex)[2]));
				mcq3.setText(removeIllegalChars(wordlists.get(currentIndex)[4]));
				mcq4.setText(removeIllegalChars(wordlists.get(currentIndex)[5]));
				break;
			case 2:
				mcq1.setText(removeIllegalChars(wordlists.get(currentIndex)[4]));
				mcq2.setText(removeIllegalChars(wordlists.get(currentIndex)[3]));
				mcq3.setText(removeIllegalChars(wordlists.get(currentIndex)[2]));
				mcq4.setText(removeIllegalChars(wordlists.get(currentIndex)[5]));
				break;
			case 3:
				mcq1.setText(removeIllegalChars(wordlists.get(currentIndex)[5]));
				mcq2.setText(removeIllegalChars(wordlists.get(currentIndex)[3]));
				mcq3.setText(removeIllegalChars(wordlists.get(currentIndex)[4]));
				mcq4.setText(removeIllegalChars(wordlists.get(currentIndex)[2]));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		if (!isEnabled)
			return;
		// Option buttons map to indexes 0 to 3 in layout order, matching the positions used for
		// correctIndex.
		switch (v.getId()) {
		case R.id.show_text_button:
			showText();
			break;

		case R.id.play_button:
			playFile(v);
			break;
		case R.id.option_one:
			optionPressed(0);
			break;
		case R.id.option_two:
			optionPressed(1);
			break;
		case R.id.option_three:
			optionPressed(2);
			break;
		case R.id.option_four:
			optionPressed(3);
			break;
		}
	}

	/**
	 * Stores the score as a percentage string. Example: 7 correct answers give "70 %". It also
	 * writes the current time under SCORE_DATA_CHANGED_TIME.
	 */
	private void saveData(String name) {
		getActivity().getDatabaseAccessor().saveScore(
				name,
				Integer.toString(answerCorrectlyGiven * 10) + " %",
				Utils.getLearingLanguageCode(),
				Integer.toString(lessonIndex));
		Utils.putValue(
				"SCORE_DATA_CHANGED_TIME",
				System.currentTimeMillis());

	}

	private void optionPressed(int index) {
		// Until the prompt has been shown or played, pressing an option only shows a toast.
		// Nothing is recorded.
		if (!questionGiven) {
			DialogUtils.showToast(getActivity(),
					StringUtils.getStringPressTextOrSound(),
					Toast.LENGTH_SHORT);
			return;
		}
		if (answerGiven)
			return;
		else
			answerGiven = true;
		// Input is blocked right away, before the background task starts. The correct button is
		// always turned green, and a wrong choice is also turned red.
		isEnabled = false;
		switch (correctIndex) {
		case 0:
			mcq1.setTextColor(Color.rgb(0, 127, 0));
			break;
		case 1:
			mcq2.setTextColor(Color.rgb(0, 127, 0));
			break;
		case 2:
			mcq3.setTextColor(Color.rgb(0, 127, 0));
			break;
		case 3:
			mcq4.setTextColor(Color.rgb(0, 127, 0));
			break;
		}
		final boolean isCorrect = correctIndex == index ? true : false;
		if (isCorrect) {
			answerCorrectlyGiven++;
		} else {
			switch (index) {
			case 0:
				mcq1.setTextColor(Color.RED);
				break;
			case 1:
				mcq2.setTextColor(Color.RED);
				break;
			case 2:
				mcq3.setTextColor(Color.RED);
				break;
			case 3:
				mcq4.setTextColor(Color.RED);
				break;
			}
		}

		new AsyncTask<String, String, String>() {

			private boolean showNextQuestion;

			@Override
			protected void onPreExecute() {
				try {
					// On the last question the index stays at 9, so no further options are
					// fetched.
					if (currentIndex < 9) {
						currentIndex++;
						showNextQuestion = true;
					} else {
						showNextQuestion = false;
					}
					successCountVirew.setText(Integer
							.toString(answerCorrectlyGiven));
					// On the last question the index is not advanced, so count it as answered
					errorCountVirew
							.setText(Integer.toString(((showNextQuestion ? currentIndex : currentIndex + 1) - answerCorrectlyGiven)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... arg0) {
				try {
					long time = System.currentTimeMillis();
					if (showNextQuestion) {
						mcqData = getActivity()
								.getDatabaseAccessor()
								.getTestMCQ(
										nativeLanguageId,
										wordlists.get(currentIndex)[0],
										Integer.toString(Integer
												.parseInt(nativeLanguageId)
												+ (lessonIndex * 570)
												+ (listIndex * 57)), Utils
												.getUserNativeLanguageCode(), Utils.getLearingLanguageCode());
					}
					// The pause measures the time left after loading. Example: a wrong answer
					// whose load took 1500 ms sleeps 4000 − 1500 = 2500 ms. If loading took longer
					// than the target delay, there is no sleep.
					time = (isCorrect ? 2000 : 4000) + time
							- System.currentTimeMillis();
					if (time > 0)
						Thread.sleep(time);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(String result) {
				try {
					// After the tenth answer, a database value is set for the SORT_NO from the
					// bundle, then a name dialog is offered. One button saves the score, the other
					// closes the screen without saving.
					if (showNextQuestion) {
						showData();
					} else {
						// update database

						getActivity()
								.getDatabaseAccessor()
								.setMultipleChoiceValue(
										Utils.getLearingLanguageCode(),
										args.getString("SORT_NO"), 20);
						// show save score dialog

						DialogUtils.popForName(getActivity(),
								new OnNameInputButtonClickListener() {

									@Override
									public void onClick(Dialog dialog,
											String name) {
										// An empty or null name keeps the dialog open and shows a
										// toast instead of saving.
										if (name == null || name.length() <= 0) {
											DialogUtils.showToast(
													getActivity(),
													getString(R.string.please_enter_your_name),
													Toast.LENGTH_SHORT);
											return;
										}
										dialog.dismiss();
										saveData(name);
										finish();
										// After saving and finishing this screen, it switches to
										// tab index 2.
										getActivity().setCurrentTabIndex(2);
									}
								}, new OnNameInputButtonClickListener() {

									@Override
									public void onClick(Dialog dialog,
											String text) {
										dialog.dismiss();
										finish();
									}
								});

					}
					isEnabled = true;
				} catch (Exception e) {
					DialogUtils.showToast(getActivity(), e.getMessage(),
							Toast.LENGTH_LONG);
				}
			};
		}.execute();
	}

	private void showText() {
		try {
			// Shows the prompt, element 1, and unlocks answering for this question.
			topTextView.setText(wordlists.get(currentIndex)[1]);
			questionGiven = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playFile(final View v) {
		// Answering is unlocked as soon as playback is requested, even if the file later fails to
		// play or download.
		questionGiven = true;
		try {
			Utils.stopPlaying();
			// The play button stays disabled until playback completes. It is also re-enabled on
			// download failure, when the device is offline, or on any exception.
			v.setEnabled(false);
			final OnCompletionListener completionListener = new OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {
					try {
						v.setEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// Example: fileIndex 460 and word number "5" give file number 464.
			int fIndex = this.fileIndex
					+ Integer.parseInt(wordlists.get(currentIndex)[0]) - 1;
			final File file = FileUtils.getLocalFile(getActivity(), fIndex);

			// A local file is played only if it exists and is non-empty. Otherwise it is
			// downloaded when the device is online and played in the success callback.
			if (file.exists() && file.length() > 0) {
				Utils.playFile(file, getActivity(), completionListener);
			} else {
				if (Utils.isDeviceOnline(getActivity())) {
					DialogUtils.showToast(
							getActivity(),
							String.format(getString(R.string.downloading),
									getString(R.string.audio_file)),
							Toast.LENGTH_SHORT);
					final String url = FileUtils.getLessonFileURL(fIndex);
					DownloadCompleteListener downloadListener = new DownloadCompleteListener() {

						@Override
						public void success() {
							Utils.playFile(file, getActivity(),
									completionListener);
						}

						@Override
						public void exception(Exception e) {
							v.setEnabled(true);
							DialogUtils.showToast(getActivity(),
									StringUtils.getStringServerDown(),
									Toast.LENGTH_LONG);
						}
					};
					FileUtils.downloadFile(getActivity(), file, downloadListener, url);

				} else {
					v.setEnabled(true);
					DialogUtils.showToast(getActivity(),
							getString(R.string.message_go_online),
							Toast.LENGTH_LONG);
				}
			}
		} catch (Exception e) {
			v.setEnabled(true);
			e.printStackTrace();
		}
	}

}
