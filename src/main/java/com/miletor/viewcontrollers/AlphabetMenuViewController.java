/*
 * Shows numbered letter cards, each with up to three images and a sound, in a paged view that
 * flips to a thumbnail grid, and runs a ten-question sound quiz on a second tab. The constructor
 * wires every view and listener and builds one card per letter. Opening the quiz tab for the first
 * time calls loadData, which draws the questions and the first set of answers and then hands off
 * to showWords. The user plays the target sound with playButtonClicked before tapping one of four
 * answer slots. Each tap calls animate, which scores it and, in a background task, prepares the
 * next question before calling showWords again or showing the final score. The quiz fields are
 * shared across these methods: items, currentIndex, correctData, incorrectData, ids,
 * correctWordIndex, isBusy and isListened.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DialogUtils.OnDialogButtonClickListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.utils.animation.AnimationFactory;
import com.miletor.zh.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.taptwo.android.widget.ViewFlow;
import org.taptwo.android.widget.ViewFlow.ViewSwitchListener;

/**
 * Shows the alphabet cards of the learning language and a picture quiz
 * in which the user picks the letter that matches the played sound.
 */
public class AlphabetMenuViewController extends AbstractViewController {

	/**
	 * The %s takes the learning language code. The formats below add a two-digit letter number and
	 * a suffix, so letter 7 gives names ending "07a.png", "07b.png", "07c.png" and "07.mp3".
	 */
	public static final String ALPHABET_PREFIX = "alphabet_%s";
	public static final String ALPHABET_IMAGE_1_FORMAT = ALPHABET_PREFIX + "%02da.png";
	public static final String ALPHABET_IMAGE_2_FORMAT = ALPHABET_PREFIX + "%02db.png";
	public static final String ALPHABET_IMAGE_3_FORMAT = ALPHABET_PREFIX + "%02dc.png";
	public static final String ALPHABET_MP3_FORMAT = ALPHABET_PREFIX + "%02d.mp3";
	/**
	 * Mode 0 shows imageFileName1 on the cards. onViewFlowItemClick advances the mode, and a page
	 * switch or a view toggle sets it back to this value.
	 */
	public static final int MODE_FIRST_IMAGE = 0;
	/**
	 * Holds one entry per letter, numbered from 1 to count. Both the card adapter and the grid
	 * adapter read from it.
	 */
	private Vector<AlphabetListItem> viewFlowItems = new Vector<AlphabetListItem>();
	/**
	 * Holds the ten quiz questions drawn by loadData, in the order they are asked.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();
	private GridAdapter gridAdapter;
	/**
	 * Side length in pixels of the square quiz images. loadData replaces it with the smaller of
	 * imageView1's width and height.
	 */
	private int ivWidth = 100;
	private Button topPlayButton = null;
	/**
	 * Position in items of the current question, from 0 to 9. showSerial also uses it to display
	 * the question counter.
	 */
	private int currentIndex;
	/**
	 * Holds the slot, 0 to 3, that contains the correct answer. It is also the index into ids that
	 * the top play button uses.
	 */
	private int correctWordIndex;
	/**
	 * Holds the image file name and the sound file name of the current correct answer, in that
	 * order.
	 */
	private String[] correctData;
	/**
	 * Holds three image and sound name pairs for the wrong answers of the current question.
	 */
	private List<String[]> incorrectData;
	private int correctPressed;
	private int inCorrectPressed;
	private String learningLanguageCode;
	private View tab1;
	private View tab2;
	private View view1;
	private View view2;
	private ViewAnimator mainViewAnimator;
	private float textSize0;
	private float textSize3;
	private float textSize5;
	private float factor;
	private TextView tvSerial;

	/**
	 * Selects which card image is shown. Its range is 0 to mNumberOfImages - 1, and all cards
	 * share it rather than each keeping its own.
	 */
	private int mode;
	/**
	 * Answers are accepted only after the target sound has finished playing once for the current
	 * question.
	 */
	private boolean isListened;
	/**
	 * Set while animate's background task runs, so answer taps during that time are ignored.
	 */
	private boolean isBusy;
	/**
	 * Holds the sound file name for each answer slot, indexed in the same order as relativeLayout1
	 * to relativeLayout4.
	 */
	private final String[] ids = new String[4];
	private int mCount;
	private TextView titleTextView;
	private ViewFlow viewFlow;
	private GridView gridView;
	private ViewFlowAdapter adap;

	// Quiz answer containers and their images
	private RelativeLayout relativeLayout1;
	private RelativeLayout relativeLayout2;
	private RelativeLayout relativeLayout3;
	private RelativeLayout relativeLayout4;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	/**
	 * Decides whether card and answer taps play sounds. The switch dialog toggles it, and the
	 * constructor sets it to true at the end.
	 */
	private boolean isPlayingMode;
	private ViewAnimator alphabetViewAnimator;
	/**
	 * Makes sure loadData runs only the first time the quiz tab is opened.
	 */
	private boolean hasInitilized;
	/**
	 * Sets how many images a card cycles through. Only three image names exist, so any mode above
	 * 2 falls back to the first image.
	 */
	private int mNumberOfImages;
	private List<String> mPhonetics;

	/**
	 * count is the number of letters, and letter files are numbered 1 to count. All wiring happens
	 * inside one try, so an exception logs the error and skips every later step.
	 */
	public AlphabetMenuViewController(AbstractTabRootManager tabRootManager,
			int count, int numberOfImages, boolean isAlphabetAudiosAvailable, List<String> phonetics) {
		super(tabRootManager, R.layout.rd_alphabet_menu);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			textSize0 = getActivity().getTextSize0();
			factor = getActivity().getOtherTextFontSizeFactor();
			mCount = count;
			mNumberOfImages = numberOfImages;
			mPhonetics = phonetics;
			hasInitilized = false;

			mainViewAnimator = (ViewAnimator) findViewById(R.id.view_flipper);
			// Without letter sounds, the inner tab strip is hidden and the quiz tab is disabled
			// further down, because the quiz depends on hearing a sound first.
			if (!isAlphabetAudiosAvailable) {
				findViewById(R.id.inner_tab_container).setVisibility(View.GONE);
			}
			tab1 = findViewById(R.id.tab_1);
			tab2 = findViewById(R.id.tab_2);

			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor
					* textSize3);
			
			tvSerial = (TextView) findViewById(R.id.tv_serial);
			tvSerial.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor
					* textSize5);

			alphabetViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);
			viewFlow = (ViewFlow) findViewById(R.id.viewflow);
			gridView = (GridView) findViewById(R.id.gridview);
			view1 = findViewById(R.id.list_container);
			view2 = gridView;
			// The title size set here is replaced when the title is looked up again below, so the
			// other-text font factor is the one that finally applies.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getNativeLangFontSizeFactor() * textSize3);

			learningLanguageCode = Utils.getLearingLanguageCode();

			// ImageView stuffs
			this.relativeLayout1 = (RelativeLayout) findViewById(R.id.relative_layout_1);
			this.relativeLayout2 = (RelativeLayout) findViewById(R.id.relative_layout_2);
			this.relativeLayout3 = (RelativeLayout) findViewById(R.id.relative_layout_3);
			this.relativeLayout4 = (RelativeLayout) findViewById(R.id.relative_layout_4);

			this.imageView1 = (ImageView) findViewById(R.id.image_1);
			this.imageView2 = (ImageView) findViewById(R.id.image_2);
			this.imageView3 = (ImageView) findViewById(R.id.image_3);
			this.imageView4 = (ImageView) findViewById(R.id.image_4);

			topPlayButton = (Button) findViewById(R.id.top_image_button);

			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor
					* textSize3);

			tab1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tab1.setSelected(true);
					tab2.setSelected(false);
					mainViewAnimator.setDisplayedChild(0);
				}
			});
			tab2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Acts only when sounds are available. The first opening of the quiz tab
					// triggers loadData.
					if (isAlphabetAudiosAvailable) {
						tab2.setSelected(true);
						tab1.setSelected(false);
						mainViewAnimator.setDisplayedChild(1);
						if(!hasInitilized) {
							hasInitilized = true;
							loadData();
						}
					}
				}
			});

			tab1.setSelected(true);
			tab2.setSelected(false);
			if(!isAlphabetAudiosAvailable) {
				tab2.setEnabled(false);
			}
			mainViewAnimator.setDisplayedChild(0);

			mode = MODE_FIRST_IMAGE;

			// The card area stays hidden while it shows child 0. The Runnable posted below
			// switches it to child 1 and makes it visible after the first layout pass.
			alphabetViewAnimator.setVisibility(View.INVISIBLE);

			// The switch button which will invoke the switch menu
			final View switchButton = findViewById(R.id.button_switch);
			switchButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds a full-screen transparent dialog. The margins set below place the
					// visible menu just under the switch button and centre the arrow on that
					// button's width.
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					View view = inflater
							.inflate(R.layout.rd_alphabet_option_menu, null);
					dialog.setContentView(view);

					dialog.getWindow().setLayout(-1, -1);
					dialog.getWindow().setBackgroundDrawableResource(
							android.R.color.transparent);
					dialog.setCancelable(true);

					final View mainContainer = dialog
							.findViewById(R.id.main_container);
					final View visibleContainer = dialog
							.findViewById(R.id.visible_container);
					final Button buttonToggleSound = (Button) dialog.findViewById(R.id.button_toggle_mute);
					final Button buttonToggleView = (Button) dialog.findViewById(R.id.button_toggle_view);
					
					// The toggle between cards and grid is offered only while the card tab, child
					// 0 of mainViewAnimator, is showing.
					if(mainViewAnimator.getDisplayedChild() == 0) {
						// Make it visible
						buttonToggleView.setVisibility(View.VISIBLE);
					}
					else {
						// Make it invisible
						buttonToggleView.setVisibility(View.GONE);
					}
					
					// The label comes from R.string.sound_off while sounds are on and from
					// R.string.sound_on otherwise.
					if(isPlayingMode) {
						buttonToggleSound.setText(getString(R.string.sound_off));
					}
					else {
						buttonToggleSound.setText(getString(R.string.sound_on));
					}
					
					buttonToggleSound.setVisibility(isAlphabetAudiosAvailable? View.VISIBLE: View.GONE);
					
					buttonToggleSound.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							isPlayingMode = !isPlayingMode;
							dialog.dismiss();
						}
					});
					
					buttonToggleView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							toggleView();
							dialog.dismiss();
						}
					});
					
					((LinearLayout.LayoutParams) visibleContainer.getLayoutParams()).topMargin = v.getTop() + v.getHeight();
					((LinearLayout.LayoutParams) visibleContainer.getLayoutParams()).leftMargin = v.getLeft();
					((LinearLayout.LayoutParams) dialog.findViewById(R.id.iv_arrow).getLayoutParams()).leftMargin = (v.getWidth()
							- getActivity().getResources().getDimensionPixelSize(R.dimen.popupmenu_arrow_size)) / 2;
					// A tap anywhere on the full-screen container outside the menu closes the
					// dialog.
					mainContainer.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});

			// For i = 0 this builds the names for letter 01, so card numbering starts at 1 while
			// list positions start at 0.
			for (int i = 0; i < count; i++) {
				AlphabetListItem list1 = new AlphabetListItem(String.format(
						Locale.ENGLISH, ALPHABET_IMAGE_1_FORMAT,
						this.learningLanguageCode, i + 1), String.format(
						Locale.ENGLISH, ALPHABET_IMAGE_2_FORMAT,
						this.learningLanguageCode, i + 1), String.format(
						Locale.ENGLISH, ALPHABET_IMAGE_3_FORMAT,
						this.learningLanguageCode, i + 1), String.format(
						Locale.ENGLISH, ALPHABET_MP3_FORMAT,
						this.learningLanguageCode, i + 1));
				viewFlowItems.add(list1);
			}
			adap = new ViewFlowAdapter(getActivity());
			viewFlow.setAdapter(adap);
			viewFlow.setSelection(0);
			// The pager itself does not wrap around. moveNext and movePrevious do the wrapping by
			// hand instead.
			viewFlow.setCyclic(false);
			// Switching pages brings the shared mode back to the first image. The adapter is
			// refreshed only when the mode actually changed.
			viewFlow.setOnViewSwitchListener(new ViewSwitchListener() {

				@Override
				public void onSwitched(View view, int position) {
					if (mode != MODE_FIRST_IMAGE) {
						mode = MODE_FIRST_IMAGE;
						adap.notifyDataSetChanged();
					}
				}
			});

			gridAdapter = new GridAdapter(getActivity());
			gridView.setAdapter(gridAdapter);

			alphabetViewAnimator.setDisplayedChild(0);
			alphabetViewAnimator.post(new Runnable() {

				@Override
				public void run() {
					alphabetViewAnimator.setDisplayedChild(1);
					alphabetViewAnimator.setVisibility(View.VISIBLE);
				}
			});

			topPlayButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					playButtonClicked();

				}
			});

			// One listener serves all four answer slots. Taps are ignored while isBusy is set, and
			// a toast asks the user to listen first until isListened is set. Slot N is correct
			// when correctWordIndex equals N - 1. The tapped slot's border turns green or red
			// before animate records the result.
			View.OnClickListener l = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (!isBusy) {
							if (isListened) {
								switch (v.getId()) {

								case R.id.relative_layout_1:
									// Plays the tapped slot's own sound from ids, so a wrong
									// choice sounds out the letter that was actually picked.
									if (isPlayingMode)
										Utils.playFile(
												FileUtils.getFiftyLangFile(
														getActivity(),
														learningLanguageCode,
														ids[0]),
												getActivity(),
												new MediaPlayer.OnCompletionListener() {

													@Override
													public void onCompletion(
															MediaPlayer mp) {

													}
												});
									boolean isItCorrect = (correctWordIndex == 0);
									if (isItCorrect) {
										relativeLayout1
												.setBackgroundResource(R.drawable.green_bordered_background_gray);
									} else {
										relativeLayout1
												.setBackgroundResource(R.drawable.red_bordered_background_gray);
									}
									animate(imageView1, isItCorrect ? 3000
											: 100, isItCorrect);
									break;

								case R.id.relative_layout_2:
									if (isPlayingMode)
										Utils.playFile(
												FileUtils.getFiftyLangFile(
														getActivity(),
														learningLanguageCode,
														ids[1]),
												getActivity(),
												new MediaPlayer.OnCompletionListener() {

													@Override
													public void onCompletion(
															MediaPlayer mp) {

													}
												});
									isItCorrect = (correctWordIndex == 1);
									if (isItCorrect) {
										relativeLayout2
												.setBackgroundResource(R.drawable.green_bordered_background_gray);
									} else {
										relativeLayout2
												.setBackgroundResource(R.drawable.red_bordered_background_gray);
									}
									animate(imageView2, isItCorrect ? 3000
											: 100, isItCorrect);
									break;

								case R.id.relative_layout_3:
									if (isPlayingMode)
										Utils.playFile(
												FileUtils.getFiftyLangFile(
														getActivity(),
														learningLanguageCode,
														ids[2]),
												getActivity(),
												new MediaPlayer.OnCompletionListener() {

													@Override
													public void onCompletion(
															MediaPlayer mp) {

													}
												});
									isItCorrect = (correctWordIndex == 2);
									if (isItCorrect) {
										relativeLayout3
												.setBackgroundResource(R.drawable.green_bordered_background_gray);
									} else {
										relativeLayout3
												.setBackgroundResource(R.drawable.red_bordered_background_gray);
									}
									animate(imageView3, isItCorrect ? 3000
											: 100, isItCorrect);
									break;

								case R.id.relative_layout_4:
									if (isPlayingMode)
										Utils.playFile(
												FileUtils.getFiftyLangFile(
														getActivity(),
														learningLanguageCode,
														ids[3]),
												getActivity(),
												new MediaPlayer.OnCompletionListener() {

													@Override
													public void onCompletion(
															MediaPlayer mp) {

													}
												});
									isItCorrect = (correctWordIndex == 3);
									if (isItCorrect) {
										relativeLayout4
												.setBackgroundResource(R.drawable.green_bordered_background_gray);
									} else {
										relativeLayout4
												.setBackgroundResource(R.drawable.red_bordered_background_gray);
									}
									animate(imageView4, isItCorrect ? 3000
											: 100, isItCorrect);
									break;
								}
							} else {
								DialogUtils
										.showToast(
												getActivity(),
												StringUtils.getStringListenSoundFirst(),
												Toast.LENGTH_SHORT);

							}
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}

				}
			};

			relativeLayout1.setOnClickListener(l);
			relativeLayout2.setOnClickListener(l);
			relativeLayout3.setOnClickListener(l);
			relativeLayout4.setOnClickListener(l);

			// isListened starts false, so the top play button must be used before any answer
			// counts.
			this.isPlayingMode = true;
			this.isListened = false;
			
			// currentIndex is still 0 at this point, so the counter first reads "1/10".
			showSerial();
		} catch (final Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			this.gridView.setNumColumns(getResources().getInteger(R.integer.alphabet_grid_view_column));
		}
		catch(Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Resets the cards to their first image, then flips between the card view and the grid with a
	 * 500 ms left-right animation. The animations are removed once the flip ends, so any other
	 * change of child does not animate.
	 */
	private void toggleView() {

		try {
			if (mode != MODE_FIRST_IMAGE) {
				mode = MODE_FIRST_IMAGE;
				adap.notifyDataSetChanged();
			}
			Animation[] inOutAnimations = AnimationFactory.flipAnimation(view1,
					view2, AnimationFactory.FlipDirection.LEFT_RIGHT, 500,
					null);
			alphabetViewAnimator.setOutAnimation(inOutAnimations[0]);
			alphabetViewAnimator.setInAnimation(inOutAnimations[1]);
			inOutAnimations[1].setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					try {
						alphabetViewAnimator.setOutAnimation(null);
						alphabetViewAnimator.setInAnimation(null);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			});
			// The displayed child alternates between 0 and 1 on each call.
			if (alphabetViewAnimator.getDisplayedChild() == 0) {
				alphabetViewAnimator.setDisplayedChild(1);
			} else {
				alphabetViewAnimator.setDisplayedChild(0);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Advances the shared mode modulo mNumberOfImages and shows the matching image on the tapped
	 * view. With mNumberOfImages = 3, repeated taps show b, then c, then a. With one image or
	 * fewer, the picture never changes and only the sound plays.
	 */
	protected void onViewFlowItemClick(View view,
			AlphabetListItem listItem) {
		try {
			if(mNumberOfImages > 1) {
				mode ++;
				mode = mode % mNumberOfImages;
				String fileName;
				switch (mode) {
				case 0: {
					fileName = listItem.imageFileName1;
					break;
				}
				case 1: {
					fileName = listItem.imageFileName2;
					break;
				}
				case 2: {
					fileName = listItem.imageFileName3;
					break;
				}
				default: {
					fileName = listItem.imageFileName1;
				}
				}
				((ImageView) view).setImageBitmap(BitmapFactory.decodeFile(FileUtils
						.getFiftyLangFile(getActivity(), learningLanguageCode,
								fileName).getAbsolutePath()));
			}

			if (isPlayingMode) {
				Utils.playFile(
						FileUtils.getFiftyLangFile(getActivity(),
								learningLanguageCode, listItem.soundFileName),
						getActivity(), new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {

							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selects the tapped letter's page, then flips from the grid back to the cards.
	 */
	protected void onGridItemClick(int i) {
		try {
			viewFlow.setSelection(i);
			toggleView();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * Wraps past the end. With 26 letters, position 25 moves to 0.
	 */
	private void moveNext(int i) {
		try {
			i++;
			if (i >= adap.getCount()) {
				i = 0;
			}
			viewFlow.setSelection(i);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Wraps past the start. Position 0 moves to the last position, getCount() - 1.
	 */
	private void movePrevious(int i) {
		try {
			i--;
			if (i < 0) {
				i = adap.getCount() - 1;
			}
			viewFlow.setSelection(i);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Shows every letter's first image as a thumbnail. Tapping a cell opens that letter's card.
	 */
	public class GridAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public GridAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return viewFlowItems != null ? viewFlowItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return viewFlowItems != null ? viewFlowItems.get(position) : null;

		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Reuses recycled cells through the holder. The click listener is set again on every
			// bind, so a recycled cell always opens its current position.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.rd_alphabet_gridview_content, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.list_image);
				convertView.setClickable(true);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AlphabetListItem listItem = (AlphabetListItem) getItem(position);
			holder.imageView.setImageBitmap(BitmapFactory.decodeFile(FileUtils
					.getFiftyLangFile(context, learningLanguageCode,
							listItem.imageFileName1).getAbsolutePath()));

			OnClickListener onClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					onGridItemClick(position);
				}
			};
			convertView.setOnClickListener(onClickListener);
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
		}

	}

	/**
	 * Binds the full letter cards shown in the ViewFlow. Each card has an image that cycles on
	 * tap, a phonetic label, and next and previous buttons.
	 */
	public class ViewFlowAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public ViewFlowAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return viewFlowItems != null ? viewFlowItems.size() : 0;
		}

		public int getPosition(AlphabetListItem listItem) {
			return viewFlowItems.indexOf(listItem);
		}

		@Override
		public Object getItem(int position) {
			return (viewFlowItems != null && viewFlowItems.size() > 0) ? viewFlowItems
					.get(position) : null;

		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				final ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.rd_alphabet_content, null);
					holder = new ViewHolder();
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.list_image);
					holder.phoneticsView = (TextView) convertView
							.findViewById(R.id.tv_phonetics);
					holder.nextView = convertView.findViewById(R.id.button_next);
					holder.prevView = convertView.findViewById(R.id.button_prev);
					// setTextSize without a unit is interpreted in scaled pixels, unlike the
					// titles above, which use raw pixels.
					holder.phoneticsView.setTextSize(textSize0 * factor);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				final AlphabetListItem listItem = (AlphabetListItem) getItem(position);
				// Every bind shows imageFileName1. That is why notifyDataSetChanged after a mode
				// reset brings the cards back to their first image.
				holder.imageView
						.setImageBitmap(BitmapFactory.decodeFile(FileUtils
								.getFiftyLangFile(context,
										learningLanguageCode,
										listItem.imageFileName1)
								.getAbsolutePath()));

				holder.imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onViewFlowItemClick(v, listItem);
					}
				});
				holder.nextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						moveNext(position);
					}
				});
				holder.prevView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						movePrevious(position);
					}
				});
				// Phonetics are optional for each position. If the list is shorter than the letter
				// count, later cards hide the label, and INVISIBLE keeps its space in the layout.
				if(mPhonetics.size() > position) {
					holder.phoneticsView.setText((CharSequence) mPhonetics.get(position));
					holder.phoneticsView.setVisibility(View.VISIBLE);
				}
				else {
					holder.phoneticsView.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			View nextView;
			View prevView;
			TextView phoneticsView;
		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		try {
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor
						* textSize3);
				tvSerial.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor
						* textSize5);
				adap.notifyDataSetChanged();
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Shows the question number out of a fixed ten. For example, currentIndex 3 shows "4/10".
	 */
	private void showSerial() throws Exception
	{ 
		tvSerial.setText(String.format("%d/%d", currentIndex+1, 10));
	}
	
	/**
	 * Counts the answer, refreshes the counter and blocks further taps. A correct answer moves to
	 * and prepares the next question in the background. A wrong answer only waits and then
	 * unblocks, so the same question stays open for another try.
	 */
	private final void animate(final ImageView imView, int delayTime,
			final boolean isCorrect) {
		try {
			if (isCorrect) {
				correctPressed++;
			} else {
				inCorrectPressed++;
			}
			
			showSerial();

			this.isBusy = true;

			// Prepare the next question in the background, waiting at least one second
			new AsyncTask<String, String, String>() {

				boolean hasMoreExercise;

				@Override
				protected String doInBackground(String... words) {

					try {
						long time = System.currentTimeMillis();
						if (isCorrect) {

							// Questions use indices 0 to 9. A correct answer on index 9 ends the
							// session instead of advancing.
							hasMoreExercise = (currentIndex < 9);

							if (hasMoreExercise) {

								currentIndex++;
								String correctIndex = items.get(currentIndex).index;
								correctData = new String[] {
										items.get(currentIndex).imageFileName,
										items.get(currentIndex).soundFileName };

								// Draws three distinct wrong letters in the range 1 to mCount,
								// none equal to the correct one. For example, with mCount = 26,
								// random 0.5 gives 14.0, which becomes "14". The loop can only end
								// when mCount is at least 4.
								List<String> indexs = new ArrayList<String>();
								while (indexs.size() < 3) {
									String index = Integer
											.toString((int) (Math.random()
													* mCount + 1.0));
									if (index.equals(correctIndex)
											|| indexs.contains(index)) {
										continue;
									}
									indexs.add(index);
								}

								List<String[]> files = new ArrayList<String[]>();
								for (int i = 0; i < indexs.size(); i++) {
									int index = Integer.parseInt(indexs.get(i));
									files.add(new String[] {
											String.format(Locale.ENGLISH,
													ALPHABET_IMAGE_1_FORMAT,
													learningLanguageCode, index),
											String.format(Locale.ENGLISH,
													ALPHABET_MP3_FORMAT,
													learningLanguageCode, index) });

								}
								incorrectData = files;
							}
						}

						// Pads the wait to at least one second. If preparation took 200 ms, the
						// task sleeps for 800 ms.
						time = 1000 - (System.currentTimeMillis() - time);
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

						if (isCorrect) {
							if (hasMoreExercise) {
								// With three wrong answers, (3 + 1) * random truncates to a slot
								// from 0 to 3.
								correctWordIndex = (int) ((incorrectData.size() + 1) * Math
										.random());
								showWords();
							} else {
								// The score uses integer division. For example, 10 correct and 2
								// wrong answers give 1000 / 12 = 83, shown as "83 / 100". The
								// dialog's button finishes this controller.
								showAlertMessage(
										getActivity(),
										StringUtils.getStringSessionCompleted(),
										StringUtils.getStringYourScore(Integer
												.toString((correctPressed * 100)
														/ (correctPressed + inCorrectPressed))
												+ " / 100"));
							}
						} else {
							// After a wrong answer, only the busy flag clears. The question and
							// the red border stay as they are.
							isBusy = false;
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
	 * Resets all borders to gray. It first puts the correct answer in slot 0 and the wrong answers
	 * in slots 1 to 3, then swaps the correct answer with slot 0's occupant when correctWordIndex
	 * is not 0. For example, with index 2, slot 0 gets the second wrong answer and slot 2 gets the
	 * correct one. Each view's tag holds its image file name, which is then decoded and scaled to
	 * ivWidth square.
	 */
	private void showWords() {
		try {
			// Set the background drawable to gray...
			relativeLayout1
					.setBackgroundResource(R.drawable.dark_gray_bordered_background_gray);
			relativeLayout2
					.setBackgroundResource(R.drawable.dark_gray_bordered_background_gray);
			relativeLayout3
					.setBackgroundResource(R.drawable.dark_gray_bordered_background_gray);
			relativeLayout4
					.setBackgroundResource(R.drawable.dark_gray_bordered_background_gray);

			// Set the name of the pictures as tag of the corresponding imageViews

			this.imageView1.setTag(correctData[0]);
			this.imageView2.setTag(incorrectData.get(0)[0]);
			this.imageView3.setTag(incorrectData.get(1)[0]);
			this.imageView4.setTag(incorrectData.get(2)[0]);

			// update the sounds respectively!!

			ids[0] = correctData[1];
			ids[1] = incorrectData.get(0)[1];
			ids[2] = incorrectData.get(1)[1];
			ids[3] = incorrectData.get(2)[1];

			// Move the correct answer to the randomly chosen slot
			switch (correctWordIndex) {
			case 1:
				this.imageView1.setTag(incorrectData.get(0)[0]);
				this.imageView2.setTag(correctData[0]);

				ids[0] = incorrectData.get(0)[1];
				ids[1] = correctData[1];

				break;
			case 2:
				this.imageView1.setTag(incorrectData.get(1)[0]);
				this.imageView3.setTag(correctData[0]);

				ids[0] = incorrectData.get(1)[1];
				ids[2] = correctData[1];

				break;
			case 3:
				this.imageView1.setTag(incorrectData.get(2)[0]);
				this.imageView4.setTag(correctData[0]);

				ids[0] = incorrectData.get(2)[1];
				ids[3] = correctData[1];
				break;
			}

			// Load the tagged image into each of the four imageViews
			imageView1.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory
					.decodeFile(FileUtils
							.getFiftyLangFile(getActivity(),
									learningLanguageCode,
									(String) imageView1.getTag())
							.getAbsolutePath()), ivWidth, ivWidth, false));
			imageView2.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory
					.decodeFile(FileUtils
							.getFiftyLangFile(getActivity(),
									learningLanguageCode,
									(String) imageView2.getTag())
							.getAbsolutePath()), ivWidth, ivWidth, false));
			imageView3.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory
					.decodeFile(FileUtils
							.getFiftyLangFile(getActivity(),
									learningLanguageCode,
									(String) imageView3.getTag())
							.getAbsolutePath()), ivWidth, ivWidth, false));
			imageView4.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory
					.decodeFile(FileUtils
							.getFiftyLangFile(getActivity(),
									learningLanguageCode,
									(String) imageView4.getTag())
							.getAbsolutePath()), ivWidth, ivWidth, false));

			// Clearing isListened makes the user play the new target sound before answering.
			this.isBusy = false;
			this.isListened = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the end-of-session alert. Its button dismisses the alert and finishes this controller.
	 */
	public void showAlertMessage(Context context, String header,
			String message) {

		DialogUtils.showAlertMessage(context, header, message,
				new OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						finish();
					}
				});
	}

	/**
	 * Plays the sound in the correct slot, so it depends on showWords having filled ids. Only when
	 * playback completes does isListened unlock the answer slots.
	 */
	private void playButtonClicked() {
		try {
			Utils.playFile(FileUtils.getFiftyLangFile(getActivity(),
					learningLanguageCode, ids[correctWordIndex]),
					getActivity(), new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							isListened = true;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a fresh session and shows its first question. The work is posted to imageView1 so it
	 * runs after layout, when the image's size is known.
	 */
	private void loadData() {

		// Size the answer images once the layout has been measured
		this.imageView1.post(new Runnable() {

			@Override
			public void run() {

				try {
					ivWidth = Math.min(imageView1.getWidth(),
							imageView1.getHeight());
					
					currentIndex = 0;
					correctPressed = 0;
					inCorrectPressed = 0;
					
					
					items.clear();
					List<String> indexs = new ArrayList<String>();
					// Draws ten distinct letter numbers from 1 to mCount. The loop can only end
					// when mCount is at least 10.
					while (indexs.size() < 10) {
						String index = Integer.toString((int) (Math.random()
								* mCount + 1.0));
						if (indexs.contains(index)) {
							continue;
						}
						indexs.add(index);
					}

					for (int i = 0; i < indexs.size(); i++) {
						String index = indexs.get(i);
						items.add(new ListItem(
								index,
								String.format(Locale.ENGLISH,
										ALPHABET_IMAGE_1_FORMAT,
										learningLanguageCode,
										Integer.parseInt(index)),
								String.format(Locale.ENGLISH, ALPHABET_MP3_FORMAT,
										learningLanguageCode,
										Integer.parseInt(index))));

					}

					// Builds the first question the same way animate builds later ones: the
					// correct pair comes from items, and three distinct wrong numbers exclude the
					// correct letter.
					if (items.size() > 0) {

						String correctIndex = items.get(currentIndex).index;

						correctData = new String[] {
								items.get(currentIndex).imageFileName,
								items.get(currentIndex).soundFileName };
						List<String> inindexs = new ArrayList<String>();

						while (inindexs.size() < 3) {
							String index = Integer
									.toString((int) (Math.random() * mCount + 1.0));
							if (index.equals(correctIndex)
									|| inindexs.contains(index)) {
								continue;
							}
							inindexs.add(index);
						}

						List<String[]> inFiles = new ArrayList<String[]>();
						for (int i = 0; i < inindexs.size(); i++) {
							final int index = Integer.parseInt(inindexs.get(i));

							inFiles.add(new String[] {
									String.format(Locale.ENGLISH,
											ALPHABET_IMAGE_1_FORMAT,
											learningLanguageCode, index),
									String.format(Locale.ENGLISH,
											ALPHABET_MP3_FORMAT,
											learningLanguageCode, index) });

						}
						incorrectData = inFiles;

					} else {

						// When no question was built, the answer slots are disabled and a message
						// is shown.
						relativeLayout1.setEnabled(false);
						relativeLayout2.setEnabled(false);
						relativeLayout3.setEnabled(false);
						relativeLayout4.setEnabled(false);
						DialogUtils.showAlertMessage(getActivity(), getString(R.string.no_word_found));
					}
					// Picks the slot for the correct answer from 0 to 3, then lays out the
					// question with showWords.
					correctWordIndex = (int) ((incorrectData.size() + 1) * Math
							.random());
					showWords();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	/**
	 * Holds the three image file names and the sound file name of one letter card.
	 */
	class AlphabetListItem {
		String imageFileName1;
		String imageFileName2;
		String imageFileName3;
		String soundFileName;

		public AlphabetListItem(String imageFileName1, String imageFileName2,
				String imageFileName3, String soundFileName) {
			this.imageFileName1 = imageFileName1;
			this.imageFileName2 = imageFileName2;
			this.imageFileName3 = imageFileName3;
			this.soundFileName = soundFileName;
		}
	}

	/**
	 * index is the letter number as a decimal string. It is kept so the same letter can be
	 * excluded when drawing wrong answers.
	 */
	class ListItem {
		String imageFileName;
		String index;
		String soundFileName;

		public ListItem(String index, String imageFileName, String soundFileName) {
			this.index = index;
			this.imageFileName = imageFileName;
			this.soundFileName = soundFileName;
		}
	}

}
