/*
 * Lists vocabulary topics loaded from the database, shows each with an image, two labels and an
 * optional transliteration, and opens a topic's menu screen on tap, optionally playing its audio
 * first. The constructor reads font factors and language settings into fields, then an AsyncTask
 * fills items off the main thread and attaches the adapter when done, possibly offering a
 * purchase. Taps go through onListItemClick, which uses isPlayingMode and isBusy to choose between
 * playing the sound and then calling showMenu, or calling showMenu directly. showMenu may open
 * showPurchaseDialog instead of navigating. onSharedPreferenceChanged updates license state and
 * text sizes and asks the adapter to redraw, since getView reads those fields on every bind.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class VocabularyTopicsViewController extends AbstractViewController
{

	private EfficientAdapter adap;
	private Vector<ListItem> items = new Vector<ListItem>();
	private ListView listView;
	private Button soundToggleButton;
	private View v;
	private TextView titleTextView;
	/**
	 * Whether tapping a topic first plays its audio; starts equal to isAudioAvailable and is
	 * flipped by the sound button.
	 */
	private boolean isPlayingMode;
	/**
	 * Set while a topic's audio and the pause after it run, so repeated taps are ignored until the
	 * menu opens.
	 */
	private boolean isBusy;
	private boolean isLicensed, isActivated;

	private String soundFileName;

	private String nativeLanguageCode, targetLanguageCode;
	private boolean isAudioAvailable;
	private Typeface nativeTypeface, targetTypeface;
	private boolean showTransliteration;
	/**
	 * Rows at this position or later count as locked when neither isLicensed nor isActivated
	 * holds; e.g. position 25 is the 26th topic.
	 */
	private static final int numberOfFreeLession = 25;
	private float textSize3, textSize5;
	/**
	 * Pixel sizes: labels use textSize5 and transliteration uses textSize3, each times the factor
	 * for its language, e.g. 20 × 1.2 = 24.
	 */
	private float sizeNative, sizeLearning, transFontSize;

	public VocabularyTopicsViewController(AbstractTabRootManager tabRootManager)
	{
		super(tabRootManager, R.layout.rd_vocabulary_topics);

		try
		{
			this.textSize3 = getActivity().getTextSize3();
			this.textSize5 = getActivity().getTextSize5();

			float otherTextFontSize = getActivity().getOtherTextFontSizeFactor();

			this.sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
			this.sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
			this.transFontSize = textSize3 * getActivity().getLearningLangFontSizeFactor();

			v = getView();
			listView = (ListView)v.findViewById(R.id.listview);
			soundToggleButton = (Button)v.findViewById(R.id.sound_button);
			titleTextView = (TextView)v.findViewById(R.id.title_text_view);
			this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFontSize);

			this.nativeLanguageCode = Utils.getUserNativeLanguageCode();
			this.nativeTypeface = Utils.getTypeface(getActivity(), this.nativeLanguageCode);
			this.targetLanguageCode = Utils.getLearingLanguageCode();
			List<String> cirullicLanguageCodes = Arrays.asList(Constants.CIRULLIC);
			// Transliteration is hidden only when both the native and the target codes are in
			// Constants.CIRULLIC; one code outside that list is enough to show it.
			this.showTransliteration = !cirullicLanguageCodes.contains(this.nativeLanguageCode) || !cirullicLanguageCodes.contains(this.targetLanguageCode);
			this.isAudioAvailable = Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(this.targetLanguageCode);
			this.targetTypeface = Utils.getTypeface(getActivity(), this.targetLanguageCode);
			this.isLicensed = getActivity().isLicensed(this.targetLanguageCode);
			this.isActivated = true;

			soundToggleButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Without audio for the target language the mode never changes; the user gets
					// a notice instead.
					if (isAudioAvailable)
					{
						isPlayingMode = !isPlayingMode;
						handleMode();
					}
					else
						DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
				}
			});

			this.isBusy = false;

			// Sound mode starts on exactly when audio exists for the target language, and
			// handleMode sets the matching icon.
			this.isPlayingMode = isAudioAvailable;
			handleMode();

			new AsyncTask<String, String, String>()
			{
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute()
				{
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... arg0)
				{
					try
					{
						// Runs on a background thread and only appends to items; the adapter is
						// not attached until onPostExecute, so rows appear only after loading
						// ends.
						List<String[]> data = getActivity().getDatabaseAccessor().getVocabularyTopics(nativeLanguageCode, targetLanguageCode);
						for (int i = 0; i < data.size(); ++i)
						{
							// Column mapping: [3] image file name, [0] id, [1] lableTop, [2]
							// lableBottom, [5] targetTransliteration, [4] nativeTransliteration.
							items.add(new ListItem(data.get(i)[3], data.get(i)[0], data.get(i)[1], data.get(i)[2], data.get(i)[5], data.get(i)[4]));
						}
					}
					catch (Exception e)
					{
						// A failing query leaves items as filled so far, and the list is still
						// attached in onPostExecute.
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result)
				{
					try
					{
						adap = new EfficientAdapter(getActivity());
						listView.setAdapter(adap);
						spinnerProgressDialog.dismiss();

						// For unlicensed users the purchase dialog appears when the sum is a
						// multiple of 3, e.g. 4 + 2 = 6 shows it while 4 + 3 = 7 does not.
						if (!isLicensed && (getActivity().getStartCount() + getActivity().updateCounter()) % 3 == 0)
							showPurchaseDialog();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		try
		{
			this.adap = new EfficientAdapter(this.getActivity());
			this.listView.setAdapter(adap);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void handleMode()
	{
		try
		{
			// The button background is the only visible sign of the current mode.
			if (this.isPlayingMode)
				this.soundToggleButton.setBackgroundResource(R.drawable.icon_sound_on);
			else
				this.soundToggleButton.setBackgroundResource(R.drawable.icon_sound_off);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void onListItemClick(final int position)
	{
		if (!isBusy)
		{
			if (isPlayingMode)
			{
				if (isAudioAvailable)
				{
					// Sound file name is the target code, then "vocab_", then the image name with
					// .jpg turned into .mp3, e.g. DE and house.jpg give DEvocab_house.mp3.
					this.soundFileName = this.targetLanguageCode + "vocab_" + items.get(position).imageFileName.replace(".jpg", ".mp3");
					// Set before playback starts and cleared only in the delayed onPostExecute
					// below, after the menu has been opened.
					isBusy = true;
					Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), this.targetLanguageCode, soundFileName),
						getActivity(), new MediaPlayer.OnCompletionListener()
						{
							@Override
							public void onCompletion(MediaPlayer arg0)
							{
								// short pause after playback before opening the topic
								new AsyncTask<String, String, String>()
								{
									@Override
									protected String doInBackground(String... arg0)
									{
										try
										{
											// Waits one second on a background thread so the main
											// thread stays free before showMenu runs in
											// onPostExecute.
											Thread.sleep(1000);
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
										return null;
									}

									@Override
									protected void onPostExecute(String result)
									{
										showMenu(position);
										isBusy = false;
									}
								}.execute();
							}
						});
				}
				else
				{
					// In play mode without audio the topic is not opened; only the notice is
					// shown.
					DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
				}
			}
			else
			{
				showMenu(position);
			}
		}
	}
	
	private void showMenu(int position)
	{
		// Locked rows open the purchase dialog instead; getView uses the same test to grey them.
		if (!this.isLicensed && !this.isActivated && position >= numberOfFreeLession)
		{
			this.showPurchaseDialog();
		}
		else
		{
			Bundle bundle = new Bundle();
			// The menu screen receives the topic id and lableTop under these two keys.
			bundle.putString("KEY_TOPICS_ID", items.get(position).id);
			bundle.putString("KEY_TOPICS_NAME", items.get(position).lableTop);
			pushViewController(new VocabularyMenuViewController(getTabRootManager(), bundle));
		}
	}

	public class EfficientAdapter extends BaseAdapter  implements Filterable 
	{
		private LayoutInflater mInflater;

		private Context context;

		public EfficientAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * Make a view to hold each row.
		 */
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			try
			{

				ViewHolder holder;
				if (convertView == null)
				{
					convertView = mInflater.inflate(R.layout.rd_vocabulary_topics_content, null);
					holder = new ViewHolder();
					holder.imageView = (ImageView)convertView.findViewById(R.id.list_image);
					holder.listLableTop = (TextView)convertView.findViewById(R.id.list_label_top);
					// Typefaces and transliteration visibility are set once per inflated row,
					// since they depend only on fields fixed in the constructor.
					holder.listLableTop.setTypeface(targetTypeface);
					holder.listLableBottom = (TextView)convertView.findViewById(R.id.list_label_bottom);
					holder.listTransTop = (TextView)convertView.findViewById(R.id.list_trans_top);
					if (!showTransliteration)
						holder.listTransTop.setVisibility(View.GONE);
					holder.listLableBottom.setTypeface(nativeTypeface);
					holder.clickableView = convertView.findViewById(R.id.clickable_view);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder)convertView.getTag();
				}

				// The image path is built from the fixed VOCAB folder and "vocab_" plus the item's
				// image file name, and the image is decoded on every bind.
				Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(this.context, "VOCAB", "vocab_" + items.get(position).imageFileName).getAbsolutePath());

				holder.imageView.setImageBitmap(bitmap);
				// The top view, in the target typeface and learning size, shows lableBottom; the
				// bottom view, in the native typeface and size, shows lableTop.
				holder.listLableTop.setText(items.get(position).lableBottom);
				holder.listLableBottom.setText(items.get(position).lableTop);
				if (showTransliteration)
				{
					// A missing targetTransliteration hides the line for this row and a present
					// one shows it again, since recycled rows may carry the previous row's state.
					if (null != items.get(position).targetTransliteration)
					{
						holder.listTransTop.setText(items.get(position).targetTransliteration);
						holder.listTransTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, transFontSize);
						holder.listTransTop.setVisibility(View.VISIBLE);
					}
					else
						holder.listTransTop.setVisibility(View.GONE);
				}

				// Locked rows grey both labels; unlocked rows make only the top label black, and
				// the bottom label stays grey either way.
				if (!isLicensed && !isActivated && position >= numberOfFreeLession)
				{
					holder.listLableTop.setTextColor(0xFF999999);
					holder.listLableBottom.setTextColor(0xFF999999);
				}
				else
				{
					holder.listLableTop.setTextColor(Color.BLACK);
					holder.listLableBottom.setTextColor(0xFF999999);
				}

				// A listener per bind captures the current position, so recycled rows route taps
				// to the row they now show.
				View.OnClickListener onClickListener = new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onListItemClick(position);
					}
				};

				holder.listLableTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				holder.listLableBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				holder.clickableView.setOnClickListener(onClickListener);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// If binding throws, the row view is still returned, possibly only partly filled.
			return convertView;
		}

		class ViewHolder
		{
			TextView listLableTop;
			TextView listTransTop;
			TextView listLableBottom;
			ImageView imageView;
			View clickableView;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public int getCount()
		{
			return items != null ? items.size() : 0;
		}

		public Object getItem(int position)
		{
			return items != null ? items.get(position).lableTop : null;
		}

		@Override
		public Filter getFilter()
		{
			// No filter is supplied.
			return null;
		}
	}

	class ListItem
	{
		String imageFileName;
		String id;
		String lableTop;
		String lableBottom;
		String nativeTransliteration;
		String targetTransliteration;

		public ListItem(String imageFileName, String id, String lableTop, String lableBottom, String targetTransliteration, String nativeTransliteration)
		{
			this.imageFileName = imageFileName;
			this.id = id;
			this.lableTop = lableTop;
			this.lableBottom = lableBottom;
			this.nativeTransliteration = nativeTransliteration;
			this.targetTransliteration = targetTransliteration;
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		try
		{
			if ("IN_APP_PURCHASED_ITEM_CHANGED_TIME".equals(key))
			{
				// A license change triggers a redraw only when it turns on; losing it updates
				// isLicensed but leaves rows as drawn until their next bind.
				boolean isLic = getActivity().isLicensed(this.targetLanguageCode);
				if (isLic != isLicensed)
				{
					isLicensed = isLic;
					if (isLicensed)
						adap.notifyDataSetChanged();
				}
			}
			else if ("KEY_FONT_FACTOR_OTHETRS".equals(key))
			{
				float otherTextFontSize = getActivity().getOtherTextFontSizeFactor();
				// The other-text factor only affects the title here, so the rows need no redraw.
				this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFontSize);
			}
			else if ("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key))
			{
				this.sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
				adap.notifyDataSetChanged();
			}
			else if ("KEY_FONT_FACTOR_LEARNING_LANGUAGE".equals(key))
			{
				// The learning factor scales both the target label and its transliteration.
				this.sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
				this.transFontSize = textSize3 * getActivity().getLearningLangFontSizeFactor();
				adap.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	

	private void showPurchaseDialog()
	{
		try
		{
			// A full-screen dialog with a transparent background that can be closed only through
			// its buttons.
			final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View view = inflater.inflate(R.layout.rd_purchase_request_layout, null);
			dialog.setContentView(view);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setCancelable(false);

			TextView textView = (TextView)dialog.findViewById(R.id.text_view);
			float otherTextFontSize = getActivity().getOtherTextFontSizeFactor();
			// Dialog text size is the dimension resource scaled by the other-text factor.
			float size = getResources().getDimensionPixelSize(R.dimen.dialog_text_size) * otherTextFontSize;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			Typeface typeface = Utils.getTypeface(getActivity(), targetLanguageCode);

			Button buyAllButton = (Button)dialog.findViewById(R.id.buy_all_button);
			Button invisibleBuyAllButton = (Button)dialog.findViewById(R.id.invisible_buy_all_button);
			Button buyThisButton = (Button)dialog.findViewById(R.id.buy_this_button);
			Button invisibleBuyThisButton = (Button)dialog.findViewById(R.id.invisible_buy_this_button);
			Button notNowButton = (Button)dialog.findViewById(R.id.not_now_button);
			// Mono-lingual builds hide the buy-all pair.
			if (Constants.IS_MONO_LINGUAL)
			{
				buyAllButton.setVisibility(View.GONE);
				invisibleBuyAllButton.setVisibility(View.GONE);
			}
			
			// For BN the target typeface is never applied to these buttons, and the buy-this text
			// is built from the name "Bangla" instead of the code.
			if (!"BN".equals(targetLanguageCode))
			{
				buyAllButton.setTypeface(typeface);
				invisibleBuyAllButton.setTypeface(typeface);
			}
			
			if (!"BN".equals(targetLanguageCode))
			{
				buyThisButton.setText(StringUtils.getStringBuyButton(targetLanguageCode));
				buyThisButton.setTypeface(typeface);
				invisibleBuyThisButton.setText(StringUtils.getStringBuyButton(targetLanguageCode));
				invisibleBuyThisButton.setTypeface(typeface);
			}
			else
			{
				buyThisButton.setText(StringUtils.getStringBuyButton("Bangla"));
				invisibleBuyThisButton.setText(StringUtils.getStringBuyButton("Bangla"));
			}

			if (!"BN".equals(targetLanguageCode))
				notNowButton.setTypeface(typeface);

			// Each buy button closes the dialog before calling purchase; this one passes the code
			// ALL, and buy-this passes the target code.
			buyAllButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					purchase("ALL");
				}
			});

			buyThisButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					purchase(targetLanguageCode);
				}
			});

			notNowButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void purchase(String learningLangugaeCode)
	{
		try
		{
			// Purchases need a connection; offline the user gets only a go-online notice and no
			// request is made.
			if (Utils.isDeviceOnline(getActivity()))
				getActivity().requestPurchase(Utils.getProductId(learningLangugaeCode));
			else
				DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringGoOnlineBuy());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
