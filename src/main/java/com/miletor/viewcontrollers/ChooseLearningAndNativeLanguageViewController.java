/*
 * Lets the user pick a native language and a language to learn from one shared list, then saves
 * the pair and queues lesson downloads for it. The constructor binds views and sizes text from the
 * activity's size values. It then starts an AsyncTask that loads the list from the activity's
 * database accessor off the UI thread, reshapes some names for their script, binds both spinners
 * to one adapter and preselects defaults. Spinner listeners store positions in two index fields
 * that the save button reads. Saving passes the choice to Utils setters, builds the download list
 * and shows an alert whose button opens the main menu with the chosen native language id.
 * Configuration and preference callbacks reapply layout weights and text sizes.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.miletor.utils.DialogUtils.OnDialogButtonClickListener;
import com.miletor.utils.DialogUtils.SpinnerProgressDialog;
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

public class ChooseLearningAndNativeLanguageViewController extends
		AbstractViewController {
	private Spinner spinnerNativeLanguage;
	private Spinner spinnerLearnigLanguage;
	private Button buttonSave;
	/**
	 * Positions in languages, written only by the spinner listeners; both start at 0, so saving
	 * before the list loads counts as the same language on both sides and shows the rejection
	 * alert.
	 */
	private int learningLanguageIndex;
	private int speakingLanguageIndex;
	/**
	 * Each entry holds an id at [0], a display name at [1] and an upper-case language code at [2];
	 * the adapter reads this field on every call, so replacing the list in the background task is
	 * seen once the adapter is bound.
	 */
	private List<String[]> languages = new ArrayList<String[]>();
	private View mainView;
	private View mainViewContainer;
	private EfficientAdapter adap;
	private float textSize3;
	/**
	 * Pixel text size for adapter rows, equal to textSize5 times the other-text factor, e.g. 20 *
	 * 1.5 = 30 px; recomputed when that preference changes.
	 */
	private float size;
	private TextView titleTextView;
	private TextView tvWantToLeanr;
	private TextView tvISpeak;
	private ImageView ivBannerLogo;
	private float textSize5;

	public ChooseLearningAndNativeLanguageViewController(
			AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_choose_learning_and_native_language);
		try {

			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float fontSizeFactorOtherTexts = getActivity()
					.getOtherTextFontSizeFactor();
			size = textSize5 * fontSizeFactorOtherTexts;
			mainView = (View) findViewById(R.id.main_view);
			mainViewContainer = (View) findViewById(R.id.main_view_container);
			spinnerNativeLanguage = (Spinner) findViewById(R.id.spinner_native_language);
			spinnerLearnigLanguage = (Spinner) findViewById(R.id.spinner_learning_language);
			ivBannerLogo = (ImageView) findViewById(R.id.iv_banner_logo);
			// Failures here, such as layout params that are not LinearLayout params, are swallowed
			// so the rest of the setup still runs; orientations other than landscape (35) and
			// portrait (70) leave the weight unchanged.
			try {
				Configuration config = getActivity().getResources()
						.getConfiguration();
				LinearLayout.LayoutParams ivBannerLogoLayoutParam = (LinearLayout.LayoutParams) ivBannerLogo
						.getLayoutParams();
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					ivBannerLogoLayoutParam.weight = 35;
					ivBannerLogo.setLayoutParams(ivBannerLogoLayoutParam);
				} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					ivBannerLogoLayoutParam.weight = 70;
					ivBannerLogo.setLayoutParams(ivBannerLogoLayoutParam);
				}
			} catch (Exception e) {
			}
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* fontSizeFactorOtherTexts);
			tvWantToLeanr = (TextView) findViewById(R.id.tv_i_want_to_learn);
			tvISpeak = (TextView) findViewById(R.id.tv_i_speak);
			tvWantToLeanr.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize3 * fontSizeFactorOtherTexts);
			tvISpeak.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* fontSizeFactorOtherTexts);
			buttonSave = (Button) findViewById(R.id.button_save);
			adap = new EfficientAdapter(getActivity());
			buttonSave.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Equal positions mean the same language on both sides, which is rejected
						// with an alert and nothing is saved.
						if (learningLanguageIndex != speakingLanguageIndex) {
							String learingLangugaeCode = languages
									.get(learningLanguageIndex)[2];
							String nativeLangiageCode = languages
									.get(speakingLanguageIndex)[2];
							// The Utils setters run before downloadAndUnzipRequiredLessonFiles,
							// which reads the native code back through
							// Utils.getUserNativeLanguageCode to choose the native vocabulary
							// audio.
							Utils.setLearingLanguageCode(learingLangugaeCode);
							Utils.setLearingLanguageName(languages
									.get(learningLanguageIndex)[1]);
							Utils.setTypeface(Utils.getTypeface(
									getActivity(), nativeLangiageCode));
							Utils.setGravity(getActivity(),
									nativeLangiageCode);
							Utils.setUserNativeLanguageCode(nativeLangiageCode);
							// Kept in a field because the saved-alert callback reads it later,
							// after this click handler has returned.
							userSelectedLanguageId = languages
									.get(speakingLanguageIndex)[0];
							downloadAndUnzipRequiredLessonFiles(learingLangugaeCode);
							showLanguageSavedAlert(learingLangugaeCode,
									nativeLangiageCode);
						} else {
							DialogUtils
									.showAlertMessage(
											getActivity(),
											getString(R.string.message_same_spleaking_and_learning_languages),
											new OnDialogButtonClickListener() {
												@Override
												public void onClick(
														Dialog dialog) {
													dialog.dismiss();
												}
											});
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			});
			// The icon is a square twice the default button text size, e.g. 16 px gives a 32 x 32
			// bitmap.
			int buttonImageSize = getActivity().getResources()
					.getDimensionPixelSize(R.dimen.text_size_button_default) * 2;
			buttonSave
					.setCompoundDrawablesWithIntrinsicBounds(
							new BitmapDrawable(ImageUtils.getResizeImage(
									BitmapFactory.decodeResource(getActivity()
											.getResources(),
											R.drawable.icon_save_language),
									buttonImageSize, buttonImageSize)), null,
							null, null);
			// The progress dialog opens on the UI thread before loading starts. The exception
			// field carries a failure from the background step to onPostExecute, which shows it.
			new AsyncTask<String, String, String>() {
				Exception exception;
				SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils
							.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				};

				@Override
				protected String doInBackground(String... params) {
					try {
						// The spinners get the adapter only in onPostExecute, so they never read
						// the list while this background assignment is in progress.
						languages = getActivity().getDatabaseAccessor()
								.getLanguageList();
						// Names whose code is AR, UR, HE, HI, BN, MR or TE are replaced in place
						// by the matching handler's output; names with any other code stay as
						// loaded.
						for (int i = 0; i < languages.size(); i++) {
							if ("AR".equals(languages.get(i)[2])) {
								languages.get(i)[1] = ArabicHandler
										.formatArabic(languages.get(i)[1]);
							} else if ("UR".equals(languages.get(i)[2])) {
								languages.get(i)[1] = UrduHandler
										.formatUrdu2(languages.get(i)[1]);
							} else if ("HE".equals(languages.get(i)[2])) {
								languages.get(i)[1] = HebrewHandler
										.formatHebrew(languages.get(i)[1]);
							} else if ("HI".equals(languages.get(i)[2])) {
								languages.get(i)[1] = HindiHandler
										.formatHindi(languages.get(i)[1]);
							} else if ("BN".equals(languages.get(i)[2])) {
								languages.get(i)[1] = BanglaHandler
										.formatBangla(languages.get(i)[1]);
							} else if ("MR".equals(languages.get(i)[2])) {
								languages.get(i)[1] = MarathiHandler
										.formatMarathi(languages.get(i)[1]);
							} else if ("TE".equals(languages.get(i)[2])) {
								languages.get(i)[1] = TeluguHandler
										.format(languages.get(i)[1]);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// The list may now be partly reshaped, or still the empty initial list;
						// onPostExecute reports the error after binding whatever is there.
						exception = e;
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						// Both spinners share one adapter, so a position means the same languages
						// entry in either spinner, which is what the save handler relies on.
						spinnerNativeLanguage.setAdapter(adap);
						spinnerNativeLanguage
								.setOnItemSelectedListener(new OnItemSelectedListener() {
									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										try {
											speakingLanguageIndex = position;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {
									}
								});
						spinnerLearnigLanguage.setAdapter(adap);
						spinnerLearnigLanguage
								.setOnItemSelectedListener(new OnItemSelectedListener() {
									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										try {
											learningLanguageIndex = position;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {
									}
								});
						// The device locale's language is upper-cased and matched against code
						// [2], e.g. "fr" becomes "FR". If FR is at 3 and EN at 1, native is 3 and
						// learning is 1. For an English device, native is enPos and learning falls
						// back to esPos. Without EN or ES, the positions stay 0.
						Locale locale = Locale.getDefault();
						String lang = locale.getLanguage().toUpperCase();
						int nativeLangPostion = -1, enPos = 0, esPos = 0;
						for (int i = 0, size = languages.size(); i < size; i++) {
							if (languages.get(i)[2].equals("EN"))
								enPos = i;
							else if (languages.get(i)[2].equals("ES"))
								esPos = i;
							if (languages.get(i)[2].equals(lang))
								nativeLangPostion = i;
						}
						if (nativeLangPostion == -1)
							nativeLangPostion = enPos;
						spinnerNativeLanguage.setSelection(nativeLangPostion);
						if (nativeLangPostion != enPos) {
							spinnerLearnigLanguage.setSelection(enPos);
						} else {
							spinnerLearnigLanguage.setSelection(esPos);
						}
						spinnerProgressDialog.dismiss();
					} catch (Exception e) {
						exception = e;
						e.printStackTrace();
					}

					// The alert text comes from Utils.getException for a failure in either the
					// background or the post step.
					if (exception != null) {
						DialogUtils.showAlertMessage(getActivity(),
								Utils.getException(exception));
						return;
					}
				}
			}.execute();

		} catch (Exception e) {
			// Any failure while building the screen is shown to the user rather than thrown.
			e.printStackTrace();
			DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
		}

	}

	/**
	 * Caches a row's three child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView languageCode;
		TextView languageName;
	}

	/**
	 * Reads the outer languages and size fields on each call, so notifyDataSetChanged is enough to
	 * redraw rows at a new text size.
	 */
	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			return languages != null ? languages.size(): 0;
		}

		public Object getItem(int position) {
			// Returns the display name, not the whole entry; the listeners use positions, not
			// items.
			return languages != null ? languages.get(position)[1] : null;
		}

		public long getItemId(int position) {
			// Always 0; nothing here selects by id.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_lan_list_content,
						null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.flag_image);
				holder.languageCode = (TextView) convertView
						.findViewById(R.id.language_code_label);
				holder.languageName = (TextView) convertView
						.findViewById(R.id.language_label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The flag is a raw resource named by the lower-cased code, e.g. "DE" looks up "de" in
			// the package of the context's class. When getIdentifier returns 0, the image view is
			// left as it was.
			String flagName = languages.get(position)[2].toLowerCase();
			int res = context.getResources().getIdentifier(flagName, "raw",
					context.getClass().getPackage().getName());
			if (res != 0) {
				Bitmap flagImage = BitmapFactory.decodeResource(
						context.getResources(), res);
				holder.imageView.setImageBitmap(flagImage);
			}
			// The row's typeface comes from its own language code, so each name is drawn in a font
			// for its script.
			holder.languageName.setTypeface(Utils.getTypeface(context,
					languages.get(position)[2]));
			holder.languageCode.setText(languages.get(position)[2]);
			holder.languageName.setText(languages.get(position)[1]);
			// Utils picks the row background from the row's position and the total count.
			Utils.initListItemBackground(convertView, position, languages.size(), false);
			holder.languageCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			holder.languageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			return convertView;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			LinearLayout.LayoutParams ivBannerLogoLayoutParam = (LinearLayout.LayoutParams) ivBannerLogo
					.getLayoutParams();
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				ivBannerLogoLayoutParam.weight = 35;
				ivBannerLogo.setLayoutParams(ivBannerLogoLayoutParam);
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				ivBannerLogoLayoutParam.weight = 70;
				ivBannerLogo.setLayoutParams(ivBannerLogoLayoutParam);
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainViewContainer
					.getLayoutParams();
			lp.weight = getResources().getInteger(
					R.integer.choose_language_hori);
			mainViewContainer.setLayoutParams(lp);
			lp = (LinearLayout.LayoutParams) mainView.getLayoutParams();
			lp.weight = getResources().getInteger(
					R.integer.choose_language_verti);
			mainView.setLayoutParams(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void downloadAndUnzipRequiredLessonFiles(
			String learingLangugaeCode) {
		try {
			getActivity().isLicensed(learingLangugaeCode);
			List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
			// Alphabet files are optional: when info exists, its non-empty image and audio URLs
			// are each queued under a directory named from the code, e.g. "DE" gives
			// "alphabet_DE".
			JSONObject jAlphabteInfo = getActivity().getDatabaseAccessor()
					.getAlphabetInfo(learingLangugaeCode);
			if (jAlphabteInfo != null) {
				String dirName = String.format(Locale.ENGLISH, "alphabet_%s", learingLangugaeCode);
				String imagesUrl = jAlphabteInfo.optString("imagesUrl");
				String audiosUrl = jAlphabteInfo.optString("audiosUrl");
				if (imagesUrl != null && imagesUrl.length() > 0) {
					downloadInfos.add(new DownloadInfo(imagesUrl, dirName, null, learingLangugaeCode));
				}
				if (audiosUrl != null && audiosUrl.length() > 0) {
					downloadInfos.add(new DownloadInfo(audiosUrl, dirName, null, learingLangugaeCode));
				}
			}
			// Queues ten quiz sound archives numbered 01 to 10 after the code, e.g. DE01.zip
			// through DE10.zip, with an empty directory name and a null key.
			for (int i = 0; i < 10; i++) {
				String sQuizFileUrlString = String.format(Locale.ENGLISH,
						"http://www.lessons.example/50languages/soundzip/%s%02d.zip",
						learingLangugaeCode, i + 1);
				downloadInfos.add(new DownloadInfo(sQuizFileUrlString, "",
						null, learingLangugaeCode));
			}
			// The vocabulary image archive URL comes from Constants, with a fixed key and "VOCAB"
			// in place of a language code.
			downloadInfos.add(new DownloadInfo(Constants
					.getVocabImgUrl(getActivity()), "vocab_",
					"KEY_VOCAB_FILES_DOWNLOAD_2", "VOCAB"));
			String sVocabUrlString = String.format(Locale.ENGLISH,
					"http://www.vocabulary.example/50languages/vocabulary/%smp3.zip",
					learingLangugaeCode);
			// Learning-language vocabulary audio uses directory and key values suffixed with the
			// code, e.g. "DEvocab_" and "KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2DE". The native code gets
			// the same treatment below, so audio for both languages is queued.
			downloadInfos.add(new DownloadInfo(sVocabUrlString,
					learingLangugaeCode + "vocab_",
					"KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2" + learingLangugaeCode,
					learingLangugaeCode));
			String userNativeLangiageCode = Utils.getUserNativeLanguageCode();
			if (userNativeLangiageCode != null) {
				sVocabUrlString = String
						.format(Locale.ENGLISH,
								"http://www.vocabulary.example/50languages/vocabulary/%smp3.zip",
								userNativeLangiageCode);
				downloadInfos
						.add(new DownloadInfo(sVocabUrlString,
								userNativeLangiageCode + "vocab_",
								"KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2" + userNativeLangiageCode,
								userNativeLangiageCode));
			}

			// The whole list goes to the activity in one call, so an exception at any earlier step
			// means nothing is queued.
			getActivity().downloadAndUnzipFiles(downloadInfos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			// Only the other-text font factor key is handled: the three labels are resized, size
			// is recomputed, and the adapter refresh redraws the spinner rows at that size.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float fontSizeFactorOtherTexts = getActivity()
						.getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
						* fontSizeFactorOtherTexts);
				tvWantToLeanr.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
						* fontSizeFactorOtherTexts);
				tvISpeak.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
						* fontSizeFactorOtherTexts);
				size = textSize5 * fontSizeFactorOtherTexts;

				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Written by the save handler from entry [0] of the native language and read when the saved
	 * alert's button is pressed.
	 */
	private String userSelectedLanguageId;

	private void showLanguageSavedAlert(String learingLangugaeCode,
			String nativeLangiageCode) {
		try {
			DialogUtils.showAlertMessage(getActivity(),
					getString(R.string.language_selection_saved),
					new OnDialogButtonClickListener() {
						@Override
						public void onClick(Dialog dialog) {
							dialog.dismiss();
							try {
								// The main menu controller receives the native language id under
								// SELECTED_LANGUAGE_ID and is pushed through
								// pushViewControllerClearingAll.
								Bundle bundle = new Bundle();
								bundle.putString(
										"SELECTED_LANGUAGE_ID",
										userSelectedLanguageId);
								pushViewControllerClearingAll(new MainMenuViewController(
										getTabRootManager(), bundle));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
