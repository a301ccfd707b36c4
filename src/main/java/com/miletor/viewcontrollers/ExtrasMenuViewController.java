/*
 * Builds the extras menu grid: the constructor works out which features suit the current learning
 * and native language codes, fills the shared items vector with icon/label pairs and binds it to a
 * GridView through EfficientAdapter. A tap on a cell is routed by the item's drawable ID in
 * onListItemClick, which pushes another view controller, opens a URL or starts a multi-step flow.
 * The alphabet and vocabulary flows first check for local content, through file counts on a
 * background task or through preference flags. When content is missing they show a confirm popup,
 * then run a download-and-unzip task with a two-level progress dialog before pushing the target
 * screen. onResume and onSharedPreferenceChanged keep the grid current by dropping the remove-ads
 * entry once licensed and by rescaling labels when the font factor changes.
 */
package com.miletor.viewcontrollers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miletor.utils.Canceller;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DownloadInfo;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.zh.DownloadAndUnzipListener;
import com.miletor.zh.R;

import java.io.File;
import java.io.FilenameFilter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The items vector is the only data source for the grid, and the adapter reads it directly, so any
 * add or remove must be followed by adap.notifyDataSetChanged().
 */
public class ExtrasMenuViewController extends AbstractViewController {
	public TextView titleTextView;
	public GridView gridView;
	public Button buttonBuyTheBook;
	/**
	 * Insertion order in the constructor is the display order of the grid cells.
	 */
	public Vector<ListItem> items = new Vector<ListItem>();
	public EfficientAdapter adap;
	public Bundle args;
	/**
	 * The three availability flags are computed once in the constructor and are not refreshed
	 * afterwards.
	 */
	public boolean isVocabularyBlocked;
	public boolean isCrosswordPuzzlesAvailable;
	public boolean isOppositeAvailable;
	/**
	 * Stays 0 when the database has no alphabet info for the learning language, which also hides
	 * the alphabet tile.
	 */
	public int alphabetCount;
	/**
	 * Kept as a field because ListItem does not override equals, so items.remove(removeAd) matches
	 * only this exact instance.
	 */
	public ListItem removeAd;
	/**
	 * textSize0 and textSize3 are the unscaled base sizes, kept so that a later font-factor change
	 * can recompute size and the title size from them.
	 */
	public float size, textSize0, textSize3;
	public String learningLanguageCode, nativeLanguageCode, alphabetAudiosUrl, alphabetImagesUrl;
	/**
	 * Count of images expected per alphabet entry; showAlphabets multiplies it by alphabetCount to
	 * get the number of PNG files required.
	 */
	public int numberOfImages;

	/**
	 * Any exception thrown during setup is shown in an alert, and the remaining fields keep their
	 * defaults, so later callbacks must tolerate a partly built screen.
	 */
	public ExtrasMenuViewController(AbstractTabRootManager manager, Bundle args) {
		super(manager, R.layout.rd_extras_menu);
		try {
			// Lets the user rotate this screen; onDestroy sets the activity back to portrait.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			this.args = args;
			textSize3 = getActivity().getTextSize3();
			// The two-column layout uses text size 2 and every other column count uses size 0, so
			// labels fit the narrower or wider cells.
			textSize0 = getResources().getInteger(R.integer.number_of_column_main_menu) == 2 ? getActivity()
					.getTextSize2() : getActivity().getTextSize0();
			// Label size in pixels; for example, a factor of 1.2 with a textSize0 of 30 px gives
			// 36 px labels.
			size = getActivity().getOtherTextFontSizeFactor() * textSize0;
			float textFontSizeFactory = getActivity().getOtherTextFontSizeFactor();
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSizeFactory * textSize3);
			buttonBuyTheBook = (Button) findViewById(R.id.button_buy);
			gridView = (GridView) findViewById(R.id.gridview);
			buttonBuyTheBook.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent types = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.BUY_BOOK_URL));
						getActivity().startActivity(types);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});

			// The list variable is reused for three lookups; vocabulary is blocked if either the
			// learning code or the native code is listed.
			List<String> iso = Arrays.asList(Constants.VOCABULARY_BLOCKED);
			learningLanguageCode = Utils.getLearingLanguageCode();
			nativeLanguageCode = Utils.getUserNativeLanguageCode();
			isVocabularyBlocked = iso.contains(learningLanguageCode) || iso.contains(nativeLanguageCode);
			iso = Arrays.asList(Constants.CROSSWORD_PUZZLE_SUPPORTED);
			isCrosswordPuzzlesAvailable = iso.contains(nativeLanguageCode);
			iso = Arrays.asList(Constants.OPPOSITES_LANGUAGES);
			isOppositeAvailable = iso.contains(Utils.getLearingLanguageCode());
			removeAd = new ListItem(R.drawable.icon_remove_ads, getString(R.string.remove_ads));
			// The remove-ads tile appears only while the learning language is unlicensed; onResume
			// and onSharedPreferenceChanged remove it after a purchase.
			if (!getActivity().isLicensed(learningLanguageCode)) {
				items.add(removeAd);
			}

			items.add(new ListItem(R.drawable.selectlanguage, getString(R.string.reset_language_preferance)));
			items.add(new ListItem(R.drawable.phrasebook, getString(R.string.phrase_book)));
			items.add(new ListItem(R.drawable.downloadmp3, getString(R.string.download_bilingual_audios)));

			// getInt throws when "count" or "images" is missing, which lands in the constructor's
			// catch; optString returns an empty string for a missing URL, and the later length
			// checks treat that as no URL.
			JSONObject alphabetObject = getActivity().getDatabaseAccessor().getAlphabetInfo(learningLanguageCode);
			if (alphabetObject == null) {
				alphabetCount = 0;
			} else {
				alphabetCount = alphabetObject.getInt("count");
				numberOfImages = alphabetObject.getInt("images");
				alphabetImagesUrl = alphabetObject.optString("imagesUrl");
				alphabetAudiosUrl = alphabetObject.optString("audiosUrl");
			}
			// The alphabet tile is only added when the database reports at least one entry.
			if (alphabetCount > 0) {
				items.add(new ListItem(R.drawable.alphabet, getString(R.string.alphabet)));
			}
			items.add(new ListItem(R.drawable.number, getString(R.string.number_1_to_100)));
			// Vocabulary and the game share the same content, so both are hidden together.
			if (!isVocabularyBlocked) {
				items.add(new ListItem(R.drawable.vocabulary, getString(R.string.vocabulary)));
				items.add(new ListItem(R.drawable.play_game, getString(R.string.play_game)));
			}
			items.add(new ListItem(R.drawable.tests, getString(R.string.tests)));
			if (isCrosswordPuzzlesAvailable) {
				items.add(new ListItem(R.drawable.crossword_puzzles, getString(R.string.crossword_puzzles)));
			}
			if (isOppositeAvailable) {
				items.add(new ListItem(R.drawable.opposites, getString(R.string.opposites)));
			}
			items.add(new ListItem(R.drawable.languageandgeo, getString(R.string.language_quiz)));
			items.add(new ListItem(R.drawable.translate, getString(R.string.translate)));
			items.add(new ListItem(R.drawable.studyplan, getString(R.string.tab_study_plan)));
			items.add(new ListItem(R.drawable.score, getString(R.string.tab_your_score)));
			items.add(new ListItem(R.drawable.sos, getString(R.string.emergency_numbers)));
			items.add(new ListItem(R.drawable.radiostations, getString(R.string.radio_stations)));
			items.add(new ListItem(R.drawable.other, getString(R.string.tab_others)));
			// The column count comes from a resource integer that can differ by configuration, and
			// onConfigurationChanged reapplies it.
			gridView.setNumColumns(getResources().getInteger(R.integer.number_of_column_main_menu));
			adap = new EfficientAdapter(getActivity());
			gridView.setAdapter(adap);
		} catch (Exception e) {
			DialogUtils.showAlertMessage(getActivity(), e.getMessage(), Utils.getException(e));
			e.printStackTrace();
		}
	}

	/**
	 * Handles a return from the purchase flow; remove returns false when the tile was never added
	 * or was already removed, so the grid is only refreshed on a real change.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (getActivity().isLicensed(learningLanguageCode) && items.remove(removeAd)) {
				adap.notifyDataSetChanged();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	@SuppressLint("SourceLockedOrientationActivity")
	public void onDestroy() {
		try {
			super.onDestroy();
			// Undoes the SCREEN_ORIENTATION_USER set in the constructor, so other screens open in
			// portrait again.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			gridView.setNumColumns(getResources().getInteger(R.integer.number_of_column_main_menu));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * imageId doubles as the action key in onListItemClick, so two items sharing a drawable would
	 * trigger the same action.
	 */
	public class ListItem {
		public int imageId;
		public String lable;

		public ListItem(int imageId, String lable) {
			this.imageId = imageId;
			this.lable = lable;
		}
	}

	/**
	 * Adapter over the outer items vector; it also reads the outer size field for label text.
	 */
	public class EfficientAdapter extends BaseAdapter {
		public LayoutInflater mInflater;
		public Context context;
		public int imageSize;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.context = context;
			// Base square edge, in pixels, for cell icons.
			imageSize = getResources().getDimensionPixelSize(R.dimen.main_menu_grid_image_dimen);

		}

		@Override
		public int getCount() {
			if (items != null) {
				return items.size();
			}
			return 0;

		}

		/**
		 * Returns the label of the item at the given position.
		 */
		@Override
		public Object getItem(int position) {
			if (items != null) {
				// Returns the label string rather than the ListItem itself.
				return items.get(position).lable;
			}
			return null;

		}

		@Override
		public long getItemId(int position) {
			// Every position reports ID 0; clicks do not rely on IDs because each cell carries its
			// own listener.
			return 0;
		}

		/**
		 * Make a view to hold each grid cell.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by the GridView is null.
			if (convertView == null) {
				// Picks between two cell layouts depending on Utils.isAbove4().
				convertView = mInflater.inflate(Utils.isAbove4() ? R.layout.rd_gridview_content
						: R.layout.rd_gridview_content_4_4, null);

				// Creates a ViewHolder and store references to the two children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
				// The cell handles its own clicks through the listener set in each bind, rather
				// than through a GridView item-click listener.
				convertView.setClickable(true);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the child views.
				holder = (ViewHolder) convertView.getTag();
			}
			// Final so that the click listener created below captures the item shown in this cell
			// now.
			final ListItem listItem = items.get(position);
			// The third party logo is three times as wide as the other icons
			if (listItem.imageId == R.drawable.third_party_logo) {
				// Sizes are reset on every bind because a recycled view may still carry the wide
				// layout from another item.
				holder.imageView.getLayoutParams().width = imageSize * 3;
				holder.imageView.getLayoutParams().height = imageSize;
			} else {
				holder.imageView.getLayoutParams().width = imageSize;
				holder.imageView.getLayoutParams().height = imageSize;
			}
			// Decodes a fresh bitmap from resources on every bind, including for recycled views.
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), listItem.imageId));
			holder.listLable.setText(listItem.lable);
			// A new listener replaces the old one on each bind, so a recycled cell triggers the
			// item it currently shows and not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemClick(listItem);
				}
			});
			// Text size is applied on every bind, so notifyDataSetChanged after a font change
			// resizes all visible labels.
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
			public TextView listLable;
		}
	}

	/**
	 * Dispatches on the item's drawable ID; an unknown ID falls to default and does nothing, and
	 * any exception, such as no app for a view intent, is only printed.
	 */
	public final void onListItemClick(ListItem listItem) {
		try {
			switch (listItem.imageId) {

			case R.drawable.alphabet:
				// Alphabet goes through a file check and possibly a download before its screen
				// opens.
				showAlphabets();
				break;
			case R.drawable.opposites:
				pushViewController(new OppositesMenuViewController(getTabRootManager(), args));
				break;
			case R.drawable.languageandgeo:
				pushViewController(new LanguageQuizMenu1ViewController(getTabRootManager(), args));
				break;
			case R.drawable.translate:
				Intent typesIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GOOGLE_TRANSLATE_URL));
				getActivity().startActivity(typesIntent);
				break;
			case R.drawable.number:
				pushViewController(new NumberQuizMenuViewController(getTabRootManager(), args));
				break;
			case R.drawable.vocabulary:
				// Vocabulary and the game share the same download check; the flag only picks which
				// screen opens afterwards.
				vocabViewPressed(false);
				break;
			case R.drawable.play_game:
				vocabViewPressed(true);
				break;
			case R.drawable.phrasebook:
				pushViewController(new LessonIndexsViewController(getTabRootManager(), args));
				break;
			case R.drawable.tests:
				typesIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.TESTS_URL));
				getActivity().startActivity(typesIntent);
				break;
			case R.drawable.crossword_puzzles:
				typesIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.CORSSWORD_PUZZLES_URL));
				getActivity().startActivity(typesIntent);
				break;
			case R.drawable.studyplan:
				pushViewController(new StudyPlanViewController(getTabRootManager()));
				break;

			case R.drawable.other:
				pushViewController(new InfoViewController(getTabRootManager()));
				break;
			case R.drawable.downloadmp3:
				pushViewController(new Mp3MenuViewController(getTabRootManager()));
				break;
			case R.drawable.radiostations:
				typesIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.RADIO_STATIONS_URL));
				getActivity().startActivity(typesIntent);
				break;
			case R.drawable.selectlanguage:
				// Asks whether to delete media files before clearing the language choice.
				showResetOptions();
				break;

			case R.drawable.third_party_logo:
				typesIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
				getActivity().startActivity(typesIntent);
				break;
			case R.drawable.tab_unselected:
				printSharedPrefernaces();
				break;
			case R.drawable.icon_remove_ads:
				// Passes this controller to the purchase dialog.
				getActivity().showPurchaseDialog(this);
				break;
			case R.drawable.sos:
				pushViewController(new EmergencyNumbersContinentsViewController(getTabRootManager()));
				break;
			case R.drawable.score:
				pushViewController(new ScoreViewController(getTabRootManager()));
				break;

			default:
				break;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Collects a JSON array of {"k","v"} objects and hands it to a plain-text send chooser. It
	 * starts with one object per language row, keyed by column 2, followed by one object per
	 * stored preference, with the value as toString(); for example, two languages and three
	 * preferences give five objects.
	 */
	public final void printSharedPrefernaces() {
		try {

			SharedPreferences prefs = getSharedPreferences();
			Map<String, ?> keys = prefs.getAll();
			JSONArray array = new JSONArray();

			List<String[]> list = getActivity().getDatabaseAccessor().getLanguageList();
			for (int i = 0; i < list.size(); i++) {
				JSONObject object = new JSONObject();
				object.put("k", list.get(i)[2]);
				object.put("v", getActivity().isLicensed());
				array.put(object);
			}
			for (Map.Entry<String, ?> entry : keys.entrySet()) {
				JSONObject object = new JSONObject();
				object.put("k", entry.getKey());
				object.put("v", entry.getValue().toString());
				array.put(object);
			}
			String logText = array.toString();

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			sendIntent.putExtra(Intent.EXTRA_TEXT, logText);
			sendIntent.putExtra(Intent.EXTRA_EMAIL, Constants.RECIPIENTS);
			getActivity().startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void showAlphabets() {
		try {
			// For the learning code "fr" the prefix is "alphabet_fr", and it is matched against
			// downloaded file names below.
			final String alpabetPrefix = String.format(Locale.ENGLISH, "alphabet_%s", learningLanguageCode);
			// The list is filled in doInBackground and read in onPostExecute; an empty list means
			// every file is present.
			final List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
			new AsyncTask<String, String, String>() {
				DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
				Exception exception;
				List<String> phonetics;

				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				};

				@Override
				protected String doInBackground(String... params) {
					try {
						// An empty or null audio URL means the alphabet has no audio, so no audio
						// files are checked or requested.
						if (alphabetAudiosUrl != null && alphabetAudiosUrl.length() > 0) {
							// Accepts names such as alphabet_fr01.mp3 or alphabet_fr101.mp3, which
							// is a prefix followed by 2 or 3 digits.
							final Pattern AUDIO_ALPHABET_PATTERN = Pattern.compile(alpabetPrefix + "[0-9]{2,3}\\.mp3");
							String[] files = FileUtils.getFileList(learningLanguageCode, new FilenameFilter() {

								@Override
								public boolean accept(File dir, String filename) {
									return AUDIO_ALPHABET_PATTERN.matcher(filename).matches();
								}

							});
							// Only the count is compared: any alphabetCount matching files pass,
							// and with a count of 26 a folder holding 25 queues the whole audio
							// archive.
							if (files.length < alphabetCount) {
								downloadInfos.add(new DownloadInfo(alphabetAudiosUrl, alpabetPrefix, null,
										learningLanguageCode));
							}
						}
						if (alphabetImagesUrl != null && alphabetImagesUrl.length() > 0) {
							// Image names carry one lowercase letter after the digits, as in
							// alphabet_fr01a.png, one per image of an entry.
							final Pattern IMAGES_ALPHABET_PATTERN = Pattern.compile(alpabetPrefix + "[0-9]{2,3}[a-z]{1,1}\\.png");
							String[] files = FileUtils.getFileList(learningLanguageCode, new FilenameFilter() {

								@Override
								public boolean accept(File dir, String filename) {
									return IMAGES_ALPHABET_PATTERN.matcher(filename).matches();
								}

							});
							// With 26 entries and 2 images each, fewer than 52 matching PNG files
							// queues the image archive.
							if (files.length < alphabetCount * numberOfImages) {
								downloadInfos.add(new DownloadInfo(alphabetImagesUrl, alpabetPrefix, null,
										learningLanguageCode));
							}
						}
						// Phonetics are loaded only when nothing needs downloading; otherwise
						// forceDownloadAlphabetFiles loads them after its downloads finish.
						if (downloadInfos.size() <= 0) {
							phonetics = getActivity().getDatabaseAccessor().getAlphabetPhonetics(Utils.getLearingLanguageCode());
						}
					} catch (Exception e) {
						exception = e;
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						spinnerProgressDialog.dismiss();
						// An error takes priority over the download prompt, and the alphabet
						// screen opens only when the check found nothing missing.
						if (exception != null) {
							DialogUtils.showAlertMessage(getActivity(), Utils.getException(exception));
						} else if (downloadInfos.size() > 0) {
							showAlphabetFilesDownloadingPopup(getActivity(), getSharedPreferences(), downloadInfos,
									alphabetCount, numberOfImages);
						} else {
							if (alphabetAudiosUrl != null && alphabetAudiosUrl.length() > 0) {
								// The true argument marks that audio exists for this alphabet,
								// because an audio URL is set.
								pushViewController(new AlphabetMenuViewController(getTabRootManager(), alphabetCount,
										numberOfImages, true, phonetics));
							} else {
								pushViewController(new AlphabetMenuViewController(getTabRootManager(), alphabetCount,
										numberOfImages, false, phonetics));
							}

						}
					} catch (Exception e) {
						DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
					}
				}
			}.execute();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public final void showResetOptions() {
		// Called with an empty list before the reset prompt is shown.
		getActivity().downloadAndUnzipFiles(new ArrayList<DownloadInfo>());
		// The three listeners match the labels passed at the end, in order: yes deletes files and
		// resets, cancel only closes the dialog, and no resets without deleting.
		DialogUtils.showAlertMessage(getActivity(), null, getString(R.string.dialog_default_title),
				getString(R.string.delete_unused_mp3_files), new DialogUtils.OnDialogButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						resetLanguages(true);

					}
				}, new DialogUtils.OnDialogButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();

					}
				}, new DialogUtils.OnDialogButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						resetLanguages(false);

					}
				}, getString(R.string.yes), getString(R.string.cancel), getString(R.string.no));
	}

	/**
	 * Both branches clear the native and learning language codes and store the current time under
	 * KEY_RESET_LANGUAGES_CODE. With delete set, this happens in onPostExecute after file removal,
	 * and it also happens if the deletion threw, because doInBackground catches everything.
	 */
	public final void resetLanguages(boolean delete) {
		if (delete) {
			new AsyncTask<String, String, String>() {
				DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity(),
							getString(R.string.reorganizing_sound_files), getString(R.string.message_will_take_some_minutes));
					spinnerProgressDialog.show();
				};

				@Override
				protected String doInBackground(String... params) {
					try {
						// Column 2 of each language row is the code used as a folder name and as a
						// preference-key suffix.
						List<String[]> list = getActivity().getDatabaseAccessor().getLanguageList();
						List<String> firstLangCodes = new ArrayList<String>();
						for (int i = 0, size = list.size(); i < size; i++) {
							firstLangCodes.add(list.get(i)[2]);
						}
						FileUtils.deleteLanguageFolders(firstLangCodes);
						FileUtils.deleteFiles(new FilenameFilter() {

							@Override
							public boolean accept(File dir, String filename) {
								// Lowercasing makes the extension test case-insensitive, so
								// "A.MP3" is removed too.
								String lowerCaseFilename = filename.toLowerCase();
								return lowerCaseFilename.endsWith(".jpg") || lowerCaseFilename.endsWith(".png")
										|| lowerCaseFilename.endsWith(".mp3") || lowerCaseFilename.endsWith(".mid")
										|| lowerCaseFilename.endsWith(".ogg");
							}
						});

						// Clears the stored download state for every language so that the lesson
						// and vocabulary flows offer their downloads again after the files are
						// gone.
						for (int i = 0; i < firstLangCodes.size(); i++) {
							String code = firstLangCodes.get(i);
							Utils.markLessonsNotInSDCard(getSharedPreferences(), code);
							Utils.markVocabularyAudioNotInSDCard(getSharedPreferences(), code);
							// The same key is read by vocabViewPressed and set to true by
							// forceDownloadFiles after a successful download.
							getSharedPreferences().edit().putBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + code, false).commit();
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						spinnerProgressDialog.dismiss();
						Utils.setUserNativeLanguageCode(null);
						Utils.setLearingLanguageCode(null);
						Utils.putValue(Constants.KEY_RESET_LANGUAGES_CODE, System.currentTimeMillis());
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}.execute();

		} else {
			try {
				Utils.setUserNativeLanguageCode(null);
				Utils.setLearingLanguageCode(null);
				Utils.putValue(Constants.KEY_RESET_LANGUAGES_CODE, System.currentTimeMillis());
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds up to three DownloadInfos from preference flags: the shared vocabulary image pack,
	 * plus audio for each of the two languages when it is not yet flagged and the language appears
	 * in VOCABULARY_AUDIOS. For example, with no flags set, a listed learning language and an
	 * unlisted native language give two entries. An empty list opens the target screen at once.
	 */
	public final void vocabViewPressed(boolean enablePlay) {
		try {
			String learingLanguageCode = Utils.getLearingLanguageCode();
			String nativeLanguageCode = Utils.getUserNativeLanguageCode();
			boolean vocabularyFiles = !getSharedPreferences().getBoolean(Constants.KEY_VOCAB_FILES_DOWNLOAD, false);
			// The flag key is KEY_VOCAB_AUDIO_FILES_DOWNLOAD with the language code appended,
			// giving one flag per language.
			boolean learningLanguageAudioFiles = !getSharedPreferences().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD
					+ learingLanguageCode, false)
					&& Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(learingLanguageCode);
			boolean nativeLanguageAudioFiles = !getSharedPreferences().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD
					+ nativeLanguageCode, false)
					&& Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(nativeLanguageCode);
			List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
			if (vocabularyFiles) {
				// The image pack's key is the one forceDownloadFiles sets to true once it is
				// installed, and "VOCAB" is its subfolder.
				downloadInfos.add(new DownloadInfo(Constants.getVocabImgUrl(getActivity()), "vocab_",
						Constants.KEY_VOCAB_FILES_DOWNLOAD, "VOCAB"));
			}
			if (learningLanguageAudioFiles) {
				downloadInfos.add(new DownloadInfo(String.format(Locale.ENGLISH, Constants.VOCABULARY_AUDIO_URL, learingLanguageCode),
						learingLanguageCode + "vocab_", Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + learingLanguageCode,
						learingLanguageCode));
			}
			if (nativeLanguageAudioFiles) {
				downloadInfos.add(new DownloadInfo(String.format(Locale.ENGLISH, Constants.VOCABULARY_AUDIO_URL, nativeLanguageCode),
						nativeLanguageCode + "vocab_", Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + nativeLanguageCode, nativeLanguageCode));
			}
			if (downloadInfos.size() > 0) {
				showFilesDownloadingPopup(getActivity(), getSharedPreferences(), downloadInfos, enablePlay);
			} else {
				if (enablePlay) {
					pushViewController(new VocabularyTestListViewController(getTabRootManager(), args));
				} else {
					pushViewController(new VocabularyTopicsViewController(getTabRootManager()));
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Decides between a download message and an extract-only message by checking whether each
	 * archive is already on disk. The file name is taken from the last "/" of the URL, slash
	 * included, so ".../vocab.zip" becomes "/vocab.zip". A URL with no slash makes substring
	 * throw, which is printed and shows no dialog.
	 */
	public final void showFilesDownloadingPopup(final Context context, final SharedPreferences sharedPreferences,
			final List<DownloadInfo> downloadInfos, final boolean enablePlay) {
		try {

			boolean downloadableFileFound = false;
			for (int i = 0; i < downloadInfos.size(); i++) {
				String vocabularyFileUrl = downloadInfos.get(i).getFileUrl();
				String filename = vocabularyFileUrl.substring(vocabularyFileUrl.lastIndexOf("/"));
				File file = FileUtils.getFiftyLangFile(filename, context);
				// A missing or zero-length file counts as not downloaded; one such file is enough
				// to use the download message.
				if (!file.exists() || file.length() == 0) {
					downloadableFileFound = true;
					break;
				}
			}
			String message = downloadableFileFound ? StringUtils.getStringVocabularyDownloadMessage()
					: getString(R.string.vocabulary_extract_message);
			final boolean showitemonclick = downloadableFileFound;
			DialogUtils.showAlertMessage(context, message, new DialogUtils.OnDialogButtonClickListener() {

				@Override
				public void onClick(Dialog dialog) {
					// The offline check applies only when something must be downloaded, so
					// extracting archives already on disk works offline. The confirm dialog stays
					// open and is handed to forceDownloadFiles, which dismisses it on success.
					if (showitemonclick && !Utils.isDeviceOnline(getActivity())) {
						dialog.dismiss();
						DialogUtils.showAlertMessage(getActivity(), getString(R.string.go_online_to_install_vocabulary));
					} else {
						forceDownloadFiles(getActivity(), sharedPreferences, dialog, downloadInfos, enablePlay);
					}
				}
			}, new DialogUtils.OnDialogButtonClickListener() {

				@Override
				public void onClick(Dialog dialog) {
					dialog.dismiss();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same check as the vocabulary popup, with alphabet messages and no offline check before
	 * starting.
	 */
	public final void showAlphabetFilesDownloadingPopup(final Context context, final SharedPreferences sharedPreferences,
			final List<DownloadInfo> downloadInfos, final int alphabetCount, final int numberOfImages) {
		try {
			boolean showitemaction = false;
			for (int i = 0; i < downloadInfos.size(); i++) {
				String vocabularyFileUrl = downloadInfos.get(i).getFileUrl();
				String filename = vocabularyFileUrl.substring(vocabularyFileUrl.lastIndexOf("/"));
				File file = FileUtils.getFiftyLangFile(filename, context);
				if (!file.exists() || file.length() == 0) {
					showitemaction = true;
					break;
				}
			}
			String message = !showitemaction ? getString(R.string.alphabet_extract_message)
					: getString(R.string.alphabet_download_message);
			DialogUtils.showAlertMessage(context, message, new DialogUtils.OnDialogButtonClickListener() {

				@Override
				public void onClick(Dialog dialog) {
					forceDownloadAlphabetFiles(getActivity(), sharedPreferences, dialog, downloadInfos, alphabetCount,
							numberOfImages);
				}
			}, new DialogUtils.OnDialogButtonClickListener() {

				@Override
				public void onClick(Dialog dialog) {
					dialog.dismiss();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Processes the infos one after another on a single background task. The dialog's primary
	 * progress shows the overall percent and its secondary progress shows the current file, with
	 * both written on the worker thread and drawn in onProgressUpdate.
	 */
	public final void forceDownloadFiles(final Context context, final SharedPreferences sharedPreferences,
			final Dialog dialog, final List<DownloadInfo> downloadInfos, final boolean enablePlay) {
		try {
			new AsyncTask<String, String, String>() {
				DialogUtils.HorizontalProgressDialog progressDialog;
				String message;
				String exception;
				// These fields are shared between the worker thread and onProgressUpdate;
				// isMessageChanged marks when the text must be pushed to the dialog, so setMessage
				// is not called on every tick.
				int primaryPercent, secondaryPercent, size, currentIndex;
				boolean isMessageChanged, isUnzipping;
				Canceller canceller;

				@Override
				protected void onPreExecute() {
					try {
						secondaryPercent = primaryPercent = currentIndex = 0;
						size = downloadInfos.size();
						isMessageChanged = false;
						isUnzipping = false;
						canceller = new Canceller();
						message = String.format(getString(R.string.downloading), getString(R.string.vocab_files));

						progressDialog = DialogUtils.getProgressDialog(context, dialog, message, null, StringUtils.getStringCancel(),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The Canceller signals the download utility to stop, and
										// cancel(false) marks the task cancelled without
										// interrupting its thread.
										canceller.cancel();
										cancel(false);
										progressDialog.dismiss();
									}
								});

						// Keeps the screen on so that a long download is not interrupted by the
						// display sleeping.
						getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};

				@Override
				protected void onProgressUpdate(String... values) {
					// Updates arriving after cancel are ignored because the progress dialog has
					// already been dismissed.
					if (!canceller.isCanclled()) {
						if (isMessageChanged) {
							isMessageChanged = false;
							progressDialog.setMessage(message);
						}
						if (progressDialog.getProgress() != primaryPercent) {
							progressDialog.setProgress(primaryPercent);
						}
						progressDialog.setSecondaryProgress(secondaryPercent);
					}
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						for (int i = 0; i < size; i++) {
							currentIndex = i;
							// Overall percent at the start of item i; with 2 items, item 1 starts
							// at 50.
							primaryPercent = i * 100 / size;
							message = String.format(getString(R.string.downloading), getString(R.string.vocab_files));
							isMessageChanged = true;
							publishProgress();
							final DownloadInfo downloadInfo = downloadInfos.get(i);
							FileUtils.downloadAndExtractZippedFiles(downloadInfo.getFileUrl(), context, canceller,
									new DownloadAndUnzipListener() {
										public void progress(int progress) {
											if (secondaryPercent != progress) {
												secondaryPercent = progress;
												if (isUnzipping) {
													// While unzipping, overall progress shows item i as
													// complete; with 3 items, item 1 shows 66.
													primaryPercent = (currentIndex + 1) * 100 / size;
												} else {
													// Integer arithmetic: with 3 items, item 1 at 60
													// percent gives 100/3 = 33 plus 60/3 = 20, so 53.
													primaryPercent = currentIndex * 100 / size + secondaryPercent / size;
												}
												publishProgress();
											}
										};

										public void downloadedCompleted() {
											secondaryPercent = 0;
											message = String.format(getString(R.string.extracting), getString(R.string.vocab_files));
											isMessageChanged = true;
											publishProgress();
											// Set after the extracting message is published, so
											// later progress ticks come from the unzip phase.
											isUnzipping = true;
										}

										public void unzippingCompleted() {
											isUnzipping = false;
										}
									}, downloadInfo.getFilePrefix(), downloadInfo.getSubfolder());

							// Cancellation returns early, so this item and every later one keep
							// their download flags unset.
							if (canceller.isCanclled()) {
								return null;
							}
							// The item is only marked installed after download and extraction have
							// both returned without cancellation.
							sharedPreferences.edit().putBoolean(downloadInfo.getKey(), true).commit();
						}

					} catch (UnknownHostException e) {
						exception = StringUtils.getStringGoOnlineToInstallVocabulary();
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						exception = e.getLocalizedMessage();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						// On error the message is shown together with the confirm dialog; on
						// success that dialog is dismissed and the screen matching enablePlay
						// opens.
						if (exception != null) {
							DialogUtils.showAlertMessage(context, dialog, exception);
						} else if (!canceller.isCanclled()) {
							dialog.dismiss();
							if (enablePlay) {
								pushViewController(new VocabularyTestListViewController(getTabRootManager(), args));
							} else {
								pushViewController(new VocabularyTopicsViewController(getTabRootManager()));
							}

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
	 * Alphabet twin of forceDownloadFiles. On cancel it breaks out of the loop instead of
	 * returning, it loads phonetics only after all items finish uncancelled, and it writes no
	 * preference flags, since showAlphabets re-derives what is missing from file counts.
	 */
	public final void forceDownloadAlphabetFiles(final Context context, final SharedPreferences sharedPreferences,
			final Dialog dialog, final List<DownloadInfo> downloadInfos, final int alphabetCount, final int numberOfImages) {
		try {
			new AsyncTask<String, String, String>() {
				DialogUtils.HorizontalProgressDialog progressDialog;
				String message;
				String exception;
				int primaryPercent, secondaryPercent, size, currentIndex;
				boolean isMessageChanged, isUnzipping;
				Canceller canceller;
				List<String> phonetics;

				@Override
				protected void onPreExecute() {
					try {
						secondaryPercent = primaryPercent = currentIndex = 0;
						size = downloadInfos.size();
						isMessageChanged = false;
						isUnzipping = false;
						canceller = new Canceller();
						message = String.format(getString(R.string.downloading), getString(R.string.alphabet_files));

						progressDialog = DialogUtils.getProgressDialog(context, dialog, message, null, StringUtils.getStringCancel(),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										canceller.cancel();
										cancel(false);
										progressDialog.dismiss();
									}
								});

						getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};

				@Override
				protected void onProgressUpdate(String... values) {
					if (!canceller.isCanclled()) {
						if (isMessageChanged) {
							isMessageChanged = false;
							progressDialog.setMessage(message);
						}
						if (progressDialog.getProgress() != primaryPercent) {
							progressDialog.setProgress(primaryPercent);
						}
						progressDialog.setSecondaryProgress(secondaryPercent);
					}
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						for (int i = 0; i < size; i++) {
							currentIndex = i;
							// Progress bookkeeping matches forceDownloadFiles: during download
							// primary equals currentIndex*100/size plus secondaryPercent/size, and
							// during unzip it jumps to (currentIndex+1)*100/size.
							DownloadInfo downloadInfo = downloadInfos.get(i);
							String urlString = downloadInfo.getFileUrl();
							String prefix = downloadInfo.getFilePrefix();

							message = String.format(getString(R.string.downloading), getString(R.string.alphabet_files));
							isMessageChanged = true;
							publishProgress();
							DownloadAndUnzipListener listener = new DownloadAndUnzipListener() {
								public void progress(int progress) {
									if (secondaryPercent != progress) {
										secondaryPercent = progress;
										if (isUnzipping) {
											primaryPercent = (currentIndex + 1) * 100 / size;
										} else {
											primaryPercent = currentIndex * 100 / size + secondaryPercent / size;
										}
										publishProgress();
									}
								};

								public void downloadedCompleted() {
									secondaryPercent = 0;
									message = String.format(getString(R.string.extracting), getString(R.string.alphabet_files));
									isMessageChanged = true;
									publishProgress();
									isUnzipping = true;
								}

								public void unzippingCompleted() {
									isUnzipping = false;
								}
							};
							FileUtils.downloadAndExtractZippedFiles(urlString, context, canceller, listener, prefix,
									downloadInfo.getSubfolder());
							if (canceller.isCanclled()) {
								break;
							}

						}
						// Phonetics are fetched here because showAlphabets skipped them while
						// files were missing.
						if (!canceller.isCanclled()) {

							phonetics = getActivity().getDatabaseAccessor().getAlphabetPhonetics(Utils.getLearingLanguageCode());
						}

					} catch (UnknownHostException e) {
						// An unresolvable host maps to the alphabet-specific offline message.
						exception = getString(R.string.go_online_to_install_alphabet);
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						exception = e.getLocalizedMessage();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						if (exception != null) {
							DialogUtils.showAlertMessage(context, dialog, exception);
						} else if (!canceller.isCanclled()) {
							dialog.dismiss();
							// Passes true when an audio URL exists, matching the direct path in
							// showAlphabets.
							if (alphabetAudiosUrl != null && alphabetAudiosUrl.length() > 0) {
								pushViewController(new AlphabetMenuViewController(getTabRootManager(), alphabetCount,
										numberOfImages, true, phonetics));
							} else {

								pushViewController(new AlphabetMenuViewController(getTabRootManager(), alphabetCount,
										numberOfImages, false, phonetics));
							}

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
	 * A change to the font-factor key recomputes the title size and the cell label size; for
	 * example, textSize0 20 with a new factor of 1.5 gives 30 px. Any other key re-checks the
	 * license and drops the remove-ads tile once the learning language is licensed.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {

			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				float textFontSizeFactory = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSizeFactory * textSize3);
				size = textFontSizeFactory * textSize0;
				// The refresh makes getView reapply the new size to every visible label.
				adap.notifyDataSetChanged();
			} else if (getActivity().isLicensed(learningLanguageCode)) {
				if (items.remove(removeAd)) {
					adap.notifyDataSetChanged();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	};

}
