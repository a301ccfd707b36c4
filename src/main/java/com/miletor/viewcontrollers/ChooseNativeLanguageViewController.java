/*
 * Lets the user pick the language they speak from a spinner and, on save, stores that choice,
 * queues lesson and vocabulary downloads for the learning language, and then opens the main menu.
 * The constructor wires the views and starts a background task that loads the language rows from
 * the database, removes the learning language in mono-lingual builds and reformats names in some
 * scripts. When loading finishes, the task attaches the adapter and preselects the row that
 * matches the device locale. The shared languages list and speakingLanguageIndex link the loader,
 * the adapter and the save button. Preference and orientation changes re-apply text sizes and
 * layout weights.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DownloadInfo;
import com.miletor.utils.ImageUtils;
import com.miletor.utils.Utils;
import com.miletor.utils.lang.ArabicHandler;
import com.miletor.utils.lang.BanglaHandler;
import com.miletor.utils.lang.HebrewHandler;
import com.miletor.utils.lang.HindiHandler;
import com.miletor.utils.lang.MarathiHandler;
import com.miletor.utils.lang.TeluguHandler;
import com.miletor.utils.lang.UrduHandler;
import com.miletor.zh.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ChooseNativeLanguageViewController extends
		AbstractViewController {

	/**
	 * Each row is read by index: [0] is the id handed to the main menu, [1] the displayed name,
	 * [2] the language code used for flags, typefaces and downloads. The background loader
	 * replaces the whole list rather than filling this one.
	 */
	private List<String[]> languages = new ArrayList<String[]>();
	/**
	 * Position of the spinner's current row in languages; starts at 0, is set by the item-selected
	 * listener and is read by the save button.
	 */
	private int speakingLanguageIndex;
	private EfficientAdapter adap;
	private Spinner spinnerNativeLanguage;
	private ImageView ivBannerLogo;
	private TextView titleTextView;
	private TextView tvISpeak;
	private Button buttonSave;
	private View mainView;
	private View mainViewContainer;
	private float textSize3;
	private float textSize5;
	/**
	 * Pixel text size for list rows (textSize5 times the font factor); the adapter reads it on
	 * every bind, so changing it and redrawing resizes the rows.
	 */
	private float size;
	/**
	 * Set from row [0] on save and passed to the main menu when the alert is confirmed.
	 */
	private String userSelectedLanguageId;

	public ChooseNativeLanguageViewController(
			AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_choose_learning_and_native_language);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			// Example: textSize5 of 20px and factor 1.5 give row text of 30px.
			size = textSize5 * factor;

			mainView = findViewById(R.id.main_view);
			mainViewContainer = findViewById(R.id.main_view_container);
			
			spinnerNativeLanguage = (Spinner) findViewById(R.id.spinner_native_language);

			ivBannerLogo = (ImageView) findViewById(R.id.iv_banner_logo);

			try {
				Configuration config = getActivity().getResources().getConfiguration();
				LinearLayout.LayoutParams ivBannerLogoLayoutParam = (LinearLayout.LayoutParams) ivBannerLogo.getLayoutParams();
				// The banner weight is 35 in landscape and 70 in portrait; any other orientation
				// leaves the weight unchanged. onConfigurationChanged applies the same rule.
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					ivBannerLogoLayoutParam.weight = 35.0f;
					ivBannerLogo.setLayoutParams(ivBannerLogoLayoutParam);
				}
				else if (config.orientation == Configuration.ORIENTATION_PORTRAIT){
					ivBannerLogoLayoutParam.weight = 70.0f;
					ivBannerLogo.setLayoutParams(ivBannerLogoLayoutParam);
				}
			} catch (Exception e) { }


			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* factor);

			tvISpeak = (TextView) findViewById(R.id.tv_i_speak);
			tvISpeak.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* factor);
			

			// only the native language is chosen here
			findViewById(R.id.spinner_learning_language).setVisibility(View.GONE);
			findViewById(R.id.tv_i_want_to_learn).setVisibility(View.GONE);
					
			buttonSave = (Button) findViewById(R.id.button_save);

			// Created before the data exists; getCount reads the outer languages field each time,
			// so the adapter shows whichever list is current when the spinner asks.
			adap = new EfficientAdapter(getActivity());

			buttonSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
					
						Utils.setTypeface(Utils.getTypeface(getActivity(),
								languages
								.get(speakingLanguageIndex)[2]));
						Utils.setGravity(getActivity(), languages
								.get(speakingLanguageIndex)[2]);		
						
						// The native code must be stored before the download call, because
						// downloadAndUnzipRequiredLessonFiles reads it back to queue the native
						// vocabulary audio.
						Utils.setUserNativeLanguageCode(languages.get(speakingLanguageIndex)[2]);
						userSelectedLanguageId = languages.get(speakingLanguageIndex)[0];
						
						String nativeLanguageCode = languages.get(speakingLanguageIndex)[2];
						// In mono-lingual builds the learning code was set by the loader when it
						// removed the ZH row.
						downloadAndUnzipRequiredLessonFiles(Utils.getLearingLanguageCode());
						
						showLanguageSavedAlert(nativeLanguageCode);						
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Posted so it runs after layout, when getHeight returns the real height; before
			// layout the height would be 0 and the icon would have no size.
			buttonSave.post(new Runnable() {

				@Override
				public void run() {
					int percent = getResources().getInteger(R.integer.button_drawable_precent);
					// A percent of 0 or less leaves the button without an icon.
					if(percent > 0) {
						Bitmap bm = BitmapFactory.decodeResource(getActivity()
								.getResources(), R.drawable.icon_save_language);
						// Example: a 120px-high button and percent 40 give a 48px square icon.
						int length = ((buttonSave.getHeight() * percent)/100);
						Bitmap newBm = ImageUtils.getResizeImage(bm, length, length);
						BitmapDrawable bd = new BitmapDrawable(newBm);
						buttonSave.setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);						
					}
				}
			});

			new AsyncTask<String, String, String>() {

				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {
					// Shown on the UI thread before loading starts and dismissed in onPostExecute.
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... params) {

					try {
						languages = getActivity()
								.getDatabaseAccessor().getLanguageList();
					
						// Records the first ZH row as the learning language and removes it, so it
						// cannot be chosen as the native one; the break stops after that single
						// removal, so the shifted indices are never visited.
						if(Constants.IS_MONO_LINGUAL) {
							for (int i = 0; i < languages.size(); i++) {
								if("ZH".equals(languages.get(i)[2])) {
									Utils.setLearingLanguageCode(languages.get(i)[2]);
									Utils.setLearingLanguageName(languages.get(i)[1]);
									languages.remove(i);
									break;
								}
							}
						}						

						// Names in these scripts go through their handler before display; rows
						// with other codes keep the stored name.
						for (int i = 0; i < languages.size(); i++) {
							if ("AR".equals(languages.get(i)[2])) {
								languages.get(i)[1] = ArabicHandler
										.formatArabic(languages.get(i)[1]);
							} else if ("UR".equals(languages.get(i)[2])) {
								languages.get(i)[1] = UrduHandler
										.formatUrdu2(languages.get(i)[1]);
							}else if ("HE".equals(languages.get(i)[2])) {
								languages.get(i)[1] = HebrewHandler
										.formatHebrew(languages.get(i)[1]);
							}else if ("HI".equals(languages.get(i)[2])) {
								languages.get(i)[1] = HindiHandler
										.formatHindi(languages.get(i)[1]);							
							}else if ("BN".equals(languages.get(i)[2])) {
								languages.get(i)[1] = BanglaHandler
										.formatBangla(languages.get(i)[1]);
							}else if ("MR".equals(languages.get(i)[2])) {
								languages.get(i)[1] = MarathiHandler
										.formatMarathi(languages.get(i)[1]);
							}else if ("TE".equals(languages.get(i)[2])) {
								languages.get(i)[1] = TeluguHandler
										.format(languages.get(i)[1]);
							}
						}
					}
					catch (Exception e) { 
						e.printStackTrace(); 
					}					
					
					// The result is unused; the loaded data reaches the UI through the languages
					// field.
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						// Attached only after loading, so the spinner's first count already sees
						// the full list.
						spinnerNativeLanguage.setAdapter(adap);

						spinnerNativeLanguage
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> parentView,
											View selectedItemView, int position,
											long id) {
										try {
											// The adapter maps positions straight onto list
											// indices, so the position is the row index.
											speakingLanguageIndex = position;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parentView) {
									}
								});

						// The locale language is a lower-case code such as "en", so it is compared
						// to the stored codes ignoring case; if several rows match, the last one
						// wins.
						String localLang = Locale.getDefault().getLanguage();
						int position = -1;
						
						// Both default to 0, so without an EN row the fallback selects the first
						// row.
						int engIndex = 0;
						int espIndex = 0;
						
						int len = languages.size();
						for (int i = 0; i < len; i++) {
							String lanCode = languages.get(i)[2];
							
							if("EN".equalsIgnoreCase(lanCode)) {
								engIndex = i;
							} else if("ES".equalsIgnoreCase(lanCode)) {
								espIndex = i;
							}
							if(localLang.equalsIgnoreCase(lanCode)) {
								position = i;
							}
						}					
						
						// Example: with locale "fr" and rows EN, ES, FR, position is 2; with
						// locale "sv" and no matching row, the EN row at index 0 is selected.
						if(position != -1) {
							spinnerNativeLanguage.setSelection(position);	
						}
						else {
							if("ZH".equals("EN")) {
								spinnerNativeLanguage.setSelection(espIndex);
							}
							else {
								spinnerNativeLanguage.setSelection(engIndex);
							}
						}

						// Reached only when nothing above threw.
						spinnerProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute(new String[0]);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the rows of the outer languages list directly and keeps no copy of its own.
	 */
	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			return languages != null ? languages.size() : 0;
		}

		public Object getItem(int position) {
			// Returns the display name of the row, not the whole array.
			return languages != null ? languages.get(position)[1] : null;
		}

		class ViewHolder {
			ImageView imageView;
			TextView languageCode;
			TextView languageName;
		}

		@Override
		public long getItemId(int position) {
			// Ids are always 0; selection is tracked by position.
			return 0;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for a new row; recycled rows reuse the
			// ViewHolder kept in their tag.
			if (row == null) {
				row = mInflater.inflate(R.layout.rd_lan_list_content, null);
				holder = new ViewHolder();

				holder.imageView = (ImageView) row
						.findViewById(R.id.flag_image);
				holder.languageCode = (TextView) row
						.findViewById(R.id.language_code_label);
				holder.languageName = (TextView) row
						.findViewById(R.id.language_label);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			// The flag is a raw resource named by the lower-case code, e.g. "AR" looks for "ar";
			// getIdentifier returns 0 when no such resource exists.
			String imageName = languages.get(position)[2].toLowerCase();
			int resId = context.getResources().getIdentifier(imageName, "raw",
					context.getClass().getPackage().getName());

			if (resId != 0) {
				Bitmap b1 = BitmapFactory.decodeResource(
						context.getResources(), resId);
				holder.imageView.setImageBitmap(b1);
			}
			holder.languageName.setTypeface(Utils.getTypeface(context,
					languages.get(position)[2]));
			holder.languageCode.setText(languages.get(position)[2]);
			holder.languageName.setText(languages.get(position)[1]);

			Utils.initListItemBackground(row, position, languages.size(), false);

			// Reading size on each bind lets notifyDataSetChanged apply a new font factor.
			holder.languageCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			holder.languageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			return row;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			LinearLayout.LayoutParams ivBannerLogoLayoutParam = (LinearLayout.LayoutParams) ivBannerLogo
					.getLayoutParams();
			// The banner weights follow the same orientation rule as in the constructor.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				ivBannerLogoLayoutParam.weight = 35.0f;
				ivBannerLogo.setLayoutParams(ivBannerLogoLayoutParam);
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				ivBannerLogoLayoutParam.weight = 70.0f;
				ivBannerLogo.setLayoutParams(ivBannerLogoLayoutParam);
			}

			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mainViewContainer.getLayoutParams();
			// Container weights are read from integer resources at each change rather than cached,
			// so values for the new configuration are used.
			llp.weight = getResources().getInteger(R.integer.choose_language_hori);
			mainViewContainer.setLayoutParams(llp);
			
			llp = (LinearLayout.LayoutParams)mainView.getLayoutParams();
			llp.weight = getResources().getInteger(R.integer.choose_language_verti);
			mainView.setLayoutParams(llp);
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the download list in this order: alphabet images and audio when their URLs are
	 * present, ten numbered sound archives, vocabulary images, learning-language vocabulary audio,
	 * then native-language vocabulary audio if a native code is set. The activity then receives
	 * the whole list in a single call.
	 */
	private void downloadAndUnzipRequiredLessonFiles(String learningLangugaeCode) {
		try {
			getActivity().isLicensed(learningLangugaeCode);

			List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();

			JSONObject jAlphabteInfo = getActivity().getDatabaseAccessor().getAlphabetInfo(learningLangugaeCode);			
			if(jAlphabteInfo != null) {
				// Example: learning code "ZH" gives the prefix "alphabet_ZH".
				String prefix = String.format(Locale.ENGLISH, "alphabet_%s", learningLangugaeCode);
				String imagesUrl = jAlphabteInfo.optString("imagesUrl");
				String audiosUrl = jAlphabteInfo.optString("audiosUrl");					
				// optString returns an empty string for a missing key, so the length check skips
				// absent URLs.
				if(imagesUrl != null && imagesUrl.length() > 0) {
					downloadInfos.add( new DownloadInfo(imagesUrl, prefix, null, learningLangugaeCode) );
				}
				if(audiosUrl != null && audiosUrl.length() > 0) {
					downloadInfos.add( new DownloadInfo(audiosUrl, prefix, null, learningLangugaeCode) );
				}				
			}
			for (int i = 0; i < 10; i++) {
				// %02d pads the index, so i from 0 to 9 gives file names from ZH01 to ZH10 for
				// code "ZH".
				downloadInfos.add( new DownloadInfo(String.format(Locale.ENGLISH, "http://www.lessons.example/soundzip/%s%02d.zip", learningLangugaeCode, Integer.valueOf(i + 1)), "", null, learningLangugaeCode) );
			}

				downloadInfos.add( new DownloadInfo(Constants.getVocabImgUrl(getActivity()), "vocab_", "KEY_VOCAB_FILES_DOWNLOAD_2", "VOCAB") );
				// The key and prefix include the language code, so learning and native audio
				// entries never share a key string.
				downloadInfos.add( new DownloadInfo(String.format(Locale.ENGLISH, "http://www.vocabulary.example/vocabulary/%smp3.zip", learningLangugaeCode), learningLangugaeCode + "vocab_", "KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2" + learningLangugaeCode, learningLangugaeCode) );
			
			// Set by the save handler just before this method runs.
			String userNativeLangiageCode = Utils.getUserNativeLanguageCode();
			if(userNativeLangiageCode != null) {
				downloadInfos.add( new DownloadInfo(String.format(Locale.ENGLISH, "http://www.vocabulary.example/vocabulary/%smp3.zip", userNativeLangiageCode), userNativeLangiageCode + "vocab_", "KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2" + userNativeLangiageCode, userNativeLangiageCode) );						
			}

			getActivity().downloadAndUnzipFiles(downloadInfos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			// Only the font-factor key is handled; other preference changes are ignored.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
						* factor);
				tvISpeak.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
						* factor);
				
				size = textSize5 * factor;
				// Redraws the visible rows so getView applies the new size.
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Shows the saved message; confirming it dismisses the dialog and opens the main menu with the
	 * selected language id.
	 */
	private void showLanguageSavedAlert(String nativeLanguageCode) {
		
		try {
			DialogUtils.showAlertMessage(getActivity(), getString(R.string.language_selection_saved), new DialogUtils.OnDialogButtonClickListener() {
				
				@Override
				public void onClick(Dialog dialog) {
					
					dialog.dismiss();
					
					try {
						Bundle args = new Bundle();
						args.putString("SELECTED_LANGUAGE_ID", userSelectedLanguageId);
						// Reads userSelectedLanguageId at click time, so it carries the value set
						// by the most recent save.
						pushViewControllerClearingAll(new MainMenuViewController(getTabRootManager(), args));
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
