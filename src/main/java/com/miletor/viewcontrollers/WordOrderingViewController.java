/*
 * Runs a word-ordering drill: a background task loads the lesson's rows, and after the layout is
 * measured, processString shows one row's prompt and hands its column-8 sentence, plus words from
 * a second random row, to setString. setString shuffles these tokens and setButtons lays them out
 * as wrapped buttons. Tapping a button, or dragging it through onTouch, is correct only when its
 * token belongs at position itemCount, and correct tokens build up the answer in the bottom text.
 * Once every target token is placed, manageNext shows the full sentence, loads the next rows and
 * reveals the next and play buttons. After the last row, the next button asks for a name and saves
 * a percentage score.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Also serves as a touch listener for dragging token buttons; any view passed to onTouch is cast
 * to Button and must carry RelativeLayout params.
 */
public class WordOrderingViewController extends AbstractViewController
		implements OnTouchListener {

	private ViewAnimator mainViewAnimator;

	private float buttonTextSize;
	private float lowerTextViewTextSize;
	/**
	 * These values are stored in status; onTouch moves the drag image on ACTION_MOVE only while
	 * status is START_DRAGGING.
	 */
	private static final int START_DRAGGING = 0;
	private static final int STOP_DRAGGING = 1;
	private TextView titleTextView;
	/**
	 * Row of wordlists being solved; showNextString and showPreviousString clamp it to 0..size-1.
	 */
	private int currentIndex;
	/**
	 * Row whose split tokens supply the extra distractor buttons; it is picked at random and moved
	 * one step when it equals the row about to be shown.
	 */
	private int testIndex;
	/**
	 * Set from the measured layout in the posted runnable before any buttons are laid out; the
	 * button flow and the drag clamping both depend on these values.
	 */
	private int layoutHeight, layoutWidth;
	private float spaceHorizontal, spaceVertical, marginMiddelLayout;
	private int status;
	private Bundle args;
	private Typeface bottomTypeface;
	private int bottomGravity;
	private RelativeLayout bottomLayout;
	private int bottomLayoutHeight;
	/**
	 * Maps each token of the current target sentence to every position it holds, so a repeated
	 * word is accepted at any of its positions; distractor tokens never get an entry.
	 */
	private Map<String, List<Integer>> stringIndexes;
	/**
	 * Rows from getWordOrderData; this class reads columns 2, 3, 4 and 8 of each row.
	 */
	private Vector<String[]> wordlists;
	private View v;
	private TextView topTextView;
	private TextView bottomTextView;
	/**
	 * successCount and errorCount run across all rows of the session, and reset() only redisplays
	 * them.
	 */
	private int successCount;
	private int errorCount;
	private TextView successCountView;
	private String nativeLanguageCode;
	private String targetLanguageCode;
	private String nativeLanguageId;
	private String targetLanguageId;
	/**
	 * Token of the button last clicked or touched; it is the key for stringIndexes and the text
	 * appended to the answer.
	 */
	private String currentText;
	private String sortNo;
	/**
	 * totalItemsCount counts only the target tokens and excludes distractors; when itemCount
	 * reaches it, the row is solved and manageNext runs.
	 */
	private int totalItemsCount;
	private int itemCount;
	private Button nextButton;
	private RelativeLayout layout;
	private RelativeLayout.LayoutParams params;
	private ImageView image;
	private TextView errorCountVirew;
	private Button playButton;
	private Button prevButton;
	private TextView notice1;
	private TextView progressTextView;
	private TextView lessonNumbers;
	/**
	 * Offset between the raw touch point and the button's top-left margin, so the drag image keeps
	 * the spot where it was grabbed.
	 */
	private float initialX;
	private float initialY;
	private int itemWidth;
	private int itemHeight;
	private float textSize5;
	private float textSize3;
	/**
	 * Full target sentence of the current row, shown enlarged once all tokens are placed.
	 */
	private String targetText;

	public WordOrderingViewController(AbstractTabRootManager rootManager,
			Bundle intentData) {
		super(rootManager, R.layout.word_ordering);

		// Every setup step sits in one catch, so any failure part-way leaves the screen only
		// partly configured.
		try {
			getActivity().hideTabWidget();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.textSize3 = getActivity().getTextSize3();
			this.textSize5 = getActivity().getTextSize5();

			float factor1 = getActivity().getOtherTextFontSizeFactor();
			float factor2 = getActivity().getLearningLangFontSizeFactor();
			float factor3 = getActivity().getNativeLangFontSizeFactor();

			this.args = intentData;

			v = getView();
			mainViewAnimator = (ViewAnimator) v
					.findViewById(R.id.main_view_flipper);

			// Buttons and the answer text use the learning-language factor, while the prompt at
			// the top uses the native-language factor.
			this.buttonTextSize = this.textSize3 * factor2;
			this.lowerTextViewTextSize = this.textSize3 * factor2;

			this.nativeLanguageCode = Utils.getUserNativeLanguageCode();
			this.targetLanguageCode = Utils.getLearingLanguageCode();
			this.nativeLanguageId = getActivity().getDatabaseAccessor()
					.getLanguageId(nativeLanguageCode);
			this.targetLanguageId = getActivity().getDatabaseAccessor()
					.getLanguageId(targetLanguageCode);
			layout = (RelativeLayout) v.findViewById(R.id.relative_layout);
			bottomLayout = (RelativeLayout) v.findViewById(R.id.bottom_layout);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			topTextView = (TextView) v.findViewById(R.id.top_text_view);
			bottomTextView = (TextView) v.findViewById(R.id.bottom_text_view);
			successCountView = (TextView) v.findViewById(R.id.success_count);
			errorCountVirew = (TextView) v.findViewById(R.id.error_count);
			notice1 = (TextView) v.findViewById(R.id.notice_1);
			progressTextView = (TextView) v.findViewById(R.id.progress_text_view);
			lessonNumbers = (TextView) v.findViewById(R.id.lesson_numbers);
			prevButton = (Button) v.findViewById(R.id.previous_button);
			nextButton = (Button) v.findViewById(R.id.next_button);
			playButton = (Button) v.findViewById(R.id.play_button);
			
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor1);
			progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor1);
			successCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor1);
			errorCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor1);
			notice1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor1);
			topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5 * factor3);

			// Next and play stay hidden until manageNext reveals them after a row is solved.
			nextButton.setEnabled(true);
			playButton.setEnabled(true);
			nextButton.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);

			/* set up button listeners */
			prevButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPreviousString();
				}
			});

			nextButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Utils.stopPlaying();
						nextButton.setVisibility(View.GONE);
						playButton.setVisibility(View.GONE);
						// While rows remain, this advances; on the last row it stores 20 as the
						// word-order value for this sort number and then asks for a name.
						if (currentIndex < wordlists.size() - 1) {
							showNextString();
						} else {
							/* we are done */
							getActivity().getDatabaseAccessor()
									.setWordOrderValue(
											Utils.getLearingLanguageCode(),
											args.getString("SORT_NO"),
											20);
							DialogUtils.popForName(getActivity(),
									new OnNameInputButtonClickListener() {

										@Override
										public void onClick(Dialog alert,
												String name) {
											// A null or empty name keeps the dialog open with a
											// toast; a valid name saves the score, closes this
											// controller and switches to tab index 2.
											if (name != null && name.length() > 0) {
												alert.dismiss();
												saveData(name);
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
										public void onClick(Dialog alert,
												String name) {
											// The second dialog button closes without saving a
											// score.
											alert.dismiss();
											finish();
										}
									});
						}
					} catch (Exception e) {
					}
				}
			});

			playButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					playSound();
				}
			});

			/* configure top text view */
			topTextView.setTypeface(Utils.getTypeface());
			topTextView.setGravity(Utils.getGravity());

			// Pads to exactly three integer digits with no fraction, so 7 formats as "007".
			NumberFormat numberFormat = NumberFormat.getNumberInstance();
			numberFormat.setMinimumIntegerDigits(3);
			numberFormat.setMaximumIntegerDigits(3);
			numberFormat.setMinimumFractionDigits(0);
			numberFormat.setMaximumFractionDigits(0);

			this.sortNo = args.getString("SORT_NO");
			// Groups sort numbers into blocks of five: SORT_NO "7" gives (6/5)*5+1 = 6 and an end
			// of 10, so the label is built from "006-010".
			int startIndex = ((Integer.parseInt(this.sortNo) - 1) / 5) * 5 + 1;
			int endIndex = startIndex + 5 - 1;
			lessonNumbers.setText(StringUtils.getStringLessonIndexes(numberFormat
					.format(startIndex) + "-" + numberFormat.format(endIndex)));
			this.currentIndex = 0;

			this.bottomTypeface = Utils.getTypeface(getActivity(),Utils.getLearingLanguageCode());
			this.bottomGravity = Utils.getGravity(getActivity(),Utils.getLearingLanguageCode());
			bottomTextView.setTypeface(bottomTypeface);
			bottomTextView.setGravity(bottomGravity);
			bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					lowerTextViewTextSize);

			// A single drag image is reused for all buttons; setButtons re-adds it after the
			// buttons so it draws above them.
			image = new ImageView(getActivity());
			image.setVisibility(View.GONE);
			params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			float scaleFactor = Utils.getDPIFactor(getActivity());

			stringIndexes = new HashMap<String, List<Integer>>();

			// This is a provisional width; the posted runnable replaces it with the measured
			// layout width.
			layoutWidth = getActivity().getTabContentWidth()
					- Math.round(20.0f * scaleFactor);
			// Spacing scales with the DPI factor; with a factor of 2 the gaps are 40 px
			// horizontal, 54 px vertical and an 8 px margin.
			spaceHorizontal = 20.0f * scaleFactor;
			spaceVertical = 27.0f * scaleFactor;
			marginMiddelLayout = 4.0f * scaleFactor;
			errorCount = 0;
			successCount = 0;

			// Loads the rows off the UI thread; the animator shows child 0 during loading and
			// child 1 when it finishes.
			new AsyncTask<String, String, String>() {

				@Override
				protected void onPreExecute() {
					try {
						mainViewAnimator.setDisplayedChild(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						wordlists = getActivity().getDatabaseAccessor()
								.getWordOrderData(nativeLanguageId, sortNo,
										nativeLanguageCode);
						// Picks the distractor row. With 5 rows and currentIndex 0, a pick of 0
						// becomes 1, and a pick that equals currentIndex on the last row steps
						// back by one instead.
						testIndex = (int) (Math.random() * wordlists.size());
						if (testIndex == currentIndex) {
							if (testIndex >= wordlists.size() - 1) {
								testIndex = testIndex - 1;
							} else {
								testIndex = testIndex + 1;
							}
						}
						// Both rows pass through loadCorrespondingString before processString
						// reads their column 8.
						getActivity().getDatabaseAccessor().loadCorrespondingString(
								wordlists.get(currentIndex), targetLanguageId,
										targetLanguageCode);
						getActivity().getDatabaseAccessor().loadCorrespondingString(
								wordlists.get(testIndex), targetLanguageId,
										targetLanguageCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						mainViewAnimator.setDisplayedChild(1);
						// Posting defers the measurement until after layout, so getWidth and
						// getHeight return real sizes instead of zero.
						layout.post(new Runnable() {

							@Override
							public void run() {
								try {
									layoutWidth = layout.getWidth();
									layoutHeight = layout.getHeight();
									bottomLayoutHeight = bottomLayout
											.getHeight();
									processString();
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
	 * Undoes the constructor's changes by showing the tab widget again and releasing the portrait
	 * lock.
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

	private void processString() {
		try {
			// Shows the 1-based position, for example "3/10" for currentIndex 2 of 10 rows.
			titleTextView.setText(currentIndex + 1 + "/" + wordlists.size());
			topTextView.setText(wordlists.get(currentIndex)[3]);
			targetText = wordlists.get(currentIndex)[8];
			setString(wordlists.get(currentIndex)[8],
					wordlists.get(testIndex)[8]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void playSound() {
		try {
			// The listener does nothing; it exists only because playFile takes one.
			final OnCompletionListener ocl = new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			};
			Utils.stopPlaying();
			// Audio files are numbered in blocks of 20 per column-4 value: column 4 = 3 and column
			// 2 = 5 give 40 + 5 - 1 = 44.
			int offset = (Integer.parseInt(wordlists.get(currentIndex)[4]) - 1)
					* 20;
			final int fIndex = offset
					+ Integer.parseInt(wordlists.get(currentIndex)[2]) - 1;
			final File file = FileUtils.getLocalFile(getActivity(), fIndex);
			// A cached, non-empty file plays at once; otherwise the file is downloaded when the
			// device is online and played on success, or a toast is shown.
			if (file.exists() && file.length() > 0) {
				Utils.playFile(file, getActivity(),ocl);
			} else {
				if (Utils.isDeviceOnline(getActivity())) {
					DialogUtils.showToast(
							getActivity(),
							String.format(Locale.ENGLISH,
									getString(R.string.downloading),
									getString(R.string.audio_file)),
							Toast.LENGTH_SHORT);
					final String url = FileUtils.getLessonFileURL(fIndex);

					DownloadCompleteListener dcl = new DownloadCompleteListener() {

						@Override
						public void success() {
							Utils.playFile(file, getActivity(),ocl);
						}

						@Override
						public void exception(Exception e) {
							DialogUtils.showToast(getActivity(),
									StringUtils.getStringServerDown(),
									Toast.LENGTH_LONG);
						}
					};

					FileUtils.downloadFile(getActivity(), file, dcl, url);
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

	private void showNextString() {
		// Restores the normal answer size that manageNext enlarged by 1.3.
		bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				lowerTextViewTextSize);
		currentIndex = Math.min(wordlists.size() - 1, currentIndex + 1);
		processString();
	}

	private void showPreviousString() {
		// Only clamps and redraws; the rows shown here were already passed through
		// loadCorrespondingString when they were first reached.
		currentIndex = Math.max(0, currentIndex - 1);
		processString();
	}

	private void setString(String string, String testStr) {
		try {
			stringIndexes.clear();
			String[] strings = StringUtils.getSplittedStrings(string,
					targetLanguageCode);
			String[] tempStrings;
			List<String> allStrings = new ArrayList<String>();
			List<Integer> current;
			// A repeated token adds its position to one shared list, so "the cat saw the dog" maps
			// "the" to [0, 3].
			for (int i = 0; i < strings.length; i++) {
				current = stringIndexes.get(strings[i]);
				if (current == null) {
					current = new ArrayList<Integer>();
				}
				current.add(i);
				stringIndexes.put(strings[i], current);
				// Inserting at a random index from 0 to size inclusive shuffles as it goes; with
				// tokens A then B, B lands before or after A.
				allStrings.add((int) (Math.random() * (allStrings.size() + 1)),
						strings[i]);
			}

			// Recorded before distractors are added, so only target tokens count toward
			// completion.
			totalItemsCount = allStrings.size();
			tempStrings = StringUtils.getSplittedStrings(testStr,
					targetLanguageCode);
			// At most one distractor is added normally, or 1 to 5 when the target has fewer than 8
			// tokens, since Math.random()*5 truncates to 0..4.
			int temp = 1;
			if (allStrings.size() < 8) {
				temp = temp + (int) (Math.random() * 5.0);
			}
			int count = 0;
			for (int i = 0; i < tempStrings.length; i++) {
				// Tokens already in the target are skipped, so extra buttons never duplicate a
				// target word.
				if (!stringIndexes.containsKey(tempStrings[i])) {
					if (count >= temp)
						break;
					count++;
					allStrings.add(
							(int) (Math.random() * (allStrings.size() + 1)),
							tempStrings[i]);
				}
			}
			String[] ranStrs = new String[allStrings.size()];
			allStrings.toArray(ranStrs);
			setButtons(ranStrs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the previous row's buttons and answer and sets itemCount to 0, so position 0 is the
	 * next token expected.
	 */
	private void reset() {
		try {
			layout.removeAllViews();
			bottomTextView.setText("");
			successCountView.setText(Integer.toString(this.successCount));
			errorCountVirew.setText(Integer.toString(this.errorCount));
			this.itemCount = 0;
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
	 * Lays buttons out left to right and wraps to a new row when the next one would pass
	 * layoutWidth minus two margins. With a width of 400 and a margin of 8 the limit is 384: a
	 * 140-wide button at dx 8 moves dx to 148, and one that would exceed 384 starts a new row.
	 */
	private void setButtons(final String[] titles) {
		try {
			float dx, dy;
			float sizeMesure;
			reset();
			dx = marginMiddelLayout;
			dy = marginMiddelLayout;
			Button button;
			float mesureWidth;
			for (int i = 0; i < titles.length; i++) {
				button = new Button(getActivity());
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
				button.setTypeface(bottomTypeface);
				button.setBackgroundResource(R.drawable.button_word_ordering_background);
				button.setTextColor(Color.WHITE);
				// The drawing cache lets onTouch copy this button's bitmap into the drag image.
				button.setDrawingCacheEnabled(true);
				final String text = titles[i];
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						try {
							currentText = text;
							// A click is correct only when one of the token's positions equals
							// itemCount; distractors have no entry and so always count as errors.
							List<Integer> indexes = stringIndexes.get(currentText);
							int temp = -1;
							if (indexes != null) {
								for (int i = 0; i < indexes.size(); i++) {
									if (indexes.get(i) == itemCount) {
										temp = itemCount;
										break;
									}
								}
							}
							if (temp == itemCount) {
								v.setVisibility(View.INVISIBLE);
								notice1.setVisibility(View.GONE);
								bottomTextView.setVisibility(View.VISIBLE);
								itemCount++;
								successCount++;
								// The last token is not appended, because manageNext replaces the
								// answer with the full targetText.
								if (itemCount == totalItemsCount) {
									manageNext();
								} else {
									// The first token sets the text and each later one is added
									// after a space.
									if (itemCount != 1) {
										bottomTextView
												.setText(bottomTextView
														.getText().toString()
														+ " " + currentText);
									} else {
										bottomTextView.setText(currentText);
									}
								}
							} else {
								// A wrong choice turns red for 1000 ms and then returns to its
								// normal background; the button stays available.
								v.setBackgroundResource(R.drawable.button_word_ordering_background_red);
								v.postDelayed(new Runnable() {

									@Override
									public void run() {
										try {
											v.setBackgroundResource(R.drawable.button_word_ordering_background);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 1000);
								errorCount++;
							}

							successCountView.setText(Integer
									.toString(successCount));
							errorCountVirew
									.setText(Integer.toString(errorCount));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				button.setText(text);
				// The width includes the horizontal gap, so each button advances dx by its text
				// width plus that gap.
				mesureWidth = button.getPaint().measureText(titles[i])
						+ spaceHorizontal;
				if (dx + mesureWidth <= layoutWidth - 2 * marginMiddelLayout) {
					addButton(button, dx, dy);
					dx += mesureWidth;
				} else {
					dx = marginMiddelLayout;
					sizeMesure = button.getPaint().getTextSize();
					// A wrapped row moves down by the text size plus the vertical gap and restarts
					// at the left margin.
					dy = sizeMesure + dy + spaceVertical;
					addButton(button, dx, dy);
					dx += mesureWidth;
				}
			}
			// Added last so the drag image draws above every button.
			addImageView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Positions the button absolutely through its top-left margins inside the RelativeLayout.
	 */
	private void addButton(Button button, float dx, float dy) {
		try {
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(Math.round(dx), Math.round(dy), 0, 0);
			layout.addView(button, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On press, the button's cached bitmap is shown at the button's own margins and the button
		// is hidden, so the image appears to lift it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			status = START_DRAGGING;
			final Button mb = (Button) v;
			currentText = mb.getText().toString();
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v
					.getLayoutParams();
			itemWidth = v.getWidth();
			itemHeight = v.getHeight();
			initialX = event.getRawX() - lp.leftMargin;
			initialY = event.getRawY() - lp.topMargin;
			image.setImageBitmap(v.getDrawingCache());
			image.setPadding(lp.leftMargin, lp.topMargin, 0, 0);
			v.setVisibility(View.INVISIBLE);
			image.setVisibility(View.VISIBLE);
		} else {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				image.setVisibility(View.GONE);
				// On release, the drop counts only when the event's y is at least layoutHeight
				// minus bottomLayoutHeight minus the button height; otherwise the button simply
				// reappears.
				List<Integer> indexes = stringIndexes.get(currentText);
				int temp = -1;
				if (indexes != null) {
					for (int i = 0; i < indexes.size(); i++) {
						if (indexes.get(i) == itemCount) {
							temp = itemCount;
							break;
						}
					}
				}
				if (event.getY() >= layoutHeight - bottomLayoutHeight
						- v.getHeight()) {
					// A correct drop leaves the button hidden and advances the answer as a click
					// does; a wrong drop counts an error and shows the button again.
					if (temp == itemCount) {
						notice1.setVisibility(View.GONE);
						bottomTextView.setVisibility(View.VISIBLE);
						itemCount++;
						successCount++;
						if (itemCount == totalItemsCount) {
							manageNext();
						} else {
							if (itemCount != 1) {
								bottomTextView.setText(bottomTextView.getText()
										.toString() + " " + currentText);
							} else {
								bottomTextView.setText(currentText);
							}
						}
					} else {
						errorCount++;
						v.setVisibility(View.VISIBLE);
					}
					successCountView.setText(Integer.toString(successCount));
					errorCountVirew.setText(Integer.toString(errorCount));
				} else {
					v.setVisibility(View.VISIBLE);
				}
				status = STOP_DRAGGING;
			} else {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (status == START_DRAGGING) {
						// Moves the image with the finger, clamped so it stays inside the layout:
						// x within 0..layoutWidth-itemWidth and y within
						// 0..layoutHeight-itemHeight.
						image.setPadding(Math.min(layoutWidth - itemWidth,
								Math.max(0, (int) (event.getRawX() - initialX))),
								Math.min(layoutHeight - itemHeight,
										Math.max(0,
												(int) (event.getRawY() - initialY))),
								0, 0);
						image.invalidate();
					}
				}
			}
		}
		// Returning false leaves the event unconsumed.
		return false;
	}

	/**
	 * Shows the solved sentence at 1.3 times the normal size, loads the next row and a fresh
	 * distractor row in the background, and then reveals the next and play buttons.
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
						// On the last row nothing is loaded, and the next button then leads to the
						// name dialog.
						if (currentIndex < wordlists.size() - 1) {
							testIndex = (int) (Math.random() * wordlists
									.size());
							// Compared with currentIndex + 1 because that row is shown next, so
							// the distractors come from a different row.
							if (testIndex == currentIndex + 1) {
								if (testIndex >= wordlists.size() - 1) {
									testIndex = testIndex - 1;
								} else {
									testIndex = testIndex + 1;
								}
							}
							getActivity().getDatabaseAccessor()
									.loadCorrespondingString(
											wordlists.get(currentIndex + 1),
											targetLanguageId,
											targetLanguageCode);
							getActivity().getDatabaseAccessor()
									.loadCorrespondingString(
											wordlists.get(testIndex),
											targetLanguageId,
											targetLanguageCode);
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

	private void saveData(String name) {
		// The score uses integer division before rounding: 7 right and 3 wrong give 700/10 = 70,
		// saved as "70 %", and 2 right and 1 wrong give 66. LESSON_INDEX defaults to 0.
		getActivity().getDatabaseAccessor().saveScore(
				name,
				Integer.toString(Math.round((100 * successCount)
						/ (successCount + errorCount)))
						+ " %", targetLanguageCode,
				Integer.toString(args.getInt("LESSON_INDEX", 0)));
		// Saves the current time under SCORE_DATA_CHANGED_TIME.
		Utils.putValue("SCORE_DATA_CHANGED_TIME",
				System.currentTimeMillis());
	}

}
