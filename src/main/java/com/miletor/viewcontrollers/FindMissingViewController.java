/*
 * Runs a memory game in which the player studies a grid of up to four word pictures, one picture
 * is then covered, and the player picks the missing word from a list of options. Each round flows
 * from showImages (copy the prefetched words and hide one) through updateUI and showCounting (a
 * countdown of gameTime seconds), then into exam mode, where testClicked scores the tap, shows the
 * answer and starts the next round. loadImages fetches the next round's words on a background
 * thread into nextItems and nextTestItems, and showImages copies them into items and testItems, so
 * one round is always being prefetched while another is played. The mode field is the shared state
 * that gates clicks and tells updateUI what to draw. After NUMBER_OF_GAME answers the player is
 * asked for a name and the percentage score is saved.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DialogUtils.OnNameInputButtonClickListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.ImageUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class FindMissingViewController extends AbstractViewController {
	/**
	 * Two zero-padded counts separated by one space, for example 3 right and 7 wrong gives "03
	 * 07"; showScore colours characters 0-2 and 3-5, so both counts must stay two digits.
	 */
	private static final String SCORE_FORMAT = "%02d %02d";
	/**
	 * Phase values for the mode field: the player studies the grid, then answers, then sees the
	 * result for a few seconds.
	 */
	private static final int MODE_MEMOROZING = 0;
	private static final int MODE_EXAM = 1;
	private static final int MODE_VIEW_RESULT = 2;
	/**
	 * Number of answered questions after which the game ends and asks for a name to save the
	 * score.
	 */
	private static final int NUMBER_OF_GAME = 10;
	/**
	 * One word row from the database: columns 0 to 3 of each row map in order to id, image file
	 * name, learning-language label and native-language label.
	 */
	class ListItem{
		public ListItem(String wordId, String imageFileName, String targetLable, String nativeLable) {
			this.wordId = wordId;
			this.imageFileName = imageFileName;
			this.targetLable = targetLable;
			this.nativeLable = nativeLable;
		}
		String wordId;
		String imageFileName;
		String targetLable;
		String nativeLable;
	}
	/**
	 * Prefetched grid words for the next round, filled by loadImages in the background and copied
	 * into items by showImages.
	 */
	private Vector<ListItem> nextItems = new Vector<FindMissingViewController.ListItem>();
	private Vector<ListItem> items = new Vector<FindMissingViewController.ListItem>();
	
	/**
	 * Prefetched distractor words for the next round; showImages later adds the hidden grid word
	 * among them to form the option list.
	 */
	private Vector<ListItem> nextTestItems = new Vector<FindMissingViewController.ListItem>();
	private Vector<ListItem> testItems = new Vector<FindMissingViewController.ListItem>();
	
	/**
	 * Pixel size used when resizing every picture, including the question-mark bitmap.
	 */
	private int imageSize;
	/**
	 * Question-mark picture that replaces the hidden grid image during exam mode.
	 */
	private Bitmap bitmap;
	private View rootView;
	private ViewAnimator mainViewAnimator;
	private Button settingButton;
	private TextView counterView, scoreView;
	private View ivContainer1 , ivContainer2, ivContainer3, ivContainer4;
	private ImageView  imageView1, imageView2, imageView3, imageView4;
	private TextView tvLabelView, tvRef;
	private ProgressBar	progressBar;
	private View optionView1, optionView2, optionView3, optionView4;
	private TextView   tvNative1, tvNative2, tvNative3, tvNative4;
	private TextView   tvLearning1, tvLearning2, tvLearning3, tvLearning4;
	
	private int numberOfImages;
	private int numberOfOptions;
	private int gameTime;
	private int languageOption;
	/**
	 * Grid slot (0 to 3) whose image is covered and whose word is the right answer.
	 */
	private int gridImageIndex;
	
	private int mode;
	/**
	 * Option slot (0 to 3) at which the hidden word was placed in testItems; a tap is correct only
	 * when its index equals this.
	 */
	private int listCorrectIndex;
	private int testCount;
	private int successCount;
	private int errorCount;
	/**
	 * Option slot the player tapped, kept so updateUI can mark it red when it differs from
	 * listCorrectIndex.
	 */
	private int clickedIndex;
	private TextView progressTextView;
	private Bundle args;
	private Typeface nativeTypeFace, targetTypeFace;
	private float textSize3, textSize4, textSizeButtonDefault;
	private float sizeNative, sizeLearning;
	/**
	 * Builds the screen once: reads text sizes and font factors from the activity, looks up all
	 * views, wires the four option taps to testClicked with slots 0 to 3, applies sizes and
	 * typefaces, loads the settings and starts the first round with a fresh score.
	 */
	public FindMissingViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_find_missing);
		try {
			// The game runs in portrait only; onDestroy gives orientation control back to the
			// user.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			imageSize = getResources().getDimensionPixelSize(R.dimen.find_missing_image_size);
			bitmap = ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.question), imageSize, imageSize);
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			textSizeButtonDefault = getActivity().getTextSizeButtonDefault();
			float f = getActivity().getOtherTextFontSizeFactor();
			float f2 = getActivity().getNativeLangFontSizeFactor();
			float f3 = getActivity().getLearningLangFontSizeFactor();
			// Option labels are sized from textSize3 scaled by each language's own factor, for
			// example factor 1.2 on 30 px gives 36 px.
			sizeNative = f2 * textSize3;
			sizeLearning = f3 * textSize3;
			
			this.args = args;
			rootView = getView();
			mainViewAnimator = (ViewAnimator) rootView.findViewById(R.id.main_view_flipper);
			nativeTypeFace = Utils.getTypeface(getActivity(), Utils.getUserNativeLanguageCode());
			targetTypeFace = Utils.getTypeface(getActivity(), Utils.getLearingLanguageCode());
			settingButton = (Button) rootView.findViewById(R.id.button_settings);
			counterView	= (TextView) rootView.findViewById(R.id.counter_view);
			scoreView	= (TextView) rootView.findViewById(R.id.score_view);
			ivContainer1 = 		    rootView.findViewById(R.id.iv_container_1);
			ivContainer2 = 		    rootView.findViewById(R.id.iv_container_2);
			ivContainer3 = 		    rootView.findViewById(R.id.iv_container_3);
			ivContainer4 = 		    rootView.findViewById(R.id.iv_container_4);
			imageView1	= (ImageView) rootView.findViewById(R.id.iv_1);
			imageView2	= (ImageView) rootView.findViewById(R.id.iv_2);
			imageView3	= (ImageView) rootView.findViewById(R.id.iv_3);
			imageView4	= (ImageView) rootView.findViewById(R.id.iv_4);
			tvLabelView	= (TextView) rootView.findViewById(R.id.label_view);
			tvRef		= (TextView) rootView.findViewById(R.id.tv_ref);
			progressBar	= (ProgressBar) rootView.findViewById(R.id.progress_bar);
			optionView1 = rootView.findViewById(R.id.clickable_view_1); 
			optionView2 = rootView.findViewById(R.id.clickable_view_2); 
			optionView3 = rootView.findViewById(R.id.clickable_view_3); 
			optionView4 = rootView.findViewById(R.id.clickable_view_4); 
			
			tvNative1 = (TextView) rootView.findViewById(R.id.tv_native_1);
			tvNative2 = (TextView) rootView.findViewById(R.id.tv_native_2);
			tvNative3 = (TextView) rootView.findViewById(R.id.tv_native_3);
			tvNative4 = (TextView) rootView.findViewById(R.id.tv_native_4);
			
			tvLearning1 = (TextView) rootView.findViewById(R.id.tv_learning_1);
			tvLearning2 = (TextView) rootView.findViewById(R.id.tv_learning_2);
			tvLearning3 = (TextView) rootView.findViewById(R.id.tv_learning_3);
			tvLearning4 = (TextView) rootView.findViewById(R.id.tv_learning_4);
			
			optionView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					testClicked(0);
				}
			});
			
			optionView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					testClicked(1);
				}
			});
			
			optionView3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					testClicked(2);
				}
			});
			
			optionView4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					testClicked(3);
				}
			});
			
			progressTextView  = (TextView) rootView.findViewById(R.id.progress_text_view);
			// All other text uses the shared factor f; onSharedPreferenceChanged repeats these
			// same calculations when a factor changes.
			progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * f);
			counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * f);
			scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * f);
			tvLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * f);
			tvRef.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * f);
			
			tvNative1.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
			tvNative2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
			tvNative3.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
			tvNative4.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
			tvNative1.setTypeface(nativeTypeFace);
			tvNative2.setTypeface(nativeTypeFace);
			tvNative3.setTypeface(nativeTypeFace);
			tvNative4.setTypeface(nativeTypeFace);
			tvLearning1.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
			tvLearning2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
			tvLearning3.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
			tvLearning4.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
			tvLearning1.setTypeface(targetTypeFace);
			tvLearning2.setTypeface(targetTypeFace);
			tvLearning3.setTypeface(targetTypeFace);
			tvLearning4.setTypeface(targetTypeFace);
			settingButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeButtonDefault * f);
			
			loadSettings();
			settingButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Settings screen is pushed on top; its changes come back through
					// onSharedPreferenceChanged.
					pushViewController(new FindMissingSettingsViewController(getTabRootManager()));
				}
			});
			mode = MODE_MEMOROZING;
			counterView.setVisibility(View.INVISIBLE);
			testCount = 0;
			successCount = 0;
			errorCount = 0;
			showScore();
			// true makes loadImages show the first child of the animator while loading and switch
			// to the game child after the first round is shown.
			loadImages(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		try {
			// Undoes the screen setup from the constructor: the tab bar is shown again and
			// orientation is released.
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	private void loadSettings() {
		try {
			// Defaults used when nothing is stored: 2 images, 3 options, 5 seconds and language
			// option 2 (both labels).
			numberOfImages = getSharedPreferences().getInt("NUMBER_OF_IMAGES_KEY", 2);
			// The layout has exactly four image views, so a larger stored value is capped at 4.
			numberOfImages = Math.min(4, numberOfImages);
			numberOfOptions = getSharedPreferences().getInt("NUMBER_OF_OPTIONS_KEY", 3);
			gameTime = getSharedPreferences().getInt("NUMBER_OF_SECS_KEY", 5);
			languageOption = getSharedPreferences().getInt("KEY_FIND_MISSING_LANGUAGES", 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restarts the game from scratch after the settings screen signals a change: rereads settings,
	 * zeroes the counters and fetches a new first round.
	 */
	private void reload()
	{
		try {
			loadSettings();
			mode = MODE_MEMOROZING;
			counterView.setVisibility(View.INVISIBLE);
			testCount = 0;
			successCount = 0;
			errorCount = 0;
			showScore();
			updateUI();
			loadImages(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles a tap on option slot index; taps outside exam mode or on a slot without a word are
	 * ignored.
	 */
	private void testClicked(final int index)
	{
		try {
			if(mode==MODE_EXAM && index < testItems.size())
			{
				// onPreExecute runs on the UI thread before anything else, so switching mode to
				// MODE_VIEW_RESULT there blocks a second tap on any option while the result is
				// shown.
				new AsyncTask<String, String, String>() {
					private boolean success;
					@Override
					protected void onPreExecute() {
						try {
							clickedIndex = index;
							mode=MODE_VIEW_RESULT;
							// The answer is right only if the tapped slot is the slot where
							// showImages inserted the hidden word.
							success = listCorrectIndex == index;
							updateUI();
							
							if(success)
								successCount++;		
							else
								errorCount++;
							
							testCount++;
							showScore();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					protected String doInBackground(String... arg0) {
						try {
							// A wrong answer keeps the result on screen twice as long (4 s against
							// 2 s) so the correct option can be seen.
							int delay = success ? 2000 : 4000;
							Thread.sleep(delay);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
					@Override
					protected void onPostExecute(String result) {
						try {
							// testCount is incremented once per answer in onPreExecute, so this
							// ends the game on the tenth answer.
							if(testCount>=NUMBER_OF_GAME)
							{
								DialogUtils.popForName(getActivity(), 
									new OnNameInputButtonClickListener() {
										@Override
										public void onClick(Dialog dialog, String name) {
											// An empty name keeps the dialog open with a prompt; a
											// given name saves the score, closes this screen and
											// switches to tab 2.
											if(name!=null&&name.length()>0)
											{
												dialog.dismiss();
												saveData(name);
												finish();
												getActivity().setCurrentTabIndex(2);
											}
											else {
												DialogUtils.showToast(getActivity(), getString(R.string.please_enter_your_name), Toast.LENGTH_SHORT);
											}
										}
									}, 
									new OnNameInputButtonClickListener() {
										@Override
										public void onClick(Dialog dialog, String name) {
											// Second button leaves the game without saving.
											dialog.dismiss();
											finish();
										}
									});
							}
							else{
								// Otherwise the next round starts from the words loadImages
								// already prefetched.
								resetView();
								showImages();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showScore() {
		try {
			// Locale.ENGLISH keeps the counts in ASCII digits so the fixed span offsets below
			// match the text.
			String scrText = String.format(Locale.ENGLISH, SCORE_FORMAT, successCount, errorCount);
			Spannable sb = new SpannableString(scrText);
			sb.setSpan(new TextAppearanceSpan(getActivity(),R.style.text_view_span_green), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new TextAppearanceSpan(getActivity(),R.style.text_view_span_red), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			scoreView.setText(sb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches numberOfImages + numberOfOptions - 1 random words in the background; the first
	 * numberOfImages become the next grid and the rest the next distractors. Example: 2 images and
	 * 3 options request 4 words, giving 2 grid words and 2 distractors.
	 */
	private void loadImages(final boolean isFirstTime) {
		try {
			new AsyncTask<String, String, String>(){
				
				@Override
				protected void onPreExecute() {
					try {
						if(isFirstTime)
							mainViewAnimator.setDisplayedChild(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				protected String doInBackground(String... params) {
					try {	
						// Reads the counts at the moment it runs, so a count changed in settings
						// takes effect from the next fetch.
						List<String[]> data = getActivity().getDatabaseAccessor().getGameRandomWords(Utils.getLearingLanguageCode(), Utils.getUserNativeLanguageCode(),
								numberOfImages + numberOfOptions - 1);
						// Both next lists are cleared and refilled here while showImages reads
						// them on the UI thread; showImages copies them before starting another
						// fetch.
						nextItems.clear();
						nextTestItems.clear();
						for(int i=0; i<numberOfImages; i++)
						{
							ListItem item = new ListItem(data.get(i)[0], data.get(i)[1], data.get(i)[2], data.get(i)[3]);
							nextItems.add(item);
						}
						
						// Runs to data.size() rather than to the requested count, so the
						// distractor list is shorter if the database returns fewer words.
						for(int i=numberOfImages; i<data.size(); i++)
						{
							ListItem item = new ListItem(data.get(i)[0], data.get(i)[1], data.get(i)[2], data.get(i)[3]);
							nextTestItems.add(item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(String result) {
					try {
						// A later fetch only refreshes the next lists; the first one must also
						// start play, since no round exists yet.
						if(isFirstTime)
						{
							showImages();
							mainViewAnimator.setDisplayedChild(1);
						}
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
	 * Starts a round: copies the prefetched lists into the live ones, chooses the hidden image and
	 * answer slot, draws the memorize view, starts the countdown and prefetches the following
	 * round.
	 */
	private void showImages() {
		try {
			
			items.clear();
			for(int i=0; i<nextItems.size(); i++)
				items.add(nextItems.get(i));
			
			testItems.clear();
			for(int i=0; i<nextTestItems.size(); i++)
				testItems.add(nextTestItems.get(i));
			
			// pick the image to hide and put its word at a random option position
			gridImageIndex = (int)(nextItems.size() * Math.random());
			// The answer slot is random in 0 to numberOfOptions - 1; with 3 options and 2
			// distractors, slot 2 appends the word last while slot 0 or 1 inserts it and shifts
			// later distractors down.
			listCorrectIndex = (int)(numberOfOptions * Math.random());
			if(listCorrectIndex == numberOfOptions-1)
				testItems.add(items.get(gridImageIndex));
			else
				testItems.insertElementAt(items.get(gridImageIndex), listCorrectIndex);
			mode = MODE_MEMOROZING;
			updateUI();
			showCounting();
			// Prefetch for the next round starts now, while the player is memorizing, so its words
			// are ready when this round ends.
			loadImages(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws the screen for the current mode: memorize shows all images and blank options, exam
	 * covers one image and fills the option labels, result colours the right and wrong options and
	 * reveals the hidden image.
	 */
	private void updateUI() {
		try {
			if(mode == MODE_MEMOROZING)
			{
				// Removes the green border the result view may have put on a grid cell.
				ivContainer1.setBackgroundResource(R.drawable.bordered_background_transparent);
				ivContainer2.setBackgroundResource(R.drawable.bordered_background_transparent);
				ivContainer3.setBackgroundResource(R.drawable.bordered_background_transparent);
				ivContainer4.setBackgroundResource(R.drawable.bordered_background_transparent);
				tvLabelView.setText(getString(R.string.memorize_the_images));
				tvRef.setText(getString(R.string.memorize_the_images));
				
				if(languageOption == 0) //target
				{
					tvNative1.setVisibility(View.GONE);
					tvNative2.setVisibility(View.GONE);
					tvNative3.setVisibility(View.GONE);
					tvNative4.setVisibility(View.GONE);
					tvLearning1.setVisibility(View.VISIBLE);
					tvLearning2.setVisibility(View.VISIBLE);
					tvLearning3.setVisibility(View.VISIBLE);
					tvLearning4.setVisibility(View.VISIBLE);
					tvLearning1.setMinLines(2);
					tvLearning2.setMinLines(2);
					tvLearning3.setMinLines(2);
					tvLearning4.setMinLines(2);
					tvLearning1.setMaxLines(2);
					tvLearning2.setMaxLines(2);
					tvLearning3.setMaxLines(2);
					tvLearning4.setMaxLines(2);
				}
				else if(languageOption == 1) //native
				{
					tvNative1.setVisibility(View.VISIBLE);
					tvNative2.setVisibility(View.VISIBLE);
					tvNative3.setVisibility(View.VISIBLE);
					tvNative4.setVisibility(View.VISIBLE);
					tvLearning1.setVisibility(View.GONE);
					tvLearning2.setVisibility(View.GONE);
					tvLearning3.setVisibility(View.GONE);
					tvLearning4.setVisibility(View.GONE);
					tvNative1.setMinLines(2);
					tvNative2.setMinLines(2);
					tvNative3.setMinLines(2);
					tvNative4.setMinLines(2);
					tvNative1.setMaxLines(2);
					tvNative2.setMaxLines(2);
					tvNative3.setMaxLines(2);
					tvNative4.setMaxLines(2);
					tvNative1.setTextColor(Color.BLACK);
					tvNative2.setTextColor(Color.BLACK);
					tvNative3.setTextColor(Color.BLACK);
					tvNative4.setTextColor(Color.BLACK);
				}
				else if(languageOption == 2) //both
				{
					tvNative1.setVisibility(View.VISIBLE);
					tvNative2.setVisibility(View.VISIBLE);
					tvNative3.setVisibility(View.VISIBLE);
					tvNative4.setVisibility(View.VISIBLE);
					tvLearning1.setVisibility(View.VISIBLE);
					tvLearning2.setVisibility(View.VISIBLE);
					tvLearning3.setVisibility(View.VISIBLE);
					tvLearning4.setVisibility(View.VISIBLE);
					tvLearning1.setMinLines(1);
					tvLearning2.setMinLines(1);
					tvLearning3.setMinLines(1);
					tvLearning4.setMinLines(1);
					tvLearning1.setMaxLines(1);
					tvLearning2.setMaxLines(1);
					tvLearning3.setMaxLines(1);
					tvLearning4.setMaxLines(1);
					tvNative1.setMinLines(1);
					tvNative2.setMinLines(1);
					tvNative3.setMinLines(1);
					tvNative4.setMinLines(1);
					tvNative1.setMaxLines(1);
					tvNative2.setMaxLines(1);
					tvNative3.setMaxLines(1);
					tvNative4.setMaxLines(1);
					tvNative1.setTextColor(0xFF666666);
					tvNative2.setTextColor(0xFF666666);
					tvNative3.setTextColor(0xFF666666);
					tvNative4.setTextColor(0xFF666666);
				}
				// Each grid picture is decoded from the VOCAB folder under the name "vocab_" plus
				// the item's image file name and resized to imageSize square.
				for(int i=0; i<items.size(); i++)
				{
					Bitmap bm = ImageUtils.getResizeImage(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(getActivity(), 
							"VOCAB", ("vocab_"+items.get(i).imageFileName)).getAbsolutePath()), imageSize, imageSize);
					switch (i) {
					case 0:
						imageView1.setImageBitmap(bm);
						break;
					case 1:
						imageView2.setImageBitmap(bm);
						break;
					case 2:
						imageView3.setImageBitmap(bm);
						break;
					case 3:
						imageView4.setImageBitmap(bm);
						break;
					default:
						break;
					}
				}
				
				// Slots beyond the number of grid words are emptied so pictures from a larger
				// earlier round do not remain.
				for(int i=items.size(); i<4; i++)
				{
					switch (i) {
					case 0:
						imageView1.setImageBitmap(null);
						break;
					case 1:
						imageView2.setImageBitmap(null);
						break;
					case 2:
						imageView3.setImageBitmap(null);
						break;
					case 3:
						imageView4.setImageBitmap(null);
						break;
					default:
						break;
					}
				}
				
				// Options are shown with their default background and no text during memorizing,
				// so the answers stay hidden until exam mode fills them.
				for(int i=0; i<testItems.size(); i++)
				{
					switch (i) {
					case 0:
						optionView1.setBackgroundResource(R.drawable.grid_item_background);
						tvNative1.setText("");
						tvLearning1.setText("");
						optionView1.setVisibility(View.VISIBLE);
						break;
					case 1:
						optionView2.setBackgroundResource(R.drawable.grid_item_background);
						tvNative2.setText("");
						tvLearning2.setText("");
						optionView2.setVisibility(View.VISIBLE);
						break;
					case 2:
						optionView3.setBackgroundResource(R.drawable.grid_item_background);
						tvNative3.setText("");
						tvLearning3.setText("");
						optionView3.setVisibility(View.VISIBLE);
						break;
					case 3:
						optionView4.setBackgroundResource(R.drawable.grid_item_background);
						tvNative4.setText("");
						tvLearning4.setText("");
						optionView4.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
				
				// Option views beyond the size of testItems are hidden, which is why testClicked
				// also checks index against testItems.size().
				for(int i=testItems.size(); i<4; i++)
				{
					switch (i) {
					case 0:
						optionView1.setVisibility(View.GONE);
						break;
					case 1:
						optionView2.setVisibility(View.GONE);
						break;
					case 2:
						optionView3.setVisibility(View.GONE);
						break;
					case 3:
						optionView4.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				}
			}
			else if(mode == MODE_EXAM)
			{
				tvLabelView.setText(getString(R.string.what_is_missing));
				tvRef.setText(getString(R.string.what_is_missing));
				// Only the cell at gridImageIndex gets the question mark; the other pictures stay
				// as drawn in memorize mode.
				switch (gridImageIndex) {
				case 0:
					imageView1.setImageBitmap(bitmap);
					break;
				case 1:
					imageView2.setImageBitmap(bitmap);
					break;
				case 2:
					imageView3.setImageBitmap(bitmap);
					break;
				case 3:
					imageView4.setImageBitmap(bitmap);
					break;
				default:
					break;
				}
				
				// Both labels are always set; which of them the player sees was decided by
				// languageOption in memorize mode.
				for(int i=0; i<testItems.size(); i++)
				{
					ListItem item = testItems.get(i);
					switch (i) {
					case 0:
						tvNative1.setText(item.nativeLable);
						tvLearning1.setText(item.targetLable);
						break;
					case 1:
						tvNative2.setText(item.nativeLable);
						tvLearning2.setText(item.targetLable);
						break;
					case 2:
						tvNative3.setText(item.nativeLable);
						tvLearning3.setText(item.targetLable);
						break;
					case 3:
						tvNative4.setText(item.nativeLable);
						tvLearning4.setText(item.targetLable);
						break;
					default:
						break;
					}
				}
			}
			else if(mode == MODE_VIEW_RESULT)
			{
				tvLabelView.setText("");
				tvRef.setText("");
				// The correct option turns green whatever was tapped; a wrong tap is then painted
				// red on top of its own slot only.
				switch (listCorrectIndex) {
				case 0:
					optionView1.setBackgroundResource(R.drawable.grid_item_background_success);
					break;
				case 1:
					optionView2.setBackgroundResource(R.drawable.grid_item_background_success);
					break;
				case 2:
					optionView3.setBackgroundResource(R.drawable.grid_item_background_success);
					break;
				case 3:
					optionView4.setBackgroundResource(R.drawable.grid_item_background_success);
					break;
				default:
					break;
				}
				
				if(listCorrectIndex!=  clickedIndex)
				{
					switch (clickedIndex) {
					case 0:
						optionView1.setBackgroundResource(R.drawable.grid_item_background_error);
						break;
					case 1:
						optionView2.setBackgroundResource(R.drawable.grid_item_background_error);
						break;
					case 2:
						optionView3.setBackgroundResource(R.drawable.grid_item_background_error);
						break;
					case 3:
						optionView4.setBackgroundResource(R.drawable.grid_item_background_error);
						break;
					default:
						break;
					}
				}
				
				// The hidden picture is decoded again from its file and shown in its cell with a
				// green border, revealing the answer.
				Bitmap bm = ImageUtils.getResizeImage(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(getActivity(), 
						"VOCAB", ("vocab_"+items.get(gridImageIndex).imageFileName)).getAbsolutePath()), imageSize, imageSize);
				switch (gridImageIndex) {
				case 0:
					imageView1.setImageBitmap(bm);
					ivContainer1.setBackgroundResource(R.drawable.bordered_background_green);
					break;
				case 1:
					imageView2.setImageBitmap(bm);
					ivContainer2.setBackgroundResource(R.drawable.bordered_background_green);
					break;
				case 2:
					imageView3.setImageBitmap(bm);
					ivContainer3.setBackgroundResource(R.drawable.bordered_background_green);
					break;
				case 3:
					imageView4.setImageBitmap(bm);
					ivContainer4.setBackgroundResource(R.drawable.bordered_background_green);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empties the live grid list and redraws before showImages loads the next round.
	 */
	private void resetView() {
		try {
			items.clear();
			updateUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts down gameTime seconds for the memorize phase, then switches to exam mode and redraws.
	 * The background loop publishes once per second before sleeping; for gameTime 5 the counter
	 * shows about 5, 4, 3, 2, 1 while the progress bar moves from 0 toward 5.
	 */
	private void showCounting() {
		try {
			new AsyncTask<String, String, String>() {
				private int counter;
				@Override
				protected void onPreExecute() {
					try {
						counterView.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						counter = gameTime;
						// counter equals gameTime here, so the bar starts empty at 0.
						int value = Math.min(gameTime, gameTime-counter);
						progressBar.setMax(gameTime);
						progressBar.setProgress(value);
					} catch (Exception e) {
						Log.i("DREG", "EX=" + Utils.getException(e));
					}
				}
				@Override
				protected void onProgressUpdate(String... values) {
					try {
						// The UI thread reads counter after the background loop has published, so
						// a value already counted down to 0 is not drawn.
						if(counter>0)
						{
							counterView.setText(Integer.toString(counter));
							int value = Math.min(gameTime, gameTime-counter);
							progressBar.setProgress(value);
						}
					} catch (Exception e) {
						Log.i("DREG", "EX=" + Utils.getException(e));
					}
				}
				@Override
				protected String doInBackground(String... arg0) {
					try {
						while(counter>0)
						{
							publishProgress();
							Thread.sleep(1000);
							counter--;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(String result) {
					try {
						progressBar.setVisibility(View.INVISIBLE);
						counterView.setVisibility(View.INVISIBLE);
						// Only after the full countdown may options be tapped, because testClicked
						// accepts taps only in MODE_EXAM.
						mode = MODE_EXAM;
						updateUI();
					} catch (Exception e) {
						Log.i("DREG", "EX=" + Utils.getException(e));
					}
				}
			}.execute();
		} catch (Exception e) {
			Log.i("DREG", "EX=" + Utils.getException(e));
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			// A single setting key only updates its field, which the next background fetch or
			// countdown picks up; the combined changed key restarts the whole game.
			if("NUMBER_OF_IMAGES_KEY".equals(key))
			{
				numberOfImages = getSharedPreferences().getInt("NUMBER_OF_IMAGES_KEY", 2);
			}
			else if("NUMBER_OF_OPTIONS_KEY".equals(key))
			{
				numberOfOptions = getSharedPreferences().getInt("NUMBER_OF_OPTIONS_KEY", 3);
			}
			else if("NUMBER_OF_SECS_KEY".equals(key))
			{
				gameTime = getSharedPreferences().getInt("NUMBER_OF_SECS_KEY", 5);
			}
			else if("PLAY_GAME_SETTING_CHANGED_KEY".equals(key))
			{
				reload();
			}
			else if("KEY_FONT_FACTOR_OTHETRS".equals(key))
			{
				// Font factor changes recompute pixel sizes from the base sizes kept at
				// construction, so repeated changes do not compound.
				float f = getActivity().getOtherTextFontSizeFactor();
				progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * f);
				counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * f);
				scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * f);
				settingButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeButtonDefault * f);
				tvLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * f);
				tvRef.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * f);
			}
			else if("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key))
			{
				float f2 = getActivity().getNativeLangFontSizeFactor();
				sizeNative = f2 * textSize3;
				tvNative1.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				tvNative2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				tvNative3.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				tvNative4.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
			}
			else if("KEY_FONT_FACTOR_LEARNING_LANGUAGE".equals(key))
			{
				float f3 = getActivity().getLearningLangFontSizeFactor();
				sizeLearning = f3 * textSize3;
				tvLearning1.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				tvLearning2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				tvLearning3.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				tvLearning4.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void saveData(String playerName)
	{
		// Percentage uses integer division before rounding, for example 7 right and 3 wrong gives
		// 700 / 10 = 70 and is saved as "70 %"; it is only called after ten answers, so the total
		// is never zero here. The lesson index comes from the construction arguments, defaulting
		// to 0.
		getActivity().getDatabaseAccessor().saveScore(playerName, Integer.toString(Math.round(((successCount*100)/(successCount+errorCount))))+" %",
				Utils.getLearingLanguageCode(), Integer.toString(args.getInt("LESSON_INDEX", 0)));
		// The time stamp lets other screens notice that the stored scores changed.
		Utils.putValue("SCORE_DATA_CHANGED_TIME", System.currentTimeMillis());
	}
}
