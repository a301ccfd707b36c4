/*
 * Runs a four-choice quiz screen. The two menu indexes in the extras select one of thirteen
 * prompt/answer modes, and a background task loads the question rows for the chosen continent.
 * Each question places the correct row at a random position among three wrong rows. Taps go
 * through optionClicked to processNext, which shows the tapped row's details, waits, and then
 * shows the next question, keeps the same question for another try, or asks for a name after the
 * last right answer and saves a percentage score. The isBusy flag, shared by every step, blocks
 * taps while data loads or feedback is shown.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DialogUtils.OnNameInputButtonClickListener;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LanguageQuizViewController extends AbstractViewController {

	/**
	 * Filter strings passed to every quiz query. CONTINENT_INDEX from the extras indexes this
	 * array, so 0 passes "Africa" and 6 passes "ALL". An index outside 0..6 throws inside the
	 * loading task, where it is only printed.
	 */
	private final static String[] CONTINENTS = { "Africa", "Asia", "Oceania", "Europe", "North America", "South America", "ALL" };

	/**
	 * The constructor maps the two menu indexes onto these modes; for example, menu1 0 with menu2
	 * 1 gives STATE_FLAG_COUNTRY. In the three STATE_FLAG_* modes the options are images and the
	 * prompt is text; in every other mode the options are text.
	 */
	public final static int STATE_FLAG_COUNTRY = 0;
	public final static int STATE_FLAG_CAPITAL = 1;
	public final static int STATE_FLAG_LAN = 2;
	public final static int STATE_COUNTRY_FLAG = 3;
	public final static int STATE_COUNTRY_CAPITAL = 4;
	public final static int STATE_COUNTRY_LAN = 5;
	public final static int STATE_CAPITAL_FLAG = 6;
	public final static int STATE_CAPITAL_COUNTRY = 7;
	public final static int STATE_CAPITAL_LAN = 8;
	public final static int STATE_LAN_FLAG = 9;
	public final static int STATE_LAN_COUNTRY = 10;
	public final static int STATE_LAN_CAPITAL = 11;
	public final static int STATE_LAN_TEXT = 12;

	private ViewAnimator mainViewAnimator;
	private TextView titleTextView;
	private TextView lessonTypeView;
	private TextView topTextView;
	private TextView bottomCountryView;
	private TextView bottomCapitalView;
	private TextView bottomLanguageView;
	private ImageView bottomFlagView;
	private TextView successCountVirew;
	private TextView errorCountVirew;
	private TextView option1;
	private TextView option2;
	private TextView option3;
	private TextView option4;
	private ViewFlipper vf1;
	private ViewFlipper vf2;
	private ViewFlipper vf3;
	private ViewFlipper vf4;
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;
	/**
	 * Raw resource ids of the four option images, filled by showData only in the image modes.
	 */
	private int[] ids;
	private RelativeLayout rl1;
	private RelativeLayout rl2;
	private RelativeLayout rl3;
	private RelativeLayout rl4;
	private LinearLayout bottomContainer;
	private TextView progressTextView;

	private Bundle args;
	/**
	 * Index into testData of the current question. It advances only after a right answer that is
	 * not on the last row.
	 */
	private int count;
	private int errorCount;
	private int successCount;
	private int state;
	private int selectedIndex;
	/**
	 * Question rows. Column 0 names the flag resource. Columns 1, 4 and 5 are shown in the
	 * country, capital and language views. Column 2 keys the sentence text and the typeface, and
	 * column 3 goes to Utils.getLanguages. Column 6 is filled only in STATE_LAN_TEXT.
	 */
	private List<String[]> testData;
	/**
	 * Wrong-answer rows for the current question. getCurrentData reads the first three, so a list
	 * with fewer than three rows throws.
	 */
	private List<String[]> inCorrectData;
	/**
	 * True while a question loads or feedback is shown; optionClicked ignores taps while it is
	 * set.
	 */
	private boolean isBusy;
	/**
	 * Pixel text sizes from the activity, scaled by its font factor when applied.
	 */
	private float textSize3;
	private float textSize4;
	private float textSize5;
	/**
	 * Loaded only when isGroupBy is set; otherwise it stays null and is passed as null to
	 * Utils.getLanguages.
	 */
	private Map<String, String> lanCodes;
	/**
	 * Set for every mode that has the language entry (index 3) on either side. It decides whether
	 * lanCodes is loaded and is passed to the wrong-answer query.
	 */
	private boolean isGroupBy;
	private View v;
	/**
	 * Position 0..3 of the right answer among the four options, drawn again by showData for each
	 * question.
	 */
	private int correctIndex;

	/**
	 * Sets up the screen, resolves the mode from the extras and starts loading the first question;
	 * taps stay blocked until that load ends in showData.
	 */
	public LanguageQuizViewController(AbstractTabRootManager abstractTabRootManager, Bundle extras) {
		super(abstractTabRootManager, R.layout.lan_quiz);
		try {
			// The tab bar is hidden and portrait orientation is locked here; onDestroy undoes
			// both.
			getActivity().hideTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			this.textSize3 = getActivity().getTextSize3();
			this.textSize4 = getActivity().getTextSize4();
			this.textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();

			this.args = extras;
			this.v = getView();

			this.mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
			this.titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			this.lessonTypeView = (TextView) v.findViewById(R.id.lesson_title);
			this.topTextView = (TextView) v.findViewById(R.id.top_text_view);
			this.bottomCountryView = (TextView) v.findViewById(R.id.bottom_country_view);
			this.bottomCapitalView = (TextView) v.findViewById(R.id.bottom_capital_view);
			this.bottomLanguageView = (TextView) v.findViewById(R.id.bottom_language_view);
			this.bottomFlagView = (ImageView) v.findViewById(R.id.bottom_flag_view);
			this.successCountVirew = (TextView) v.findViewById(R.id.success_count);
			this.errorCountVirew = (TextView) v.findViewById(R.id.error_count);
			this.option1 = (TextView) v.findViewById(R.id.text_view1);
			this.option2 = (TextView) v.findViewById(R.id.text_view2);
			this.option3 = (TextView) v.findViewById(R.id.text_view3);
			this.option4 = (TextView) v.findViewById(R.id.text_view4);
			this.vf1 = (ViewFlipper) v.findViewById(R.id.vf1);
			this.vf2 = (ViewFlipper) v.findViewById(R.id.vf2);
			this.vf3 = (ViewFlipper) v.findViewById(R.id.vf3);
			this.vf4 = (ViewFlipper) v.findViewById(R.id.vf4);
			this.iv1 = (ImageView) v.findViewById(R.id.iv1);
			this.iv2 = (ImageView) v.findViewById(R.id.iv2);
			this.iv3 = (ImageView) v.findViewById(R.id.iv3);
			this.iv4 = (ImageView) v.findViewById(R.id.iv4);
			this.rl1 = (RelativeLayout) v.findViewById(R.id.relative_layout1);
			this.rl2 = (RelativeLayout) v.findViewById(R.id.relative_layout2);
			this.rl3 = (RelativeLayout) v.findViewById(R.id.relative_layout3);
			this.rl4 = (RelativeLayout) v.findViewById(R.id.relative_layout4);
			this.bottomContainer = (LinearLayout) v.findViewById(R.id.bottom_container);
			this.progressTextView = (TextView) v.findViewById(R.id.progress_text_view);

			// Sizes are in pixels. The title, progress and counters use size 3, the prompt uses
			// size 5 and the options use size 4, each multiplied by the factor.
			this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			this.progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			this.successCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			this.errorCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

			this.topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5 * factor);
			this.option1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factor);
			this.option2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factor);
			this.option3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factor);
			this.option4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factor);
			this.lessonTypeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

			// Both menu indexes default to -1. A pair with no branch below leaves state at its
			// field default 0, which is STATE_FLAG_COUNTRY, and leaves the lesson label unset.
			int selIndMenu1 = this.args.getInt("LAN_QUIZ_MENU1_SELECTED_INDEX", -1);
			int selIndMenu2 = this.args.getInt("LAN_QUIZ_MENU2_SELECTED_INDEX", -1);
			this.selectedIndex = this.args.getInt("CONTINENT_INDEX", 0);
			this.isGroupBy = false;
			if (selIndMenu1 == 0 && selIndMenu2 == 1) {
				this.lessonTypeView.setText(StringUtils.getStringFlagsToCountries());
				this.state = STATE_FLAG_COUNTRY;
			} else if (selIndMenu1 == 0 && selIndMenu2 == 2) {
				this.lessonTypeView.setText(StringUtils.getStringFlagsToCapitals());
				this.state = STATE_FLAG_CAPITAL;
			} else if (selIndMenu1 == 0 && selIndMenu2 == 3) {
				this.lessonTypeView.setText(StringUtils.getStringFlagsToLanguages());
				this.isGroupBy = true;
				this.state = STATE_FLAG_LAN;
			} else if (selIndMenu1 == 1 && selIndMenu2 == 0) {
				this.lessonTypeView.setText(StringUtils.getStringCountriesToFlags());
				this.state = STATE_COUNTRY_FLAG;
			} else if (selIndMenu1 == 1 && selIndMenu2 == 2) {
				this.lessonTypeView.setText(StringUtils.getStringCountriesToCapitals());
				this.state = STATE_COUNTRY_CAPITAL;
			} else if (selIndMenu1 == 1 && selIndMenu2 == 3) {
				this.lessonTypeView.setText(StringUtils.getStringCountriesToLanguages());
				this.isGroupBy = true;
				this.state = STATE_COUNTRY_LAN;
			} else if (selIndMenu1 == 2 && selIndMenu2 == 0) {
				this.lessonTypeView.setText(StringUtils.getStringCapitalsToFlags());
				this.state = STATE_CAPITAL_FLAG;
			} else if (selIndMenu1 == 2 && selIndMenu2 == 1) {
				this.lessonTypeView.setText(StringUtils.getStringCapitalsToCountries());
				this.state = STATE_CAPITAL_COUNTRY;
			} else if (selIndMenu1 == 2 && selIndMenu2 == 3) {
				this.lessonTypeView.setText(StringUtils.getStringCapitalsToLanguages());
				this.isGroupBy = true;
				this.state = STATE_CAPITAL_LAN;
			} else if (selIndMenu1 == 3 && selIndMenu2 == 0) {
				this.lessonTypeView.setText(StringUtils.getStringLanguagesToFlags());
				this.isGroupBy = true;
				this.state = STATE_LAN_FLAG;
			} else if (selIndMenu1 == 3 && selIndMenu2 == 1) {
				this.lessonTypeView.setText(StringUtils.getStringLanguagesToCountries());
				this.isGroupBy = true;
				this.state = STATE_LAN_COUNTRY;
			} else if (selIndMenu1 == 3 && selIndMenu2 == 2) {
				this.lessonTypeView.setText(StringUtils.getStringLanguagesToCapitals());
				this.isGroupBy = true;
				this.state = STATE_LAN_CAPITAL;
			} else if (selIndMenu1 == 3 && selIndMenu2 == 4) {
				this.lessonTypeView.setText(StringUtils.getStringLanguagesToText());
				this.isGroupBy = true;
				this.state = STATE_LAN_TEXT;
			}

			this.ids = new int[4];

			// When menu1 is not 0 the options are text, so their views are widened to full width.
			if (selIndMenu1 != 0) {
				this.option1.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
				this.option2.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
				this.option3.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
				this.option4.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
			}

			// The text view and the image view of the same slot report the same index 0..3, so
			// whichever one is visible in a mode reaches optionClicked the same way.
			this.option1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					optionClicked(0, v);
				}
			});

			this.option2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					optionClicked(1, v);
				}
			});

			this.option3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					optionClicked(2, v);
				}
			});

			this.option4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					optionClicked(3, v);
				}
			});

			this.iv1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					optionClicked(0, v);
				}
			});

			this.iv2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					optionClicked(1, v);
				}
			});

			this.iv3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					optionClicked(2, v);
				}
			});

			this.iv4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					optionClicked(3, v);
				}
			});

			this.count = 0;
			this.errorCount = 0;
			this.successCount = 0;
			// Taps stay blocked from here until the first showData clears isBusy.
			this.isBusy = true;

			new AsyncTask<String, String, String>() {

				@Override
				protected void onPreExecute() {
					try {
						// Child 0 of the main animator is shown while loading; onPostExecute
						// switches to child 1.
						mainViewAnimator.setDisplayedChild(0);
					} catch (Exception e) {

						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... args) {
					try {
						if (LanguageQuizViewController.this.isGroupBy) {
							LanguageQuizViewController.this.lanCodes = getActivity().getDatabaseAccessor().getLanKey();
						}

						// In STATE_LAN_TEXT only the current row's column 6 is filled here, looked
						// up by column 2. Later rows get their text in processNext when they are
						// reached.
						if (LanguageQuizViewController.this.state == STATE_LAN_TEXT) {
							LanguageQuizViewController.this.testData = getActivity().getDatabaseAccessor().getLanguageQuizDataWithSentence(
									CONTINENTS[LanguageQuizViewController.this.selectedIndex]);
							LanguageQuizViewController.this.testData.get(LanguageQuizViewController.this.count)[6] = getActivity().getDatabaseAccessor()
									.getTextOfLanguage(LanguageQuizViewController.this.testData.get(LanguageQuizViewController.this.count)[2]);
						} else {
							LanguageQuizViewController.this.testData = getActivity().getDatabaseAccessor().getLanguageQuizData(
									CONTINENTS[LanguageQuizViewController.this.selectedIndex]);
						}
						// Wrong answers are fetched using the current row's columns 0 and 2, the
						// group flag and the continent. A failure here is only printed, and
						// showData then runs on whatever was loaded.
						LanguageQuizViewController.this.inCorrectData = getActivity().getDatabaseAccessor().getLanguageQuizTestData(
								LanguageQuizViewController.this.isGroupBy, LanguageQuizViewController.this.testData.get(LanguageQuizViewController.this.count)[0],
								LanguageQuizViewController.this.testData.get(LanguageQuizViewController.this.count)[2],
								CONTINENTS[LanguageQuizViewController.this.selectedIndex]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						// Runs on the UI thread after loading, so showData can update the views.
						showData();
						mainViewAnimator.setDisplayedChild(1);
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
	public void onDestroy() {
		try {
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Looks up a raw resource named "f" plus the given value in the activity's package;
	 * getIdentifier returns 0 when no such resource exists.
	 */
	private int getResourceID(final String nmg) {
		return getActivity().getResources().getIdentifier("f" + nmg, "raw", getActivity().getClass().getPackage().getName());
	}

	/**
	 * Decodes the resource into a bitmap and returns null if decoding throws.
	 */
	private Bitmap getBitmapFromResourceID(final int resourceID) {
		Bitmap ret = null;
		try {
			ret = BitmapFactory.decodeResource(getActivity().getResources(), resourceID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Shows the details of the option at the tapped position. getCurrentData rebuilds the same
	 * order that showData used, because correctIndex does not change until the next showData, so
	 * index maps to the row the user saw.
	 */
	private void fillBottomFields(int index) throws Exception {
		List<String[]> data = getCurrentData();
		this.bottomFlagView.setImageBitmap(getBitmapFromResourceID(getResourceID(data.get(index)[0])));
		this.bottomCountryView.setText(data.get(index)[1]);
		this.bottomCapitalView.setText(data.get(index)[4]);
		String langs = data.get(index)[5];
		// Uses language column 5, with the result of Utils.getLanguages on column 3 appended after
		// a space when that result is not null.
		String otherLanguages = Utils.getLanguages(data.get(index)[3], this.lanCodes);
		if (otherLanguages != null) {
			langs += " " + otherLanguages;
		}
		this.bottomLanguageView.setText(langs);

		// Tints the panel with low-alpha ARGB colours: green for the right row, red otherwise.
		if (index == this.correctIndex) {
			bottomContainer.setBackgroundColor(0x33007F00);
		} else {
			bottomContainer.setBackgroundColor(0x337F0000);
		}
	}

	/**
	 * Resets the panel that fillBottomFields filled, including its tint.
	 */
	private void clearBottomFields() throws Exception {
		this.bottomFlagView.setImageBitmap(null);
		this.bottomCountryView.setText("");
		this.bottomCapitalView.setText("");
		this.bottomLanguageView.setText("");
		bottomContainer.setBackgroundColor(0);
	}

	/**
	 * Scores one tap at slot 0..3 and hands off to processNext. isBusy is set first, so further
	 * taps are ignored until processNext or showData clears it.
	 */
	private void optionClicked(final int index, View view) {
		try {
			if (!isBusy) {
				isBusy = true;
				if (this.correctIndex == index) {
					successCount++;
					successCountVirew.setText(Integer.toString(successCount));

					// Text modes mark the tapped view itself. Image modes instead tint the layout
					// around the slot, in processNext.
					if (LanguageQuizViewController.this.state != STATE_FLAG_COUNTRY && LanguageQuizViewController.this.state != STATE_FLAG_CAPITAL
							&& LanguageQuizViewController.this.state != STATE_FLAG_LAN) {
						view.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_success);
					}
				} else {
					errorCount++;
					errorCountVirew.setText(Integer.toString(errorCount));

					if (LanguageQuizViewController.this.state != STATE_FLAG_COUNTRY && LanguageQuizViewController.this.state != STATE_FLAG_CAPITAL
							&& LanguageQuizViewController.this.state != STATE_FLAG_LAN) {
						view.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_error);
					}
				}
				// Passes the same comparison that chose the branch above.
				processNext(this.correctIndex == index ? true : false, index, view);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Before the background work, this fills the detail panel and tints the tapped slot on the UI
	 * thread. In the background it advances count and fetches the next question's wrong answers
	 * when the answer is right and not last. Afterwards it clears the feedback and either shows
	 * the next question, keeps the same question for a retry, or ends the quiz.
	 */
	private void processNext(final boolean isCorrect, final int index, final View view) {
		new AsyncTask<String, String, String>() {

			// True only when the answer was right, another question remains and its data has been
			// fetched.
			private boolean showNextData;

			@Override
			protected void onPreExecute() {
				try {
					fillBottomFields(index);

					// Image modes tint the layout around the tapped slot with a stronger alpha
					// than the panel: green when right, red when wrong.
					if (LanguageQuizViewController.this.state == STATE_FLAG_COUNTRY || LanguageQuizViewController.this.state == STATE_FLAG_CAPITAL
							|| LanguageQuizViewController.this.state == STATE_FLAG_LAN) {
						if (isCorrect) {
							switch (index) {
							case 0:
								rl1.setBackgroundColor(0x7F007F00);
								break;
							case 1:
								rl2.setBackgroundColor(0x7F007F00);
								break;
							case 2:
								rl3.setBackgroundColor(0x7F007F00);
								break;
							case 3:
								rl4.setBackgroundColor(0x7F007F00);
								break;
							default:
								break;
							}
						} else {
							switch (index) {
							case 0:
								rl1.setBackgroundColor(0x7F7F0000);
								break;
							case 1:
								rl2.setBackgroundColor(0x7F7F0000);
								break;
							case 2:
								rl3.setBackgroundColor(0x7F7F0000);
								break;
							case 3:
								rl4.setBackgroundColor(0x7F7F0000);
								break;
							default:
								break;
							}
						}
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... args) {
				try {
					long time = System.currentTimeMillis();

					// With 10 rows, a right answer at count 8 advances to 9 and loads that row,
					// while a right answer at count 9 leaves showNextData false, which ends the
					// quiz. A wrong answer never advances count.
					if (isCorrect && count < testData.size() - 1) {
						count++;
						showNextData = true;

						// The new question's wrong answers are fetched off the UI thread, before
						// showData reads them.
						inCorrectData = getActivity().getDatabaseAccessor().getLanguageQuizTestData(isGroupBy, testData.get(count)[0],
								testData.get(count)[2], CONTINENTS[selectedIndex]);

						if (LanguageQuizViewController.this.state == STATE_LAN_TEXT) {
							LanguageQuizViewController.this.testData.get(LanguageQuizViewController.this.count)[6] = getActivity().getDatabaseAccessor()
									.getTextOfLanguage(LanguageQuizViewController.this.testData.get(LanguageQuizViewController.this.count)[2]);
						}

					} else {
						showNextData = false;
					}

					// keep the feedback visible for a minimum time: longer after a correct answer
					if (isCorrect) {
						// If the fetch above took 400 ms after a right answer, time becomes 3000
						// minus 400 and the thread sleeps 2600 ms. A fetch longer than the minimum
						// makes time negative, so there is no sleep.
						time = 3000 + time - System.currentTimeMillis();
					} else {
						time = 1000 + time - System.currentTimeMillis();
					}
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
					clearBottomFields();

					if (LanguageQuizViewController.this.state == STATE_FLAG_COUNTRY || LanguageQuizViewController.this.state == STATE_FLAG_CAPITAL
							|| LanguageQuizViewController.this.state == STATE_FLAG_LAN) {
						// Clears the slot tints set in onPreExecute.
						rl1.setBackgroundColor(0);
						rl2.setBackgroundColor(0);
						rl3.setBackgroundColor(0);
						rl4.setBackgroundColor(0);
					}

					if (isCorrect) {
						// showData draws a new correctIndex, fills the next question and clears
						// isBusy.
						if (showNextData) {
							showData();
						} else {

							// The last question was answered correctly, so a name dialog appears.
							// isBusy stays set, so no option can be tapped while the dialog is
							// open.
							DialogUtils.popForName(getActivity(), new OnNameInputButtonClickListener() {

								@Override
								public void onClick(Dialog dialog, String text) {

									// A null or empty name keeps the dialog open and shows a
									// toast. A non-empty name saves the score, closes this screen
									// and selects tab index 2.
									if (text != null && text.length() > 0) {
										dialog.dismiss();
										saveData(text);
										finish();
										getActivity().setCurrentTabIndex(2);
									} else {
										DialogUtils.showToast(getActivity(), getString(R.string.please_enter_your_name), Toast.LENGTH_SHORT);
									}
								}
							}, new OnNameInputButtonClickListener() {

								@Override
								public void onClick(Dialog dialog, String text) {
									// This listener closes the screen without saving a score.
									dialog.dismiss();
									finish();
								}
							});

						}
					} else {
						// After a wrong answer in a text mode the tapped view gets its normal
						// background back. The question, its option order and correctIndex stay
						// the same, so the user can try again.
						if (LanguageQuizViewController.this.state == STATE_COUNTRY_FLAG || LanguageQuizViewController.this.state == STATE_COUNTRY_CAPITAL
								|| LanguageQuizViewController.this.state == STATE_COUNTRY_LAN || LanguageQuizViewController.this.state == STATE_CAPITAL_FLAG
								|| LanguageQuizViewController.this.state == STATE_CAPITAL_COUNTRY || LanguageQuizViewController.this.state == STATE_CAPITAL_LAN
								|| LanguageQuizViewController.this.state == STATE_LAN_FLAG || LanguageQuizViewController.this.state == STATE_LAN_COUNTRY
								|| LanguageQuizViewController.this.state == STATE_LAN_CAPITAL || LanguageQuizViewController.this.state == STATE_LAN_TEXT) {
							view.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
						}

						// Only the wrong-answer path clears isBusy here; after a right answer it
						// is cleared by showData or not at all while the dialog is shown.
						isBusy = false;
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}.execute();
	}

	private List<String[]> getCurrentData() {

		// three wrong answers with the correct one inserted at correctIndex
		List<String[]> ret = new ArrayList<String[]>();
		ret.add(this.inCorrectData.get(0));
		ret.add(this.inCorrectData.get(1));
		ret.add(this.inCorrectData.get(2));
		// Inserting at correctIndex shifts later entries right: with correctIndex 1 the order is
		// wrong0, correct, wrong1, wrong2, and with correctIndex 3 the correct row is appended at
		// the end.
		ret.add(this.correctIndex, this.testData.get(this.count));

		return ret;
	}

	/**
	 * Draws the current question. It picks a new correctIndex, fills the prompt and options for
	 * the mode, flips each slot's ViewFlipper to its image or text child, and clears isBusy.
	 */
	private void showData() {
		try {
			// Math.random returns a value in [0, 1), so this yields 0..3; for example, 0.62 gives
			// 2.48, which casts to 2.
			this.correctIndex = (int) (4 * Math.random());
			List<String[]> data = getCurrentData();

			// Shows progress as a one-based position over the total; for example, count 0 with 20
			// rows shows 1/20.
			titleTextView.setText((this.count + 1) + "/" + this.testData.size());

			if (LanguageQuizViewController.this.state == STATE_FLAG_COUNTRY || LanguageQuizViewController.this.state == STATE_FLAG_CAPITAL
					|| LanguageQuizViewController.this.state == STATE_FLAG_LAN) {
				// In image modes each slot shows the flag resource named by its row's column 0,
				// and the prompt shows column 1, 4 or 5 of the correct row.
				this.ids[0] = getResourceID(data.get(0)[0]);
				this.ids[1] = getResourceID(data.get(1)[0]);
				this.ids[2] = getResourceID(data.get(2)[0]);
				this.ids[3] = getResourceID(data.get(3)[0]);

				iv1.setImageResource(ids[0]);
				iv2.setImageResource(ids[1]);
				iv3.setImageResource(ids[2]);
				iv4.setImageResource(ids[3]);

				if (LanguageQuizViewController.this.state == STATE_FLAG_COUNTRY) {
					this.topTextView.setText(data.get(this.correctIndex)[1]);
				} else if (LanguageQuizViewController.this.state == STATE_FLAG_CAPITAL) {
					this.topTextView.setText(data.get(this.correctIndex)[4]);
				} else {
					this.topTextView.setText(data.get(this.correctIndex)[5]);
				}

				// Child 1 of each slot flipper holds the image used in these modes; the text modes
				// show child 0.
				vf1.setDisplayedChild(1);
				vf2.setDisplayedChild(1);
				vf3.setDisplayedChild(1);
				vf4.setDisplayedChild(1);

				this.isBusy = false;

			} else if (LanguageQuizViewController.this.state == STATE_COUNTRY_FLAG || LanguageQuizViewController.this.state == STATE_COUNTRY_CAPITAL
					|| LanguageQuizViewController.this.state == STATE_COUNTRY_LAN) {
				// Resets the backgrounds because a previous tap may have left a success or error
				// drawable on one of the options.
				this.option1.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				this.option2.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				this.option3.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				this.option4.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				this.option1.setText(data.get(0)[1]);
				this.option2.setText(data.get(1)[1]);
				this.option3.setText(data.get(2)[1]);
				this.option4.setText(data.get(3)[1]);

				if (LanguageQuizViewController.this.state == STATE_COUNTRY_FLAG) {
					// When the prompt is a flag in a text mode, the resource is set as the prompt
					// view's background rather than as its text.
					this.topTextView.setBackgroundResource(getResourceID(data.get(this.correctIndex)[0]));
				} else if (LanguageQuizViewController.this.state == STATE_COUNTRY_CAPITAL) {
					this.topTextView.setText(data.get(this.correctIndex)[4]);
				} else {
					this.topTextView.setText(data.get(this.correctIndex)[5]);
				}

				vf1.setDisplayedChild(0);
				vf2.setDisplayedChild(0);
				vf3.setDisplayedChild(0);
				vf4.setDisplayedChild(0);

				this.isBusy = false;
			} else if (LanguageQuizViewController.this.state == STATE_CAPITAL_FLAG || LanguageQuizViewController.this.state == STATE_CAPITAL_COUNTRY
					|| LanguageQuizViewController.this.state == STATE_CAPITAL_LAN) {
				this.option1.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				this.option2.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				this.option3.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				this.option4.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				this.option1.setText(data.get(0)[4]);
				this.option2.setText(data.get(1)[4]);
				this.option3.setText(data.get(2)[4]);
				this.option4.setText(data.get(3)[4]);

				if (LanguageQuizViewController.this.state == STATE_CAPITAL_FLAG) {
					this.topTextView.setBackgroundResource(getResourceID(data.get(this.correctIndex)[0]));
				} else if (LanguageQuizViewController.this.state == STATE_CAPITAL_COUNTRY) {
					this.topTextView.setText(data.get(this.correctIndex)[1]);
				} else {
					this.topTextView.setText(data.get(this.correctIndex)[5]);
				}

				vf1.setDisplayedChild(0);
				vf2.setDisplayedChild(0);
				vf3.setDisplayedChild(0);
				vf4.setDisplayedChild(0);

				this.isBusy = false;
			} else if (LanguageQuizViewController.this.state == STATE_LAN_FLAG || LanguageQuizViewController.this.state == STATE_LAN_COUNTRY
					|| LanguageQuizViewController.this.state == STATE_LAN_CAPITAL || LanguageQuizViewController.this.state == STATE_LAN_TEXT) {
				this.option1.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				this.option2.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				this.option3.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				this.option4.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				this.option1.setText(data.get(0)[5]);
				this.option2.setText(data.get(1)[5]);
				this.option3.setText(data.get(2)[5]);
				this.option4.setText(data.get(3)[5]);

				if (LanguageQuizViewController.this.state == STATE_LAN_FLAG) {
					this.topTextView.setBackgroundResource(getResourceID(data.get(this.correctIndex)[0]));
				} else if (LanguageQuizViewController.this.state == STATE_LAN_COUNTRY) {
					this.topTextView.setText(data.get(this.correctIndex)[1]);
				} else if (LanguageQuizViewController.this.state == STATE_LAN_CAPITAL) {
					this.topTextView.setText(data.get(this.correctIndex)[4]);
				} else {
					// The typeface comes from column 2 of the current row, which is the same row
					// as the correct option; the prompt then shows that row's column 6 text
					// fetched during loading.
					this.topTextView.setTypeface(Utils.getTypeface(getActivity(), this.testData.get(this.count)[2]));
					this.topTextView.setText(data.get(this.correctIndex)[6]);
				}

				vf1.setDisplayedChild(0);
				vf2.setDisplayedChild(0);
				vf3.setDisplayedChild(0);
				vf4.setDisplayedChild(0);

				this.isBusy = false;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Stores the score as a whole percentage, together with the name, the learning-language code
	 * and LESSON_INDEX from the extras, then records the time of the change under
	 * SCORE_DATA_CHANGED_TIME.
	 */
	private void saveData(final String text) {
		// Integer division runs before Math.round, so the percentage is truncated: 2 right and 1
		// wrong gives 200 / 3 = 66, stored as "66 %". The sum is never zero here, because this
		// runs only after a right answer.
		this.getActivity().getDatabaseAccessor()
				.saveScore(text, Integer.toString(Math.round(this.successCount * 100 / (this.successCount + this.errorCount))) + " %",
						Utils.getLearingLanguageCode(), Integer.toString(this.args.getInt("LESSON_INDEX", 0)));
		Utils.putValue("SCORE_DATA_CHANGED_TIME", System.currentTimeMillis());
	}
}
