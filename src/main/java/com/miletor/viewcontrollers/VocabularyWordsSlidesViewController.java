/*
 * Shows a topic's vocabulary words both as swipeable pages, each with an image and two labels, and
 * as a grid of images, with a flip animation between the two. The constructor binds the views and
 * starts an AsyncTask that queries the database once for each language code, pairs the rows by
 * index into viewFlowItems, and only then creates both adapters, which read that shared list.
 * Tapping a page image plays that word's audio while sound mode is on. Tapping a grid cell selects
 * the matching page and flips back. Font-size preference changes resize the labels by rebinding
 * the pages.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.utils.animation.AnimationFactory;
import com.miletor.zh.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.taptwo.android.widget.TitleFlowIndicator;
import org.taptwo.android.widget.TitleProvider;
import org.taptwo.android.widget.ViewFlow;

public class VocabularyWordsSlidesViewController extends AbstractViewController {

	private ViewFlowAdapter flowAdapter;
	private GridAdapter gridAdapter;
	/**
	 * Shared backing list for both adapters; it is filled on the background thread before either
	 * adapter exists, and its order defines the positions used by grid, pages and the prev/next
	 * buttons.
	 */
	private Vector<ListItem> viewFlowItems = new Vector<VocabularyWordsSlidesViewController.ListItem>();

	private ViewAnimator mainViewAnimator;

	private ViewFlow viewFlow;
	private TitleFlowIndicator indicator;
	private GridView gridView;
	private View frontView;
	private View backView;
	private Typeface typeface1;
	private Typeface typeface2;
	private Button soundToggleButton;
	/**
	 * Pixel width and height of each square grid cell, read from a dimension resource so it
	 * already accounts for screen density.
	 */
	private int imageWidthGrid;

	private String languageCode1;
	private String languageCode2;

	private boolean isPlayingMode;

	private View rootView;
	private TextView titleTextView = null;
	private boolean isAudioAvailable;
	private String soundFileFormat;
	private Bundle args;
	/**
	 * Base text sizes cached from the activity; label sizes are always recomputed as a base size
	 * times a per-language factor rather than by rescaling the current size.
	 */
	private float textSize3;
	private float textSize5;

	private float sizeNative;
	private float sizeLearning;
	
	public VocabularyWordsSlidesViewController(AbstractTabRootManager abstractTabRootManager, Bundle args) {
		super(abstractTabRootManager, R.layout.rd_vocabulary_words_slides );
		try {
			this.textSize3 = getActivity().getTextSize3();
			this.textSize5 = getActivity().getTextSize5();
			getActivity().getOtherTextFontSizeFactor();
			// Each size is the shared base size times its own factor; for example, a base of 20px
			// with a factor of 1.5 gives 30px.
			this.sizeNative  = textSize5 * getActivity().getNativeLangFontSizeFactor();
			this.sizeLearning= textSize5 * getActivity().getLearningLangFontSizeFactor();

			this.args = args;
			rootView = getView();
			mainViewAnimator = (ViewAnimator) rootView.findViewById(R.id.main_view_flipper);
			imageWidthGrid = getActivity().getResources().getDimensionPixelSize(R.dimen.grid_image_width);
			viewFlow = (ViewFlow) rootView.findViewById(R.id.viewflow);
			indicator = (TitleFlowIndicator) rootView.findViewById(R.id.viewflowindic);
			titleTextView = (TextView) rootView.findViewById(R.id.title_text_view);
			gridView = (GridView) rootView.findViewById(R.id.gridview);
			frontView = rootView.findViewById(R.id.list_container);
			backView = gridView;
			soundToggleButton = (Button) rootView.findViewById(R.id.sound_button);

			titleTextView.setText(this.args.getString("KEY_TOPICS_NAME"));
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*this.getActivity().getNativeLangFontSizeFactor());

			languageCode1 = Utils.getLearingLanguageCode();
			languageCode2 = Utils.getUserNativeLanguageCode();

			// Audio exists only if the learning code is listed in Constants.VOCABULARY_AUDIOS;
			// this flag decides both the initial sound mode and whether the sound button can
			// toggle it.
			isAudioAvailable=Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(languageCode1);
			// Format for per-word audio names; with wordId "17" the %04d pads to "0017", giving
			// languageCode1 followed by "vocab_0017.mp3".
			soundFileFormat = languageCode1 + "vocab_%04d.mp3";
			typeface1 = Utils.getTypeface(getActivity(), languageCode1);
			typeface2 = Utils.getTypeface(getActivity(), languageCode2);
			// For these native-language codes the title uses the native typeface; for every other
			// code it keeps the layout's default typeface.
			if("KA".equals(languageCode2) ||
					"HI".equals(languageCode2) ||
					"AR".equals(languageCode2) ||
					"FA".equals(languageCode2) ||
					"UR".equals(languageCode2) ||
					"HE".equals(languageCode2) ||
					"MR".equals(languageCode2) ||
					"TE".equals(languageCode2) ||
					"BN".equals(languageCode2) ||
					"TH".equals(languageCode2)){
				titleTextView.setTypeface(typeface2);
			}
			indicator.setTypeface(typeface1);

			soundToggleButton.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v){
					// Sound mode can only be switched on when audio exists for the learning
					// language; otherwise the button just shows a notice and the mode stays as it
					// is.
					if(isAudioAvailable){
						isPlayingMode = !isPlayingMode;
						handleMode();						
					}
					else
					{
						DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
					}
				}				
			});



			rootView.findViewById(R.id.button_switch).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					toggleView();
				}
			});

			// Sound mode starts on exactly when audio is available, and handleMode syncs the
			// button icon with that state.
			isPlayingMode = isAudioAvailable;
			handleMode();
			
			// The database work runs off the UI thread; the adapters are attached only in
			// onPostExecute, so nothing reads viewFlowItems while the loop is still adding to it.
			AsyncTask<String, String, String> getData = new AsyncTask<String, String, String>() {
				
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(VocabularyWordsSlidesViewController.this.getActivity());
					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						String topicId = VocabularyWordsSlidesViewController.this.args.getString("KEY_TOPICS_ID");
						List<String[]> listInfo = VocabularyWordsSlidesViewController.this.getActivity().getDatabaseAccessor().getVocabularyWords(topicId, languageCode1);
						List<String[]> listInfo2 = VocabularyWordsSlidesViewController.this.getActivity().getDatabaseAccessor().getVocabularyWords(topicId, languageCode2);
						// Rows from the two queries are paired by index, so both lists must hold
						// the same words in the same order; if an exception occurs, the loop stops
						// and keeps the items added so far.
						for (int i = 0; i < listInfo.size(); i++) {
							// Column 0 of the learning-language row gives the word id, column 2
							// gives the image name and column 1 gives the top label, while column
							// 1 of the native-language row gives the bottom label.
							ListItem _listItem = new ListItem(listInfo.get(i)[0], 
									listInfo.get(i)[2], listInfo.get(i)[1], listInfo2.get(i)[1] );
							viewFlowItems.add(_listItem);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(String result) {
					try {
						flowAdapter = new ViewFlowAdapter(getActivity());
						indicator.setTitleProvider(flowAdapter);
						viewFlow.setAdapter(flowAdapter);
						viewFlow.setFlowIndicator(indicator);
						viewFlow.setSelection(0);
						// Cyclic mode lets swiping wrap from the last page to the first, matching
						// the wrap-around in moveNext and movePrevious.
						viewFlow.setCyclic(true);
						viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

							@Override
							public void onSwitched(View view, int position) {
							}
						});
						
						gridAdapter = new GridAdapter(getActivity());
						gridView.setAdapter(gridAdapter);
						
						spinnerProgressDialog.dismiss();

						// The animator stays hidden until the data is bound, then shows child 1
						// with no flip, because toggleView alone installs animations.
						mainViewAnimator.setDisplayedChild(1);
						mainViewAnimator.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			getData.execute();				
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flips between the animator's two children using a 500 ms left-right flip built from
	 * frontView and backView; it alternates 0 and 1 based on the child currently shown.
	 */
	private void toggleView() {
		try {
			Animation[] animation = AnimationFactory.flipAnimation(frontView, backView, AnimationFactory.FlipDirection.LEFT_RIGHT, 500L, null);
			mainViewAnimator.setOutAnimation(animation[0]);
			mainViewAnimator.setInAnimation(animation[1]);
			animation[1].setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					try {
						// The animations are cleared once the flip ends, so any later
						// setDisplayedChild call made outside toggleView switches views without
						// replaying this flip.
						mainViewAnimator.setOutAnimation(null);
						mainViewAnimator.setInAnimation(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			if(mainViewAnimator.getDisplayedChild()==0){
				mainViewAnimator.setDisplayedChild(1);
			}
			else
			{
				mainViewAnimator.setDisplayedChild(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleMode() {
		try {
			if(isPlayingMode){
				soundToggleButton.setBackgroundResource(R.drawable.icon_sound_on);
			}else{
				soundToggleButton.setBackgroundResource(R.drawable.icon_sound_off);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the tapped word's audio file in the learning language only while sound mode is on;
	 * when sound mode is off, a tap does nothing.
	 */
	protected void onViewFlowItemClick(ListItem item) {
		if (isPlayingMode) {
			
			if(isAudioAvailable)
			{
				// wordId is parsed as an integer so that the %04d format can zero-pad it;
				// Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
				File soundFile = FileUtils.getFiftyLangFile(getActivity(), languageCode1, String.format(Locale.ENGLISH, soundFileFormat, Integer.parseInt(item.wordId)));
				Utils.playFile(soundFile, getActivity(),new  MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer arg0) { }


				});
			}
			else
			{
				DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
			}
		}
	}

	/**
	 * Moves the page view to the tapped grid cell's position and then flips back to the other
	 * child; this works because both adapters index the same list.
	 */
	protected void onGridItemClick(int position) {
		try {
			viewFlow.setSelection(position);
			toggleView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class GridAdapter extends BaseAdapter implements TitleProvider {		

		class ViewHolder {
			ImageView imageView;
			TextView listLableTop;
			TextView listLableBottom;
		}

		private Context context;

		public GridAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Reuses a recycled ImageView when one is given; otherwise it creates a square,
		 * center-cropped cell. The image is decoded from disk on every bind, with no caching.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView imageView = null;
			try {
				if (convertView == null) {
					imageView = new ImageView(context);
					imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidthGrid, imageWidthGrid));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					imageView = (ImageView) convertView;
				}

				ListItem listItem = (ListItem) getItem(position);
				// Image files are looked up under the "VOCAB" folder as "vocab_" plus the item's
				// image name, so they are shared by all language pairs.
				Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(context, "VOCAB", "vocab_"+listItem.imageFileName).getAbsolutePath());
				imageView.setImageBitmap(bitmap);

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onGridItemClick(position);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imageView;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getCount() {
			return viewFlowItems != null ? viewFlowItems.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return viewFlowItems != null ? viewFlowItems.get(arg0) : null;
		}

		@Override
		public String getTitle(int position) {
			// For AR, FA, UR and HE the label's characters are reversed before it is returned as a
			// title, so "abc" becomes "cba"; for other codes the label is returned unchanged.
			return viewFlowItems != null ? 
					(("AR".equals(languageCode1) ||
							"FA".equals(languageCode1) ||
							"UR".equals(languageCode1) ||
							"HE".equals(languageCode1) )?
							new StringBuilder(viewFlowItems.get(position).nativeLable).reverse().toString():
								viewFlowItems.get(position).nativeLable): 
									null;
		}
	}

	public class ViewFlowAdapter extends BaseAdapter implements TitleProvider {		

		class ViewHolder {
			ImageView imageView;
			TextView listLableTop;
			TextView listLableBottom;
			View prevView;
			View nextView;
		}

		private LayoutInflater mInflater;
		private Context context;

		public ViewFlowAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * Uses the holder pattern: the inflated page caches its child views in its tag, and every
		 * bind resets the image, the texts, the sizes and the click listeners, so recycled pages
		 * carry no stale state.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;		
			try {
				ViewHolder holder;
				if (convertView == null) {
					view = mInflater.inflate(R.layout.rd_vocabulary_words_slides_content, null);
					holder = new ViewHolder();
					holder.imageView = (ImageView) view.findViewById(R.id.list_image);
					holder.listLableTop = (TextView) view.findViewById(R.id.list_label_top);
					holder.listLableBottom = (TextView) view.findViewById(R.id.list_label_bottom);
					// Typefaces are set only when the view is inflated, since they never change,
					// while text sizes are reapplied on each bind so that preference changes take
					// effect.
					holder.listLableTop.setTypeface(typeface1);
					holder.listLableBottom.setTypeface(typeface2);
					holder.nextView = view.findViewById(R.id.button_next);
					holder.prevView = view.findViewById(R.id.button_prev);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}
				final ListItem listItem = (ListItem) getItem(position);
				Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(context, "VOCAB", "vocab_"+listItem.imageFileName).getAbsolutePath());
				holder.imageView.setImageBitmap(bitmap);

				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onViewFlowItemClick(listItem);
					}
				});
				holder.listLableTop.setText(listItem.nativeLable);
				holder.listLableBottom.setText(listItem.targetLable);
				
				holder.listLableTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				holder.listLableBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				
				// The next and prev buttons capture this page's own position, so they step
				// relative to the page that holds them rather than to the current selection.
				holder.nextView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v){
						moveNext(position);
					}
				});
				
				holder.prevView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v){
						movePrevious(position);
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getCount() {
			return viewFlowItems != null ? viewFlowItems.size() : 0;
		}

		public int getPosition(ListItem item){
			// ListItem does not override equals, so indexOf finds an item only by reference.
			return viewFlowItems.indexOf(item);
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null for an empty list instead of throwing, and getTitle relies on this to
			// return a null title.
			if(viewFlowItems != null && viewFlowItems.size()>0){
				return viewFlowItems.get(arg0);
			}
			else
				return null;
		}

		@Override
		public String getTitle(int position) {
			ListItem listItem = (ListItem) getItem(position);
			return listItem != null ? 
					(("AR".equals(languageCode1) ||
							"FA".equals(languageCode1) ||
							"UR".equals(languageCode1) ||
							"HE".equals(languageCode1) )?
							new StringBuilder(listItem.nativeLable).reverse().toString():
								listItem.nativeLable): 
									null;
		}
	}


	/**
	 * Wraps past the end: with 5 items, position 4 gives 5, which is at least the count, so the
	 * selection becomes 0.
	 */
	private void moveNext(int position) {
		try {
			int nextPosition = position+1;
			if(nextPosition>= flowAdapter.getCount())
				nextPosition = 0;
			viewFlow.setSelection(nextPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Wraps before the start: with 5 items, position 0 gives -1, so the selection becomes the last
	 * index, 4.
	 */
	private void movePrevious(int position) {
		try {
			int prevPosition = position-1;
			if(prevPosition<0)
				prevPosition = flowAdapter.getCount()-1;
			viewFlow.setSelection(prevPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// If data is still loading, flowAdapter is null and the exception is caught after the
		// title has been resized; pages created later read the updated size fields anyway.
		try {
			if("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key)){
				float factor = this.getActivity().getNativeLangFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*factor);
				sizeNative = textSize5*factor;
				// Rebinding the pages makes getView reapply sizeNative to every visible top label.
				flowAdapter.notifyDataSetChanged();
			}
			else if("KEY_FONT_FACTOR_LEARNING_LANGUAGE".equals(key)){
				float factor = this.getActivity().getLearningLangFontSizeFactor();
				sizeLearning = textSize5*factor;
				flowAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One word entry built from the paired query rows; wordId must parse as an integer for the
	 * audio file name.
	 */
	class ListItem{
		String wordId;
		String imageFileName;
		String nativeLable;
		String targetLable;
		
		public ListItem(String wordId, String imageFileName, String nativeLable, String targetLable) {
			this.wordId         = wordId;
			this.imageFileName  = imageFileName;
			this.nativeLable    = nativeLable;
			this.targetLable    = targetLable; 
		}
	}
}
