/*
 * Shows one vocabulary topic as a list of pictured words, each with its learning-language label,
 * native-language label and optional transliteration, and plays a word's recording when it is
 * tapped in sound mode. The constructor reads font factors and language settings, then loads the
 * rows on a background task into the shared items vector; the adapter is only created once that
 * load finishes. The adapter reads the size, typeface and transliteration fields on every bind, so
 * preference changes only need to update those fields and refresh. Tapping a row calls
 * onListItemClick.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class VocabularyWordsViewController extends AbstractViewController {

	private EfficientAdapter adap;
	private Vector<ListItem> items = new Vector<ListItem>();

	private TextView titleTextView = null;
	private Bundle args;

	/**
	 * Pixel sizes derived from the activity's base sizes times the per-language factors; they are
	 * recomputed in onSharedPreferenceChanged and read on every row bind.
	 */
	private float textSize3;
	private float textSize5;
	private float sizeNative;
	private float sizeLearning;
	private float transFontSize;
	private boolean showTransliteration;

	private Button soundToggleButton;
	/**
	 * Sound mode flag; it starts equal to isAudioAvailable, and the toggle button only flips it
	 * when audio exists for the learning language.
	 */
	private boolean isPlayingMode;
	private boolean isAudioAvailable;

	private String soundFileFormat;
	private String languageCode1;
	private String languageCode2;
	private Typeface typeface1;
	private Typeface typeface2;

	private View rootView;
	private ListView listView;

	public VocabularyWordsViewController(AbstractTabRootManager rootManager, Bundle args) {
		super(rootManager, R.layout.rd_vocabulary_words);

		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			getActivity().getOtherTextFontSizeFactor();
			sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
			sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
			transFontSize = textSize3 * getActivity().getLearningLangFontSizeFactor();

			this.args = args;
			this.rootView = this.getView();
			listView = (ListView) this.rootView.findViewById(R.id.list_view);
			titleTextView = (TextView) this.rootView.findViewById(R.id.title_text_view);
			soundToggleButton = (Button) this.rootView.findViewById(R.id.sound_button);
			titleTextView.setText(this.args.getString("KEY_TOPICS_NAME"));
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getNativeLangFontSizeFactor());

			this.languageCode1 = Utils.getLearingLanguageCode();
			this.languageCode2 = Utils.getUserNativeLanguageCode();

			// Transliteration is hidden only when both languages use Cyrillic script
			List<String> cirulicLanguages = Arrays.asList(Constants.CIRULLIC);
			this.showTransliteration = !(cirulicLanguages.contains(languageCode1) && cirulicLanguages.contains(languageCode2));
			List<String> audioAvailableLanguages = Arrays.asList(Constants.VOCABULARY_AUDIOS);
			this.isAudioAvailable = audioAvailableLanguages.contains(languageCode1);
			// The language code is prefixed to a zero-padded word number, so for code "DE" and
			// word id "12" onListItemClick would request "DEvocab_0012.mp3".
			this.soundFileFormat = languageCode1 + "vocab_%04d.mp3";

			this.typeface1 = Utils.getTypeface(getActivity(), languageCode1);
			this.typeface2 = Utils.getTypeface(getActivity(), languageCode2);

			// For this fixed set of native-language codes the title gets the native typeface; for
			// any other code it keeps its default face.
			if ("KA".equals(languageCode2) || "HI".equals(languageCode2) || "AR".equals(languageCode2) || "FA".equals(languageCode2) || "UR".equals(languageCode2)
					|| "HE".equals(languageCode2) || "MR".equals(languageCode2) || "TE".equals(languageCode2) || "BN".equals(languageCode2) || "TH".equals(languageCode2)) {
				titleTextView.setTypeface(typeface2);
			}

			this.soundToggleButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (isAudioAvailable) {
						isPlayingMode = !isPlayingMode;
						handleMode();
					} else {
						DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
					}
				}
			});

			// Set before the first handleMode call so the icon matches availability from the
			// start: sound off whenever the learning language has no audio.
			this.isPlayingMode = isAudioAvailable;
			this.handleMode();

			new AsyncTask<String, String, String>() {

				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... args) {
					try {
						String topicsId = VocabularyWordsViewController.this.args.getString("KEY_TOPICS_ID");
						List<String[]> values1 = getActivity().getDatabaseAccessor().getVocabularyWords(topicsId, languageCode1);
						List<String[]> values2 = getActivity().getDatabaseAccessor().getVocabularyWords(topicsId, languageCode2);
						for (int i = 0; i < values1.size(); i++) {
							// Rows from the two queries are paired by index, so both lists must be
							// in the same order and values2 at least as long as values1; a shorter
							// values2 throws, the catch below ends the loop, and only the rows
							// added so far are shown. Columns used: 0 is the word id, 1 the label,
							// 2 the image file name, 3 the transliteration.
							items.add(new ListItem(values1.get(i)[0], values1.get(i)[2], values1.get(i)[1], values2.get(i)[1], values1.get(i)[3], values2.get(i)[3]));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						// The adapter is created only here, after loading, so getCount never sees
						// a half-filled list; until then adap stays null.
						adap = new EfficientAdapter(getActivity());
						listView.setAdapter(adap);
						spinnerProgressDialog.dismiss();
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
	 * Only swaps the button's background icon; the actual mode lives in isPlayingMode.
	 */
	private void handleMode() {
		try {
			if (this.isPlayingMode) {
				soundToggleButton.setBackgroundResource(R.drawable.icon_sound_on);
			} else {
				soundToggleButton.setBackgroundResource(R.drawable.icon_sound_off);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing outside sound mode. The item's wordId must parse as an int for String.format to
	 * build the file name, and the completion listener is empty, so nothing happens when playback
	 * ends.
	 */
	protected void onListItemClick(int position) {
		if (this.isPlayingMode) {

			if (isAudioAvailable) {
				Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), languageCode1, String.format(Locale.ENGLISH, soundFileFormat, Integer.parseInt(items.get(position).wordId))), getActivity(), new OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {

					}
				});
			} else {
				DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Before the background load finishes there is no adapter and nothing to rebuild;
			// afterwards a new adapter inflates fresh rows for the new configuration.
			if (adap == null) {
				return;
			}
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Each branch updates the size fields first and then refreshes, so if adap is still
			// null the new sizes are already stored and the adapter picks them up once it is
			// created.
			if ("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key)) {
				float fontfactor = getActivity().getNativeLangFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * fontfactor);
				sizeNative = textSize5 * fontfactor;
				adap.notifyDataSetChanged();
			} else if ("KEY_FONT_FACTOR_LEARNING_LANGUAGE".equals(key)) {
				sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
				transFontSize = textSize3 * getActivity().getLearningLangFontSizeFactor();
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One row of the list. The target fields come from the learning-language query and the native
	 * fields from the native-language query.
	 */
	class ListItem {

		String targetLable;
		String nativeLable;
		String wordId;
		String imageFileName;
		String targetTransliteration;
		String nativeTransliteration;

		public ListItem(String wordId, String imageFileName, String targetLable, String nativeLable, String targetTransliteration, String nativeTransliteration) {
			super();
			this.wordId = wordId;
			this.imageFileName = imageFileName;
			this.nativeLable = nativeLable;
			this.targetLable = targetLable;
			this.nativeTransliteration = nativeTransliteration;
			this.targetTransliteration = targetTransliteration;
		}
	}

	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			// The null check never triggers, since items is created with the controller; an empty
			// vector gives zero rows.
			return items != null ? items.size() : 0;
		}

		public Object getItem(int position) {
			// Returns the learning-language label, not the ListItem itself.
			return items != null ? items.get(position).targetLable : null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			try {
				// Standard view-holder reuse: lookups, typefaces and the hide-when-not-shown
				// transliteration setting happen once per inflated row, while recycled rows reuse
				// the holder stored in the tag.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.rd_vocabulary_words_content, null);

					holder = new ViewHolder();
					holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
					holder.listLableTop = (TextView) convertView.findViewById(R.id.list_label_top);
					holder.listLableBottom = (TextView) convertView.findViewById(R.id.list_label_bottom);
					holder.listTransTop = (TextView) convertView.findViewById(R.id.list_trans_top);
					if (!VocabularyWordsViewController.this.showTransliteration) {
						holder.listTransTop.setVisibility(View.GONE);
					}
					holder.clickableView = convertView.findViewById(R.id.clickable_view);

					holder.listLableTop.setTypeface(typeface1);
					holder.listLableBottom.setTypeface(typeface2);

					convertView.setClickable(true);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Images come from the "VOCAB" location as "vocab_" plus the row's file name;
				// decodeFile returns null for a missing or undecodable file, which leaves the
				// ImageView empty.
				File file = FileUtils.getFiftyLangFile(context, "VOCAB", "vocab_" + items.get(position).imageFileName);
				Bitmap bMap = BitmapFactory.decodeFile(file.getAbsolutePath());
				holder.imageView.setImageBitmap(bMap);
				holder.listLableTop.setText(items.get(position).targetLable);
				holder.listLableBottom.setText(items.get(position).nativeLable);
				// When transliteration is disabled the view was already hidden at inflate time and
				// is not touched here. Otherwise it is shown or hidden per row, because a recycled
				// row may still show the previous item's transliteration.
				if (VocabularyWordsViewController.this.showTransliteration) {
					if (items.get(position).targetTransliteration != null) {
						holder.listTransTop.setText(items.get(position).targetTransliteration);
						holder.listTransTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, transFontSize);
						holder.listTransTop.setVisibility(View.VISIBLE);
					} else {
						holder.listTransTop.setVisibility(View.GONE);
					}
				}

				// A new listener is attached on every bind because a recycled row may now stand
				// for a different position.
				OnClickListener onClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						onListItemClick(position);
					}
				};

				// Sizes are applied on every bind rather than at inflate so that
				// notifyDataSetChanged after a font-factor change resizes existing rows.
				holder.listLableTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				holder.listLableBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				holder.clickableView.setOnClickListener(onClickListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Caches a row's child views so that recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			ImageView imageView;
			TextView listLableTop;
			TextView listLableBottom;
			TextView listTransTop;
			View clickableView;
		}
	}
}
