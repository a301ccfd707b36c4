/*
 * Runs a spelling drill over a list of words loaded from the local database: each word is shown
 * with some letters blanked out, and the user fills the blanks in order by tapping letter keys.
 * The constructor binds the views and starts an AsyncTask whose background step loads the rows and
 * flags those already in the study plan. After that, showData lays out the first word. keyClicked
 * moves a cursor through the blank positions, counting hits and misses, and on the last word asks
 * for a name and stores the score through saveData. playFile and toggleData act on the row at
 * currentIndex, so they rely on showData having run for it.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

/**
 * Serves as the click listener for the next, play and study plan buttons and for the twelve letter
 * keys, and onClick dispatches by view id.
 */
public class WrittenTestViewController extends AbstractViewController
		implements OnClickListener {

	/**
	 * successCountVirew and errorCountVirew show the running hit and miss totals; topTextView
	 * shows column 1 of the current row and bottomTextView1 shows the word with its blanks.
	 */
	private TextView topTextView, bottomTextView1, titleTextView,
			successCountVirew, errorCountVirew, progressTextView;
	/**
	 * button01 to button12 are the letter keys; onClick maps them to slots 0 to 11, the same
	 * values stored in randomKeyPositions.
	 */
	private Button nextButton, saveToggleButton, playButton, button01, button02,
			button03, button04, button05, button06, button07,  button08, button09, button10, button11, button12;
	private View v;

	private ViewAnimator mainViewAnimator;

	/**
	 * currentIndex is the row being drilled. The two counts build up over every word of the
	 * session and are not reset between words. fileIndex is the base audio file number, to which
	 * playFile adds column 5 of the row.
	 */
	private int currentIndex, errorCount, successCount,
			fileIndex = 0;

	/**
	 * Rows from getWrittenTestData. Columns used here: 0 is the lesson data id, 1 the text shown
	 * above, 2 the word being spelled, 4 the study plan flag as "0" or "1", and 5 the audio offset
	 * parsed as an int.
	 */
	private Vector<String[]> flashCardData;
	/**
	 * Distinct letters offered on the keys for the current word, sorted; chars.get(i) sits on the
	 * key whose slot is randomKeyPositions[i].
	 */
	private ArrayList<Character> chars = new ArrayList<Character>();
	private Bundle args;
	private View viewContainer;
	/**
	 * charReplacingPositions holds the indexes in currentText that are blanked, filled in array
	 * order; randomKeyPositions holds one key slot per entry of chars.
	 */
	private int[] randomKeyPositions, charReplacingPositions; 
	/**
	 * Index into charReplacingPositions of the next blank to fill; it equals the array length once
	 * the word is complete.
	 */
	private int currentCursorPosition;
	private String currentText;
	/**
	 * Base text sizes in pixels, kept so onSharedPreferenceChanged can reapply them with a new
	 * factor.
	 */
	private float textSize3, textSize6;

	public WrittenTestViewController(AbstractTabRootManager tabRootManager, Bundle bundle) {
		super(tabRootManager, R.layout.rd_written_test);
		try {
			// Portrait is forced while the test is open; onDestroy restores the user setting.
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			textSize3 = getActivity().getTextSize3();
			textSize6 = getActivity().getTextSize6();

			float factor = getActivity().getOtherTextFontSizeFactor();
			args = bundle;

			v = getView();
			mainViewAnimator = (ViewAnimator) v
					.findViewById(R.id.main_view_flipper);

			viewContainer = v.findViewById(R.id.main_view_flipper_container);

			flashCardData = new Vector<String[]>();
			// Example: LESSON_INDEX 2 and LIST_INDEX 3 give 2*200 + 3*20 = 460. LIST_INDEX
			// defaults to 0 when absent.
			fileIndex = (args.getInt("LESSON_INDEX") * 200)
					+ args.getInt("LIST_INDEX", 0) * 20;

			currentIndex = 0;
			errorCount = 0;
			successCount = 0;
			nextButton = (Button) v.findViewById(R.id.next_button);
			playButton = (Button) v.findViewById(R.id.play_button);

			saveToggleButton = (Button) v
					.findViewById(R.id.save_toggle_button);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			successCountVirew = (TextView) v.findViewById(R.id.success_count);
			errorCountVirew = (TextView) v.findViewById(R.id.error_count);
			topTextView = (TextView) v.findViewById(R.id.top_text_view);
			bottomTextView1 = (TextView) v.findViewById(R.id.text_view_1);
			progressTextView = (TextView) v
					.findViewById(R.id.progress_text_view);

			button01 = (Button) findViewById(R.id.button_01);
			button02 = (Button) findViewById(R.id.button_02);
			button03 = (Button) findViewById(R.id.button_03);
			button04 = (Button) findViewById(R.id.button_04);
			button05 = (Button) findViewById(R.id.button_05);

			button06 = (Button) findViewById(R.id.button_06);
			button07 = (Button) findViewById(R.id.button_07);
			button08 = (Button) findViewById(R.id.button_08);
			button09 = (Button) findViewById(R.id.button_09);
			button10 = (Button) findViewById(R.id.button_10);
			button11 = (Button) findViewById(R.id.button_11);
			button12 = (Button) findViewById(R.id.button_12);

			// Title and progress use the other-text factor, while the two lesson views use the
			// native and learning language factors, matching the three keys handled in
			// onSharedPreferenceChanged.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

			bottomTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize6 * getActivity().getLearningLangFontSizeFactor());
			topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize6 * getActivity().getNativeLangFontSizeFactor());

			// setting the Fonts.. learning language and native language.
			// because these two text views may show Chinese
			// and Japanese characters.. so we need to set the Chinese or
			// Japanese font
			topTextView.setTypeface(Utils.getTypeface());
			topTextView.setGravity(Utils.getGravity());

			bottomTextView1.setTypeface(Utils.getTypeface(getActivity(),
					Utils.getLearingLanguageCode()));
			bottomTextView1.setGravity(Utils.getGravity(getActivity(),
					Utils.getLearingLanguageCode()));

			nextButton.setOnClickListener(this);
			playButton.setOnClickListener(this);
			saveToggleButton.setOnClickListener(this);
			button01.setOnClickListener(this);
			button02.setOnClickListener(this);

			button03.setOnClickListener(this);
			button04.setOnClickListener(this);
			button05.setOnClickListener(this);
			button06.setOnClickListener(this);
			button07.setOnClickListener(this);

			button08.setOnClickListener(this);
			button09.setOnClickListener(this);
			button10.setOnClickListener(this);
			button11.setOnClickListener(this);
			button12.setOnClickListener(this);

			// The database read runs off the UI thread; showData has to wait for onPostExecute
			// because it reads flashCardData and touches the views.
			AsyncTask<String, String, String> showDataTask = new AsyncTask<String, String, String>() {
				@Override
				protected void onPreExecute() {
					// Child 0 stays shown until the data is ready; child 1 holds the drill.
					mainViewAnimator.setDisplayedChild(0);
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						// Assigns the shared field from the background thread, and onPostExecute
						// reads it after the task completes. If this query throws, the catch below
						// leaves the empty Vector from the constructor in place.
						flashCardData = getActivity()
								.getDatabaseAccessor().getWrittenTestData(
										args.getString("SELECTED_LANGUAGE_ID"),
										getActivity().getDatabaseAccessor().getLanguageId(Utils.getLearingLanguageCode()),
										args.getString("SORT_NO"),
										Utils.getUserNativeLanguageCode(),
										Utils.getLearingLanguageCode(), 10, 5);
						
						Vector<String> studyPlanLists = getActivity()
								.getDatabaseAccessor().getStudyPlanLessonDataIds(
										Utils.getLearingLanguageCode(),
										Utils.getUserNativeLanguageCode());
						// mark the items that are already in the study plan

						for (int i = 0; i < flashCardData.size(); i++) {
							String lessonDataId = flashCardData.get(i)[0];
							for (int j = 0; j < studyPlanLists.size(); j++) {
								// Ids are compared as strings, so a row is flagged only when its
								// column 0 text equals a plan id exactly.
								if (lessonDataId.equals(studyPlanLists.get(j))) {
									flashCardData.get(i)[4] = "1";
									break;
								}
							}
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// The result is unused; onPostExecute reads flashCardData directly.
					return null;
				}

				@Override
				protected void onPostExecute(String string) {
					try {
						// With no rows, showData throws at flashCardData.get(0) outside its own
						// try block, so this catch shows the message as a toast and child 1 is not
						// displayed.
						showData();
						mainViewAnimator.setDisplayedChild(1);
					} catch (Exception ex) {
						DialogUtils.showToast(getActivity(), ex.getMessage(),
								Toast.LENGTH_LONG);
					}
				}
			};
			showDataTask.execute();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Shows the tab widget again and undoes the portrait lock from the constructor.
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_USER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_button:

			// Advances only while a later row exists; the button stays hidden until keyClicked
			// completes the new word.
			if (currentIndex < flashCardData.size() - 1) {
				nextButton.setVisibility(View.INVISIBLE);
				currentIndex++;
				showData();
			}
			break;
		case R.id.play_button:
			playFile(v);
			break;
		case R.id.save_toggle_button:
			toggleData();
			break;
		case R.id.button_01:
			// Each key passes its fixed slot from 0 to 11, and keyClicked looks up which letter
			// showData put on that slot.
			keyClicked(0, v);
			break;
		case R.id.button_02:
			keyClicked(1, v);
			break;

		case R.id.button_03:
			keyClicked(2, v);
			break;
		case R.id.button_04:
			keyClicked(3, v);
			break;
		case R.id.button_05:
			keyClicked(4, v);
			break;
			
		case R.id.button_06:
			keyClicked(5, v);
			break;
		case R.id.button_07:
			keyClicked(6, v);
			break;

		case R.id.button_08:
			keyClicked(7, v);
			break;
		case R.id.button_09:
			keyClicked(8, v);
			break;
		case R.id.button_10:
			keyClicked(9, v);
			break;
		case R.id.button_11:
			keyClicked(10, v);
			break;
		case R.id.button_12:
			keyClicked(11, v);
			break;
		default:
			break;
		}

	}

	/**
	 * Checks the pressed key against the letter at the next blank. A hit moves
	 * currentCursorPosition on, reveals that letter and redraws the word. When no blank is left,
	 * it either shows the next button or, on the last row, records the test and asks for a name. A
	 * miss counts an error and flashes the key red for one second. Any exception is dropped: a
	 * press after the word is complete indexes past the last blank and changes neither count.
	 */
	private void keyClicked(final int position, final View v) {
		try {
			Character currentChar = null;

			// Finds the letter on this slot by matching the slot number back to its index in
			// chars; if no entry matches, currentChar stays null and the press counts as a miss.
			for (int i = 0; i < randomKeyPositions.length; i++) {
				if (randomKeyPositions[i] == position) {
					currentChar = chars.get(i);
				}
			}

			// Rebuilt from the full word on every press, so positions before the cursor show their
			// real letters and only the remaining blanks are masked again below.
			StringBuilder strBuilder = new StringBuilder(currentText);

			// Compares only with the character at the current blank, so blanks must be filled in
			// the order of charReplacingPositions even when the same letter also occurs at a later
			// blank.
			if (currentChar != null &&	currentChar.equals(strBuilder.charAt(charReplacingPositions[currentCursorPosition]))) {
				currentCursorPosition++;
				successCount++;
				boolean showEntireWord = true;
				// When this loop runs at least one blank remains, so showEntireWord stays true
				// only once the cursor has reached the end of the array.
				for (int i = currentCursorPosition, length = charReplacingPositions.length; i < length; i++) {
					strBuilder.replace(charReplacingPositions[i], charReplacingPositions[i] + 1, "_");
					showEntireWord = false;
				}

				Spannable spannable = new SpannableString(strBuilder.toString());
				// The next blank is drawn in the red style, and every other blanked position,
				// filled or not, in the green style.
				for (int i = 0, length = charReplacingPositions.length; i < length; i++) {
					if (i == currentCursorPosition) {
						spannable.setSpan(new TextAppearanceSpan(getActivity(),
									R.style.written_test_red), charReplacingPositions[i],
									charReplacingPositions[i] + 1,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (i > currentCursorPosition) {
						spannable.setSpan(new TextAppearanceSpan(getActivity(),
									R.style.written_test_green), charReplacingPositions[i],
									charReplacingPositions[i] + 1,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						spannable.setSpan(new TextAppearanceSpan(getActivity(),
									R.style.written_test_green), charReplacingPositions[i],
									charReplacingPositions[i] + 1,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				
				
				// On completion the whole word is redrawn green, replacing the per-blank spans
				// built above.
				if(showEntireWord) {
					spannable = new SpannableString(strBuilder.toString());
					spannable.setSpan(new TextAppearanceSpan(getActivity(),
								R.style.written_test_green), 0,
								strBuilder.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (currentIndex < flashCardData.size() - 1) {
						nextButton.setVisibility(View.VISIBLE);
					} else {
						// Records the test for this SORT_NO before the name prompt appears, so it
						// is stored even if the user cancels the dialog.
						getActivity()
								.getDatabaseAccessor()
								.setWrittenTestValue(
										Utils.getLearingLanguageCode(),
										args.getString("SORT_NO"), 20);
						
						DialogUtils.popForName(getActivity(),
								new OnNameInputButtonClickListener() {
								@Override
								public void onClick(Dialog dialog, String text) {
									// An empty name keeps the dialog open with a hint; a non-empty
									// one saves the score, closes this screen and switches to tab
									// index 2.
									if (text != null && text.length() > 0) {
										dialog.dismiss();
										saveData(text);
										finish();
										getActivity().setCurrentTabIndex(2);
									} else {
										DialogUtils
												.showToast(
														getActivity(),
														getString(R.string.please_enter_your_name),
														Toast.LENGTH_SHORT);
									}
								}
							}, new OnNameInputButtonClickListener() {
								@Override
								public void onClick(Dialog dialog, String text) {
									// The second listener closes the screen without saving a
									// score.
									dialog.dismiss();
									finish();
								}
							});
						
						
						
						
					}
				}

				// Set after the completion branch so the all-green version replaces the per-blank
				// one.
				bottomTextView1.setText(spannable);

			} else {
				errorCount++;
				// The key returns to the blue background after 1000 ms; each miss schedules its
				// own reset.
				v.setBackgroundResource(R.drawable.button_word_ordering_background_red); 
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							v.setBackgroundResource(R.drawable.button_background_blue); 
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
					}
				}, 1000);
			}

			// Both counters are refreshed after a hit or a miss; an exception above skips this.
			successCountVirew.setText(Integer.toString(successCount));
			errorCountVirew.setText(Integer.toString(errorCount));

		} catch (Exception ex) {

		}

	}

	/**
	 * The score is successCount * 100 / (successCount + errorCount) in integer arithmetic, so it
	 * is truncated before Math.round sees it: 10 hits and 3 misses give 1000 / 13 = 76, stored as
	 * "76 %".
	 */
	private void saveData(String name) {
		getActivity().getDatabaseAccessor().saveScore(
				name,
				Integer.toString(Math.round(
						(successCount * 100)
								/ (successCount + errorCount))) + " %",
				Utils.getLearingLanguageCode(),
				Integer.toString(args.getInt("LESSON_INDEX", 0)));
		Utils.putValue("SCORE_DATA_CHANGED_TIME", System
				.currentTimeMillis());
	}

	/**
	 * Flips the study plan flag in column 4 of the current row and mirrors the change in the
	 * database. Any value other than "0" counts as already in the plan, so the else branch removes
	 * the row by its column 0 id, while adding passes columns 2, 1 and 0. The button background
	 * swaps to offer the opposite action, and the change time goes under
	 * STUDY_PLAN_DATA_CHANGED_TIME.
	 */
	private void toggleData() {
		try {
			if ("0".equals(flashCardData.get(currentIndex)[4])) {
				flashCardData.get(currentIndex)[4] = "1";
				getActivity().getDatabaseAccessor().addToStudyPlan(
						Utils.getLearingLanguageCode(),
						Utils.getUserNativeLanguageCode(),
						flashCardData.get(currentIndex)[2],
						flashCardData.get(currentIndex)[1],
						flashCardData.get(currentIndex)[0]);
				saveToggleButton
						.setBackgroundResource(R.drawable.button_bg_remove_f_study_plan);
			} else {
				flashCardData.get(currentIndex)[4] = "0";
				getActivity().getDatabaseAccessor().deleteFromStudyPlan(
						Utils.getLearingLanguageCode(),
						Utils.getUserNativeLanguageCode(),
						flashCardData.get(currentIndex)[0]);
				saveToggleButton
						.setBackgroundResource(R.drawable.button_bg_add_to_study_plan);
			}
			Utils.putValue("STUDY_PLAN_DATA_CHANGED_TIME",
					new Date().getTime());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Plays the audio for the current row, downloading it first when no non-empty local copy
	 * exists. The button stays disabled for the whole attempt. The completion listener re-enables
	 * it after playback, and each failure path re-enables it directly: a download error, an
	 * offline device, or any exception such as a non-numeric column 5.
	 */
	private void playFile(final View v) {
		try {
			// Stops any sound still playing before starting this one.
			Utils.stopPlaying();
			v.setEnabled(false);

			OnCompletionListener ocl = new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					try {
						v.setEnabled(true);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			// Example: base 460 and a column 5 value of "7" give file number 467, which is used
			// both for the local path and for the download URL.
			int fIndex = fileIndex
					+ Integer.parseInt(flashCardData.get(currentIndex)[5]);
			final File file = FileUtils.getLocalFile(getActivity(), fIndex);

			// A zero-length file counts as missing, so an empty file is fetched again rather than
			// played.
			if (file.exists() && file.length() > 0) {
				Utils.playFile(file, getActivity(), ocl);
			} else {
				if (Utils.isDeviceOnline(getActivity())) {
					DialogUtils.showToast(
							getActivity(),
							String.format(getString(R.string.downloading), getString(R.string.audio_file)),
							Toast.LENGTH_SHORT);
					String url = FileUtils.getLessonFileURL(fIndex);
					FileUtils.downloadFile(getActivity(), file,
							new DownloadCompleteListener() {
								@Override
								public void success() {
									// Plays the same File object the download wrote to, reusing
									// ocl to re-enable the button.
									Utils.playFile(file, getActivity(), ocl);
								}

								@Override
								public void exception(Exception exception) {
									v.setEnabled(true);
									DialogUtils.showToast(getActivity(),
											StringUtils.getStringServerDown(),
											Toast.LENGTH_LONG);
								}
							}, url);
				} else {
					v.setEnabled(true);
					DialogUtils.showToast(getActivity(),
							getString(R.string.message_go_online),
							Toast.LENGTH_LONG);
				}
			}
		} catch (Exception ex) {
			v.setEnabled(true);
			DialogUtils.showToast(getActivity(), ex.getMessage(),
					Toast.LENGTH_LONG);
		}
	}

	/**
	 * Lays out the row at currentIndex. It resets the twelve keys, picks the blank positions,
	 * chooses the key letters, places them on slots and draws the masked word. It resets
	 * currentCursorPosition to 0 and replaces charReplacingPositions, chars and
	 * randomKeyPositions, which keyClicked then reads.
	 */
	private void showData() {
		
		// The title reads position over total, for example "3/10" for the third of ten rows.
		titleTextView.setText((currentIndex + 1) + "/" + flashCardData.size());
		try {
			button01.setText("");
			button02.setText("");
			button03.setText("");
			button04.setText("");
			button05.setText("");
			button06.setText("");
			button07.setText("");
			button08.setText("");
			button09.setText("");
			button10.setText("");
			button11.setText("");
			button12.setText("");
			
			// All keys start empty and disabled, so only slots that receive a letter below can be
			// pressed.
			button01.setEnabled(false);
			button02.setEnabled(false);
			button03.setEnabled(false);
			button04.setEnabled(false);
			button05.setEnabled(false);
			button06.setEnabled(false);
			button07.setEnabled(false);
			button08.setEnabled(false);
			button09.setEnabled(false);
			button10.setEnabled(false);
			button11.setEnabled(false);
			button12.setEnabled(false);

			currentText = flashCardData.get(currentIndex)[2];
			currentCursorPosition = 0;
			// The arguments 3 and 7 are passed through to Utils; the returned indexes must lie
			// inside currentText, since charAt and replace use them directly.
			charReplacingPositions = Utils.getWrittenTestPostions(currentText, 3, 7);

			StringBuilder strBuilder = new StringBuilder(currentText);
			chars.clear();

			// Only letters become keys, and each letter appears once, so a blank on a non-letter
			// has no key carrying its character.
			for (int i = 0, length = charReplacingPositions.length; i < length; i++) {
				Character character = strBuilder.charAt(charReplacingPositions[i]);
				if(Character.isLetter(character) && !chars.contains(character)) {
					chars.add(character);
				}
			}
			
			// Tops up the key letters from the word until seven are present or the word runs out.
			// Example: if the blanks in "garden" are at 0 and 2, the loop above gives [g, r]; this
			// one adds a, d, e and n, skipping repeats.
			for (int i = 0, length =  strBuilder.length(); i < length; i++) {
				if (chars.size() >= 7) {
					break;
				}
				Character character = strBuilder.charAt(i);
				if (Character.isLetter(character) && !chars.contains(character)) {
					chars.add(character);
				}
			}
			
			// Sorting uses char order, so capitals come before lower-case letters; the garden
			// example becomes [a, d, e, g, n, r].
			Collections.sort(chars);
			// One slot per letter, requested from the range 0 to 6; the switch below covers slots
			// 0 to 11 and ignores any other value.
			randomKeyPositions = Utils.uniqueNumberGeneratorSorted(0, 6, chars.size());
			for (int i = 0, length = chars.size(); i < length; i++) {
				switch (randomKeyPositions[i]) {
				case 0:
					button01.setText(chars.get(i).toString());
					button01.setEnabled(true);
					break;
				case 1:
					button02.setText(chars.get(i).toString());
					button02.setEnabled(true);
					break;
				case 2:
					button03.setText(chars.get(i).toString());
					button03.setEnabled(true);
					break;
				case 3:
					button04.setText(chars.get(i).toString());
					button04.setEnabled(true);
					break;
				case 4:
					button05.setText(chars.get(i).toString());
					button05.setEnabled(true);
					break;
				case 5:
					button06.setText(chars.get(i).toString());
					button06.setEnabled(true);
					break;
				case 6:
					button07.setText(chars.get(i).toString());
					button07.setEnabled(true);
					break;
					
				case 7:
					button08.setText(chars.get(i).toString());
					button08.setEnabled(true);
					break;

				case 8:
					button09.setText(chars.get(i).toString());
					button09.setEnabled(true);
					break;

				case 9:
					button10.setText(chars.get(i).toString());
					button10.setEnabled(true);
					break;

				case 10:
					button11.setText(chars.get(i).toString());
					button11.setEnabled(true);
					break;

				case 11:
					button12.setText(chars.get(i).toString());
					button12.setEnabled(true);
					break;

				default:
					break;
				}
			}

			// The cursor is 0 here, so every blank is masked; with the garden example the view
			// shows "_a_den", with the first underscore red and the second green.
			for (int i = currentCursorPosition, length = charReplacingPositions.length; i < length; i++) {
				strBuilder.replace(charReplacingPositions[i], charReplacingPositions[i] + 1, "_");
			}

			Spannable spannable = new SpannableString(strBuilder.toString());
			for (int i = 0, length = charReplacingPositions.length; i < length; i++) {
				if (i == currentCursorPosition) {
					spannable.setSpan(new TextAppearanceSpan(getActivity(),
							R.style.written_test_red),
							charReplacingPositions[i],
							charReplacingPositions[i] + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (i > currentCursorPosition) {
					spannable.setSpan(new TextAppearanceSpan(getActivity(),
							R.style.written_test_green),
							charReplacingPositions[i],
							charReplacingPositions[i] + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					spannable.setSpan(new TextAppearanceSpan(getActivity(),
							R.style.written_test_green),
							charReplacingPositions[i],
							charReplacingPositions[i] + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			
			bottomTextView1.setText(spannable);

		} catch (Exception e) {
			Log.i("DREG", "DREG:" + Utils.getException(e));
		}
		topTextView.setText(flashCardData.get(currentIndex)[1]);

		// Matches toggleData: only "0" means the row is not in the plan.
		if ("0".equals(flashCardData.get(currentIndex)[4])) {
			saveToggleButton
					.setBackgroundResource(R.drawable.button_bg_add_to_study_plan);
		} else {
			saveToggleButton
					.setBackgroundResource(R.drawable.button_bg_remove_f_study_plan);
		}
	}

	/**
	 * Reapplies a size when the user changes one of the three font factors; each key touches only
	 * the views that used that factor in the constructor.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		try {
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			} else if ("KEY_FONT_FACTOR_NATIVE_LANGUAGE"
					.equals(key)) {
				topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize6 * getActivity().getNativeLangFontSizeFactor());
			} else if ("KEY_FONT_FACTOR_LEARNING_LANGUAGE"
					.equals(key)) {
				bottomTextView1
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize6 * getActivity().getLearningLangFontSizeFactor());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
