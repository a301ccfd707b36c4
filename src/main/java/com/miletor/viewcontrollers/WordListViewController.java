/*
 * Shows one word list of a lesson inside a tab: a header row with the lesson picture and category
 * name, followed by one row per word loaded from the database on a background task. Tapping a row
 * plays its audio file, either from local storage or after downloading it, and the menu button
 * opens a popup with play all, navigation and settings. Play all steps through files 0 to 19 using
 * the shared Handler and the isAllPlaying flag, which single-row taps, the menu and completion
 * callbacks all read and clear. Playing a word marks its row, which enables the record button that
 * opens the pronunciation check screen. The furthest row scrolled into view is saved when the user
 * goes back.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DialogUtils.SpinnerProgressDialog;
import com.miletor.utils.DownloadCompleteListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.ImageUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.io.File;
import java.util.Vector;

public class WordListViewController extends AbstractViewController {
	public static final String KEY_CATEGORY_NAME = "KEY_CATEGORY_NAME";
	/**
	 * Rows from the database: [0] is the native text, [1] the learning-language text, [2] an extra
	 * line, and [3] a marker that becomes "S" once the word's audio starts; the whole vector is
	 * replaced by the background load.
	 */
	private Vector<String[]> wordlists;
	private ListView listView;
	private Bundle args;
	/**
	 * Extra gap between play-all files in milliseconds, taken from a preference stored in seconds.
	 */
	private long pauseDuratio;
	/**
	 * Runs delayed play-all steps on the main thread; it is cleared before every new playback and
	 * on destroy so no stale step fires.
	 */
	private final Handler handler = new Handler();
	/**
	 * True while play all runs; cleared by stopping, by a single-row tap and after the twentieth
	 * file.
	 */
	private boolean isAllPlaying;
	private View v;
	private TextView titleTextView;
	private EfficientAdapter adap;
	/**
	 * Lesson picture used by the header row, loaded once in the constructor.
	 */
	private Bitmap bm = null;
	
	private Drawable settingsDrawable;
	private Drawable playAllDrawable;
	private Drawable backContentDrawable;
	private Drawable backLessonDrawable;
	private Drawable stopPlayingDrawable;
	private float textSize3;
	private float textSizeButtonDefault;
	/**
	 * Pixel text sizes for native and learning-language words: base size 3 times the user's
	 * factor, recomputed when the preference changes.
	 */
	private float sizeNative;
	private float sizeLearning;

	public WordListViewController(AbstractTabRootManager tabRootManager,
			Bundle args) {
		super(tabRootManager, R.layout.rd_word_list);
		try {
			textSize3 = getActivity().getTextSize3();
			textSizeButtonDefault = getActivity().getTextSizeButtonDefault();
			// Scales the title here and the popup menu buttons later.
			final float factor = getActivity().getOtherTextFontSizeFactor();
			sizeNative = getActivity().getNativeLangFontSizeFactor() * textSize3;
			sizeLearning = getActivity().getLearningLangFontSizeFactor() * textSize3;
			
			this.args = args;
			v = this.getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			wordlists = new Vector<String[]>();
			// The preference holds seconds: the 0.5 default gives 500 ms, and the cast drops any
			// fraction of a millisecond.
			pauseDuratio = (long) (1000 * this.getSharedPreferences().getFloat(
					"PAUSE_DURATION_KEY", 0.5f));

			// Both indexes are zero-based as used below: lesson 2, list 3 gives first audio file
			// 2*200 + 3*20 = 460 and picture number 24.
			lessonIndex = args.getInt("LESSON_INDEX");
			listIndex = args.getInt("LIST_INDEX");

			// Each list holds 20 audio files, each lesson 10 lists
			fileIndex = lessonIndex * 200 + listIndex * 20;

			// The picture name is the one-based list number across all lessons, padded to three
			// digits: 24 becomes "024.jpg", while numbers of three or more digits stay as they
			// are.
			String imageFile = Integer.toString(lessonIndex * 10 + listIndex
					+ 1);
			if (imageFile.length() == 1) {
				imageFile = "00" + imageFile;
			} else if (imageFile.length() == 2) {
				imageFile = "0" + imageFile;
			}
			imageFile += ".jpg";
			bm = Utils.getBitmapFromAsset(getActivity(), "lesson/" + imageFile);
			// Scaled to fit the tab: an 800x600 picture in 400 px of content width becomes
			// 600*400/800 = 300 px, then is capped at a quarter of the content height, e.g. 250 px
			// for 1000 px.
			maxImageHeight = bm.getHeight();
			int displayWidth = getActivity().getTabContentWidth();
			int displayHeight = getActivity().getTabContentHeight();
			if(displayWidth < bm.getWidth())
				maxImageHeight = (maxImageHeight * displayWidth) / bm.getWidth();
			maxImageHeight = Math.min(displayHeight / 4, maxImageHeight);
			
			// Each tap builds a fresh full-screen transparent dialog, so the play button's label
			// and icon reflect isAllPlaying at the moment the menu opens.
			findViewById(R.id.button_menu).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.rd_lesson_option_menu, null);
					dialog.setContentView(view);
					dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialog.setCancelable(true);
					
					//Find views
					View mainContainer = dialog.findViewById(R.id.main_container);
					View visibleContainer = dialog.findViewById(R.id.visible_container);
					Button lessonButtonRef = (Button) dialog.findViewById(R.id.button_ref);
					Button lessonIndexButton = (Button) dialog.findViewById(R.id.button_go_to_lseeon_index);
					Button playStopButton = (Button) dialog.findViewById(R.id.button_play_all);
					Button contentButton = (Button) dialog.findViewById(R.id.button_go_to_contents);
					Button settingsButton = (Button) dialog.findViewById(R.id.button_settings);
					
					//Register click listeners
					playStopButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							
							// The popup is dismissed first so it is gone before playback toggles.
							startStopPlayAll();
						}
					});
					
					lessonIndexButton.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							back(3);
						}
					});
					
					contentButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							back(2);
						}
					});
					
					settingsButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							pushViewController(new WordlistPreferencesViewController(
									getTabRootManager()));
						}
					});
					
					playStopButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSizeButtonDefault);
					lessonIndexButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSizeButtonDefault);
					contentButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSizeButtonDefault);
					settingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSizeButtonDefault);
					
					if(isAllPlaying){
						playStopButton.setText(getString(R.string.stop));
					} else {
						playStopButton.setText(getString(R.string.play_all));
					}
					
					// Icons are decoded and resized on every opening, as squares twice the default
					// button text size dimension.
					int iconSize = (getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_button_default)) * 2;
					settingsDrawable = new BitmapDrawable(ImageUtils.getResizeImage(BitmapFactory.decodeResource(
							getActivity().getResources(), R.drawable.icon_settings), iconSize, iconSize));
					settingsButton.setCompoundDrawablesWithIntrinsicBounds(settingsDrawable,
							null, null, null);
					playAllDrawable = new BitmapDrawable(ImageUtils.getResizeImage(BitmapFactory.decodeResource(
							getActivity().getResources(), R.drawable.icon_playall), iconSize, iconSize));
					stopPlayingDrawable = new BitmapDrawable(ImageUtils.getResizeImage(BitmapFactory.decodeResource(
							getActivity().getResources(), R.drawable.icon_stop), iconSize, iconSize));
					if(isAllPlaying){
						playStopButton.setCompoundDrawablesWithIntrinsicBounds(stopPlayingDrawable,
								null, null, null);
					} else {
						playStopButton.setCompoundDrawablesWithIntrinsicBounds(playAllDrawable,
								null, null, null);
					}
					lessonButtonRef.setCompoundDrawablesWithIntrinsicBounds(playAllDrawable,
							null, null, null);
					
					
					backContentDrawable = new BitmapDrawable(ImageUtils.getResizeImage(BitmapFactory.decodeResource(
							getActivity().getResources(), R.drawable.icon_back_to_content), iconSize, iconSize));
					backLessonDrawable = new BitmapDrawable(ImageUtils.getResizeImage(BitmapFactory.decodeResource(
							getActivity().getResources(), R.drawable.icon_back_to_lessons), iconSize, iconSize));
					
					lessonIndexButton.setCompoundDrawablesWithIntrinsicBounds(backLessonDrawable, null, null, null);
					
					contentButton.setCompoundDrawablesWithIntrinsicBounds(backContentDrawable, null, null, null);
					
					((LinearLayout.LayoutParams)visibleContainer.getLayoutParams()).topMargin = v.getTop() + v.getHeight();
					((LinearLayout.LayoutParams)visibleContainer.getLayoutParams()).leftMargin = v.getLeft();
					((LinearLayout.LayoutParams)dialog.findViewById(R.id.iv_arrow).getLayoutParams()).leftMargin = 
							(v.getWidth() - getActivity().getResources().getDimensionPixelSize(R.dimen.popupmenu_arrow_size)) / 2;
					
					//Background click listener
					mainContainer.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					// The margins set above place the visible panel just below the tapped menu
					// button (v here is the button, not the field) at its left edge, and centre
					// the arrow under it: a 120 px button with a 40 px arrow gives a 40 px arrow
					// margin.
					dialog.show();
				}
			});
			
			
			listView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Keeps the highest position ever on screen, counting the header, for
					// onBackPressed to store: first visible 5 with 8 visible gives 12.
					maxVisibleItem = Math.max(maxVisibleItem, firstVisibleItem
							+ visibleItemCount - 1);
				}
			});

			// Loads the rows off the main thread behind a spinner; the adapter is created only
			// after loading, so adap stays null until then.
			new AsyncTask<String, String, String>() {
				SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils
							.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						// If the query throws, wordlists stays the empty vector created above, so
						// the adapter reports zero rows.
						wordlists = getActivity().getDatabaseAccessor()
								.getWordListData(
										WordListViewController.this.args
												.getString("SELECTED_LANGUAGE_ID"),
										getActivity()
												.getDatabaseAccessor()
												.getLanguageId(
														Utils.getLearingLanguageCode()),
										WordListViewController.this.args
												.getString("SORT_NO"),
										Utils.getUserNativeLanguageCode(),
										Utils.getLearingLanguageCode());

					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(String result) {
					try {
						// Runs on the main thread; a new adapter starts with selectedIndex 0.
						adap = new EfficientAdapter(getActivity());
						listView.setAdapter(adap);
						spinnerProgressDialog.dismiss();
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

	private int fileIndex = 0;
	private int lessonIndex = 0;
	private int listIndex = 0;
	private int maxVisibleItem = 0;
	private int maxImageHeight;

	@Override
	public boolean onBackPressed() {
		try {
			// Stores the furthest row reached, under this list's sort number and the learning
			// language, before leaving.
			getActivity().getDatabaseAccessor().setWorldListValue(
					Utils.getLearingLanguageCode(), args.getString("SORT_NO"),
					maxVisibleItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Binding a new adapter makes the list inflate its rows again for the new
			// configuration; the selected index resets to 0.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays one word's audio by its zero-based index in the list; the header row uses index 0, the
	 * same file as the first word.
	 */
	public class PlayClickListener implements OnClickListener {
		private int fIndex;

		public PlayClickListener(int index) {
			fIndex = index;
		}

		@Override
		public void onClick(View arg0) {
			try {
				// A tap during play all cancels it before the tapped word plays; playfile also
				// drops any pending next step.
				if (isAllPlaying) {
					adap.setSelectedIndex(0);
					adap.notifyDataSetChanged();
					isAllPlaying = false;
				}
				playfile(fIndex);
			} catch (Exception e) {
				DialogUtils.showToast(getActivity(), e.getMessage(),
						Toast.LENGTH_LONG);
			}
		}

	}

	@Override
	public void onDestroy() {
		try {
			// Dropping pending steps and stopping audio keeps callbacks from touching the list
			// after the screen is gone.
			handler.removeCallbacksAndMessages(null);
			Utils.stopPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Starting highlights row 1, the first word after the header, and plays file 0; stopping
	 * resets the highlight to 0, scrolls to the top and stops audio.
	 */
	private void startStopPlayAll() {
		if (isAllPlaying) {
			isAllPlaying = false;
			adap.setSelectedIndex(0);
			listView.setSelection(0);
			adap.notifyDataSetChanged();
			Utils.stopPlaying();
		} else {
			isAllPlaying = true;
			adap.setSelectedIndex(1);
			adap.notifyDataSetChanged();
			listView.setSelection(1);
			playfile(0);
		}
	}

	/**
	 * Stops current audio and pending steps, then plays the word's local file, downloads it first
	 * when online, or tells the user to go online.
	 */
	private void playfile(final int index) {
		try {
			handler.removeCallbacksAndMessages(null);
			Utils.stopPlaying();

			final OnCompletionListener ocl = new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaplayer) {
					try {
						if (isAllPlaying) {
							// Play all continues while index < 19, so at most 20 files play; each
							// gap is 800 ms plus the pause, e.g. 1300 ms with the 0.5 s default.
							if (index < 19) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// Checked again because play all may have been stopped
										// during the delay.
										if (isAllPlaying) {
											playfile(index + 1);
										} else {
											listView.setSelection(0);
											adap.notifyDataSetChanged();
										}
									}
								}, 800 + pauseDuratio);
							} else {
								isAllPlaying = false;
								adap.setSelectedIndex(0);
								listView.setSelection(0);
								adap.notifyDataSetChanged();
							}
						} else {
							// A single play finished; the redraw picks up the row's played marker.
							adap.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			// Absolute file number: word 5 of lesson 2, list 3 is 460 + 5 = 465.
			final int fIndex = fileIndex + index;
			final File file = FileUtils.getLocalFile(getActivity(),
					fIndex);

			// An empty file counts as missing, so it is downloaded again.
			if (file.exists() && file.length() > 0) {
				playExistingFile(index, file, ocl);
			} else if (Utils.isDeviceOnline(getActivity())) {
				DialogUtils.showToast(
						getActivity(),
						String.format(getString(R.string.downloading),
								getString(R.string.audio_file)),
						Toast.LENGTH_SHORT);
				String url = FileUtils.getLessonFileURL(fIndex);

				DownloadCompleteListener dcl = new DownloadCompleteListener() {

					@Override
					public void success() {
						// The download fills the same File checked above and then plays it with
						// the same completion listener, so play all carries on.
						playExistingFile(index, file, ocl);
					}

					@Override
					public void exception(Exception e) {
						try {
							listView.setSelection(0);
							adap.notifyDataSetChanged();
							DialogUtils.showToast(getActivity(),
									StringUtils.getStringServerDown(),
									Toast.LENGTH_LONG);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				};

				FileUtils.downloadFile(getActivity(), file, dcl, url);
			} else {
				DialogUtils.showToast(getActivity(),
						getString(R.string.message_go_online),
						Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Highlights the row for index, shifted by one for the header, scrolls there only during play
	 * all, and marks the word as played.
	 */
	private void playExistingFile(int index, File file, OnCompletionListener ocl) {
		try {
			adap.setSelectedIndex(index + 1);
			adap.notifyDataSetChanged();
			if (isAllPlaying) {
				listView.setSelection(index + 1);
			}
			// Setting [3] to "S" makes getView enable the record button and show the extra line on
			// the next redraw.
			wordlists.get(index)[3] = "S";
			Utils.playFile(file, getActivity(), ocl);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the pronunciation check for one word with its absolute file number and both texts.
	 */
	public class RecordClickListener implements OnClickListener {
		private String fIndex, topText, bottomText;

		public RecordClickListener(String fIndex, String topText,
				String bottomText) {
			this.fIndex = fIndex;
			this.topText = topText;
			this.bottomText = bottomText;
		}

		@Override
		public void onClick(View arg0) {
			// Writes into the bundle this screen was created with and passes that same bundle on,
			// so these keys stay in args afterwards.
			args.putString("KEY_SOUND_FILE_INDEX", fIndex);
			args.putString("TOP_TEXT", topText);
			args.putString("BOTTOM_TEXT", bottomText);
			pushViewController(new CheckPronunciationViewController(
					getTabRootManager(), args));
		}
	}

	/**
	 * List adapter over wordlists: row 0 is the header and row n shows entry n-1.
	 */
	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private Context context;
		/**
		 * Row number of the word being played, offset by one for the header; set back to 0 when
		 * playback is stopped or reset.
		 */
		private int selectedIndex;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.selectedIndex = 0;
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates a row only when no recycled view is given; the picture is set only here
			// because bm does not change.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.rd_word_list_content, null);

				holder = new ViewHolder();

				holder.viewFlipper = (ViewFlipper) convertView.findViewById(R.id.view_flipper);

				holder.clickableView = convertView.findViewById(R.id.clickable_view);

				holder.buttonsLayout = (LinearLayout) convertView
						.findViewById(R.id.buttons_layout);
				holder.playSoundButton = (View) convertView
						.findViewById(R.id.play_sound_button);
				holder.recordSoundButton = (View) convertView
						.findViewById(R.id.record_sound_button);
				holder.topWord = (TextView) convertView
						.findViewById(R.id.top_word_text);
				holder.middleWord = (TextView) convertView
						.findViewById(R.id.middle_word_text);
				holder.bottomWord = (TextView) convertView
						.findViewById(R.id.bottom_word_text);
				holder.tvCategory = (TextView) convertView.findViewById(R.id.tv_category);
				holder.tvCategory.setTypeface(Utils.getTypeface());

				//Set image
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.image.setImageBitmap(bm);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled view may have been either a header or a word row, so the flipper child,
			// texts and listeners are set on every call.
			if (position == 0) {
				//Flipp for category layout
				holder.viewFlipper.setDisplayedChild(1);
				
				holder.tvCategory.setText(args.getString(KEY_CATEGORY_NAME));
				holder.tvCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				
				PlayClickListener pcl = new PlayClickListener(
						0);
				holder.image.setOnClickListener(pcl);
				holder.clickableView.setOnClickListener(pcl);
			} else {
				//Flipp for child image layout
				holder.viewFlipper.setDisplayedChild(0);
				
				holder.topWord
						.setText((String) wordlists.get(position - 1)[1]);
				holder.topWord.setTypeface(Utils.getTypeface(context, Utils.getLearingLanguageCode()));
				holder.topWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				holder.topWord.setGravity(Utils.getGravity(context, Utils.getLearingLanguageCode()));
				holder.bottomWord
						.setText(wordlists.get(position - 1)[0]);
				holder.bottomWord.setTypeface(Utils.getTypeface(context, Utils.getUserNativeLanguageCode()));
				holder.bottomWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				holder.bottomWord.setGravity(Utils.getGravity(context, Utils.getUserNativeLanguageCode()));
				PlayClickListener pcl = new PlayClickListener(
						position - 1);
				holder.playSoundButton.setOnClickListener(pcl);
				holder.clickableView.setOnClickListener(pcl);

				// Only played words get an enabled record button and their extra line; other rows
				// disable recording and hide that line.
				if ("S".equals(wordlists.get(position - 1)[3])) {
					holder.recordSoundButton.setEnabled(true);
					
					// The record file number is fileIndex + position - 1, e.g. position 1 in
					// lesson 2, list 3 gives "460".
					holder.recordSoundButton
							.setOnClickListener(new RecordClickListener(
									Integer.toString(fileIndex + position - 1),
									wordlists.get(position - 1)[1],
									wordlists.get(position - 1)[0]));
					String trans = wordlists.get(position - 1)[2];
					if (trans != null && trans.length() > 0) {
						holder.middleWord.setText(trans);
						holder.middleWord.setVisibility(View.VISIBLE);
					} else {
						holder.middleWord.setVisibility(View.GONE);
					}

				} else {
					holder.recordSoundButton.setEnabled(false);
					holder.middleWord.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// Row 0 is the category header, word rows follow it
		@Override
		public int getCount() {
			// Without any word no header is shown either; 20 words give 21 rows.
			return wordlists.size() > 0 ? wordlists.size() + 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the native text of the word shown at that row.
			return wordlists.get(position - 1)[0];
		}

		/**
		 * Holds the child views of one inflated row in its tag so rebinding skips the lookups.
		 */
		class ViewHolder {
			ViewFlipper viewFlipper;
			LinearLayout buttonsLayout;
			View playSoundButton;
			TextView topWord;
			TextView middleWord;
			TextView bottomWord;
			TextView tvCategory;
			ImageView image;
			View clickableView;
			View recordSoundButton;
		}

	}

	/**
	 * Applies settings changed while the screen is open: font changes rebind the rows, and a new
	 * pause takes effect at the next play-all gap because the delay is read at each completion.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {

				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			} else if ("KEY_FONT_FACTOR_NATIVE_LANGUAGE"
					.equals(key)) {
				sizeNative = getActivity().getNativeLangFontSizeFactor() * textSize3;
				adap.notifyDataSetChanged();
			} else if ("KEY_FONT_FACTOR_LEARNING_LANGUAGE"
					.equals(key)) {
				sizeLearning = getActivity().getLearningLangFontSizeFactor() * textSize3;
				adap.notifyDataSetChanged();
			} else if ("PAUSE_DURATION_KEY".equals(key)) {
				pauseDuratio = (long) (1000 * this.getSharedPreferences()
						.getFloat("PAUSE_DURATION_KEY", 0.5f));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
