/*
 * Runs a four-choice listening quiz: number rows are loaded from the database in the background,
 * then each question plays the correct row's audio on request and offers it among three other
 * rows. Each tap feeds optionClicked, then processNext, then a completion listener that waits a
 * fixed delay before it either moves to the next question, resets a wrong choice for a retry, or
 * asks for a name and saves a percentage score. The flags isBusy and isListened gate the taps, so
 * a new question must be shown and its audio heard before answers count. The lesson ends with
 * finish() and a switch to tab 2.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DownloadCompleteListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListeningComprehensionViewController extends AbstractViewController {

	/**
	 * Index of the current question's row in testData; it also anchors the distractor rows at
	 * count + 10, 20 and 30.
	 */
	private int count;
	/**
	 * Position (0..3) of the correct row among the four options, rolled again by showData for each
	 * question.
	 */
	private int correctIndex;

	private View mainView;
	private View mainViewContainer;

	private TextView titleTextView;
	private TextView bottomTextView;
	private TextView successCountVirew;
	private TextView errorCountVirew;
	private Button topImageButton;
	private TextView option1;
	private TextView option2;
	private TextView option3;
	private TextView option4;

	private int errorCount;
	private int successCount;
	private float textSize3;
	private float textSize4;

	private Bundle args;
	/**
	 * Counts failed offline playbacks; once it is above zero, processNext skips audio for tapped
	 * answers and runs its completion logic at once.
	 */
	private int messageShowCount;
	/**
	 * Blocks answer taps and replay taps between a tap and the end of its delay, and during the
	 * initial load.
	 */
	private boolean isBusy;
	private final Handler handler = new Handler();
	private List<String[]> testData;
	/**
	 * Set only by the top button's playback completion; reset by showData, so each question needs
	 * one full listen before answering.
	 */
	private boolean isListened;

	@SuppressWarnings("deprecation")
	public ListeningComprehensionViewController(
			AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_listening_comprehension);
		// Every exception in setup is only printed, so a failed lookup leaves the screen partly
		// wired rather than closing it.
		try {
			getActivity().hideTabWidget();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// Sizes are applied as raw pixels, scaled by the activity's separate factors for
			// interface text and learning-language text.
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			float factor = getActivity().getOtherTextFontSizeFactor();
			float factorLearningLang = getActivity()
					.getLearningLangFontSizeFactor();
			this.args = args;

			mainView = (View) findViewById(R.id.main_view);
			mainViewContainer = (View) findViewById(R.id.main_view_container);
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			bottomTextView = (TextView) findViewById(R.id.bottom_text_view);
			successCountVirew = (TextView) findViewById(R.id.success_count);
			errorCountVirew = (TextView) findViewById(R.id.error_count);
			topImageButton = (Button) findViewById(R.id.top_image_button);

			option1 = (TextView) findViewById(R.id.text_view1);
			option2 = (TextView) findViewById(R.id.text_view2);
			option3 = (TextView) findViewById(R.id.text_view3);
			option4 = (TextView) findViewById(R.id.text_view4);

			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* factor);
			successCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize3 * factor);
			errorCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* factor);

			option1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* factorLearningLang);
			option2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* factorLearningLang);
			option3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* factorLearningLang);
			option4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* factorLearningLang);

			Typeface tf = Utils.getTypeface(getActivity(),
					Utils.getLearingLanguageCode());

			option1.setTypeface(tf);
			option2.setTypeface(tf);
			option3.setTypeface(tf);
			option4.setTypeface(tf);
			bottomTextView.setTypeface(tf);

			topImageButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Each completed playback sets isListened, including the null-player
					// completions that playNumberFile sends when offline or when a download fails,
					// so answering is still possible without audio.
					if (!isBusy) {
						// Column 0 of a row is parsed as an integer and used as the audio file
						// number; column 1 is the text shown on an option.
						playNumberFile(
								Integer.parseInt(getCurrentData().get(
										correctIndex)[0]),
								new OnCompletionListener() {
									public void onCompletion(MediaPlayer mp) {
										isListened = true;
									}
								});
					}
				}
			});

			option1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					optionClicked(0, v);
				}
			});

			option2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					optionClicked(1, v);
				}
			});

			option3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					optionClicked(2, v);
				}
			});

			option4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					optionClicked(3, v);
				}
			});

			count = 0;
			errorCount = 0;
			successCount = 0;
			messageShowCount = 0;
			// Stays true until showData runs after loading, so taps made during the spinner are
			// ignored.
			isBusy = true;

			new AsyncTask<String, String, String>() {
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils
							.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... arg0) {
					try {
						testData = getActivity().getDatabaseAccessor()
								.getNumberTestData(
										getActivity()
												.getDatabaseAccessor()
												.getLanguageId(
														Utils.getLearingLanguageCode()),
										Utils.getLearingLanguageCode());
					} catch (Exception e) {
						// If loading fails, testData stays null; showData catches the resulting
						// exception itself, so the spinner is still dismissed.
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String str) {
					try {
						showData();
						spinnerProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			LinearLayout.LayoutParams mainViewContainerLayoutParams = (LinearLayout.LayoutParams) mainViewContainer
					.getLayoutParams();
			// The weights come from integer resources that can differ by configuration, so they
			// are read again on each change rather than once.
			mainViewContainerLayoutParams.weight = getResources().getInteger(R.integer.list_hori);
			mainViewContainer.setLayoutParams(mainViewContainerLayoutParams);
			LinearLayout.LayoutParams mainViewLayoutParams = (LinearLayout.LayoutParams) mainView
					.getLayoutParams();
			mainViewLayoutParams.weight = getResources().getInteger(R.integer.list_verti);
			mainView.setLayoutParams(mainViewLayoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Drops pending delayed completion runnables so they cannot advance the quiz or open
			// the name dialog after this screen is gone.
			handler.removeCallbacksAndMessages(null);
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void fillBottomFields(int clickedPosition) throws Exception {
		// Always shows the correct row's text (row count), whatever position was tapped; it is
		// only called after a correct answer.
		bottomTextView.setText(testData.get(count)[1]);
	}

	private void clearBottomFields() throws Exception {
		bottomTextView.setText("");
	}

	private void optionClicked(int clickedPosition, View view) {
		try {
			// A tap before listening only shows a toast; it does not set isBusy or change any
			// counters.
			if (!isListened) {
				DialogUtils.showToast(getActivity(),
						StringUtils.getStringListenSoundFirst(),
						Toast.LENGTH_SHORT);
			} else if (!isBusy) {
				isBusy = true;
				if (correctIndex == clickedPosition) {
					successCount++;
					successCountVirew.setText(Integer.toString(successCount));
					view.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_success);
				} else {
					errorCount++;
					errorCountVirew.setText(Integer.toString(errorCount));
					view.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_error);
				}
				// A wrong tap is counted once per tap, so the same question can add several errors
				// before it is answered correctly.
				processNext(correctIndex == clickedPosition, clickedPosition,
						view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processNext(final boolean isCorrect,
			final int clickedPosition, final View view) {
		try {
			if (isCorrect) {
				fillBottomFields(clickedPosition);
			}
			// The click time is captured once; the listener reposts itself until 3000 ms (correct)
			// or 1000 ms (wrong) have passed since the tap. For example, if audio ends 1200 ms
			// after a correct tap, it waits 1800 ms more.
			final long time = SystemClock.uptimeMillis();
			final OnCompletionListener ocl =
						new OnCompletionListener() {
							public void onCompletion(final MediaPlayer mp) {
								try {
									long currentTime = 0;
									if (isCorrect) {
										currentTime = time
												+ 3000L
												- SystemClock.uptimeMillis();
									} else {
										currentTime = time
												+ 1000L
												- SystemClock.uptimeMillis();
									}
									if (currentTime > 0) {
										// Reusing this listener means the check runs again after
										// the delay, so currentTime then drops to zero or below
										// and the flow continues.
										final OnCompletionListener listener = this;
										handler.postDelayed(new Runnable() {
											public void run() {
												listener.onCompletion(mp);
											}
										}, currentTime);
										return;
									}
									boolean showNextData = false;
									// Questions number testData.size() / 4, so with 40 rows count
									// goes up to 9; a correct answer on that last question opens
									// the name dialog instead.
									if (isCorrect
											&& count < testData.size() / 4 - 1) {
										showNextData = true;
										count++;
									}

									clearBottomFields();
									if (isCorrect) {
										if (showNextData) {
											showData();
										} else {
											DialogUtils
													.popForName(
															getActivity(),
															new DialogUtils.OnNameInputButtonClickListener() {
																public void onClick(
																		Dialog dialog,
																		String name) {
																	// An empty name keeps the dialog open with a toast;
																	// a valid name saves the score, closes the screen
																	// and switches to tab 2.
																	if (name != null
																			&& name.length() > 0) {
																		dialog.dismiss();
																		saveData(name);
																		finish();
																		getActivity()
																				.setCurrentTabIndex(2);
																	} else {
																		DialogUtils
																				.showToast(
																						getActivity(),
																						getString(R.string.please_enter_your_name),
																						Toast.LENGTH_SHORT);
																	}
																}
															},
															new DialogUtils.OnNameInputButtonClickListener() {
																public void onClick(
																		Dialog dialog,
																		String name) {
																	// Cancelling closes the screen without saving a
																	// score.
																	dialog.dismiss();
																	finish();
																}
															});
										}
									} else {
										// After a wrong answer the same question stays on screen
										// with its old correctIndex; only the background is reset
										// and taps are enabled again.
										view.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
										isBusy = false;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
			// Audio of the tapped option is played only while no offline failure has occurred;
			// afterwards the delay logic runs at once with a null player.
			if (messageShowCount == 0) {
				playNumberFile(
						Integer.parseInt(getCurrentData().get(clickedPosition)[0]), ocl);
			} else {
				ocl.onCompletion(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Three distractors plus the correct entry inserted at correctIndex
	private List<String[]> getCurrentData() {
		List<String[]> list = new ArrayList<String[]>();
		list.add(testData.get(count + 10));
		list.add(testData.get(count + 20));
		list.add(testData.get(count + 30));
		list.add(correctIndex, testData.get(count));
		return list;
	}

	private void showData() {
		try {
			// Math.random() is below 1, so the product truncates to 0..3 and matches the four
			// option views.
			correctIndex = (int) (Math.random() * 4);
			List<String[]> currentData = getCurrentData();
			titleTextView.setText(count + 1 + "/"
					+ (testData.size() / 4));
			option1.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
			option2.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
			option3.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
			option4.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
			option1.setText(currentData.get(0)[1]);
			option2.setText(currentData.get(1)[1]);
			option3.setText(currentData.get(2)[1]);
			option4.setText(currentData.get(3)[1]);

			isBusy = false;
			// Clearing isListened here forces the new question's audio to be heard before any
			// answer is accepted.
			isListened = false;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playNumberFile(int index, final OnCompletionListener ocl) {
		// Any current playback is stopped first, so rapid replays or answer taps do not overlap
		// sounds.
		Utils.stopPlaying();
		// The row number is multiplied by 20 to form the index passed to the local file and URL
		// lookups.
		index *= 20;
		final File file = FileUtils.getLocalFile(getActivity(), index);

		// A zero-length file is treated as missing, so an empty file from an earlier download is
		// fetched again.
		if (file.exists() && file.length() > 0) {
			Utils.playFile(file, getActivity(), ocl);
		} else if (Utils.isDeviceOnline(getActivity())) {
			DialogUtils.showToast(getActivity(), String.format(
					getString(R.string.downloading),
					getString(R.string.audio_file)), Toast.LENGTH_SHORT);

			String url = FileUtils.getLessonFileURL(index);
			DownloadCompleteListener dcl = new DownloadCompleteListener() {
				public void success() {
					Utils.playFile(file, getActivity(), ocl);
				}

				public void exception(Exception e) {
					// The completion is still delivered on download failure so the quiz flow does
					// not stall waiting for audio.
					ocl.onCompletion(null);
					DialogUtils.showToast(getActivity(),
							StringUtils.getStringServerDown(),
							Toast.LENGTH_LONG);
				}
			};
			FileUtils.downloadFile(getActivity(), file, dcl, url);
		} else {
			ocl.onCompletion(null);
			// Only this offline branch raises the counter; a download error does not.
			messageShowCount++;
			DialogUtils.showToast(getActivity(),
					getString(R.string.message_go_online), Toast.LENGTH_LONG);
		}
	}

	private void saveData(String name) {
		getActivity().getDatabaseAccessor().saveScore(
				name,
				Integer.toString(Math.round((successCount * 100)
						/ (successCount + errorCount)))
						+ " %", Utils.getLearingLanguageCode(),
				Integer.toString(args.getInt("LESSON_INDEX", 0)));
		// The saved timestamp records when the score data last changed.
		Utils.putValue("SCORE_DATA_CHANGED_TIME",
				System.currentTimeMillis());
	}
}
