/*
 * Builds the main menu grid and turns each tap into an action: pushing another view controller,
 * opening a web page, or starting a download flow. The constructor decides which entries appear
 * from licence state, language-code lists, alphabet info read from the database and whether play
 * services are available, then stores them in the items vector that the adapter renders. A tap is
 * dispatched on the entry's drawable id. The vocabulary and alphabet flows first check preferences
 * or local files, ask for confirmation, then download and extract zips in an AsyncTask with
 * two-level progress before pushing the target screen. Completed vocabulary downloads are recorded
 * as preference flags, and later visits read those flags to decide what still needs downloading.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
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

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.Canceller;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DownloadInfo;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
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

public class MainMenuViewController extends AbstractViewController{
	private TextView titleTextView;
	private GridView gridView;
	/**
	 * Menu entries in display order; the adapter reads this vector directly, so adding or removing
	 * entries must be followed by notifyDataSetChanged.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();
	private Button buttonBuyTheBook;
	/**
	 * Pixel size used for the title; it is multiplied by the current font factor every time it is
	 * applied.
	 */
	private float textSize3;
	/**
	 * Base label size for grid cells, before the font factor is applied.
	 */
	private float textSize0;
	/**
	 * Label size actually used by getView, equal to textSize0 times the font factor; it is
	 * recomputed when the font preference changes.
	 */
	private float size;
	private String learningLanguageCode;
	private String nativeLanguageCode;
	private String alphabetAudiosUrl;
	private String alphabetImagesUrl;
	/**
	 * Images expected per alphabet letter; showAlphabets compares alphabetCount times this against
	 * the number of image files on disk.
	 */
	private int numberOfImages;
	private boolean isVocabularyBlocked;
	/**
	 * Kept as a field so the same instance can be removed later; ListItem does not override
	 * equals, so Vector.remove matches it by identity.
	 */
	private ListItem removeAd;
	/**
	 * Zero when the database has no alphabet info, which keeps the alphabet entry out of the menu.
	 */
	private int alphabetCount;
	private EfficientAdapter adap;
	/**
	 * Passed unchanged to the child controllers that take a Bundle.
	 */
	private Bundle args;
	private boolean isCrosswordPuzzlesAvailable;
	private boolean isOppositeAvailable;
	
	public MainMenuViewController(AbstractTabRootManager tabRootManager,Bundle args) {
		super(tabRootManager, R.layout.rd_main_menu);
		try{
			this.args = args;
			textSize3 = getActivity().getTextSize3();
			// Two-column layouts use the text-size-2 value and every other column count uses
			// text-size-0, so labels fit the narrower or wider cells.
			textSize0 = getResources().getInteger(R.integer.number_of_column_main_menu) == 2 ? getActivity().getTextSize2() : getActivity().getTextSize0();
			size = textSize0*getActivity().getOtherTextFontSizeFactor();
			float factor = getActivity().getOtherTextFontSizeFactor();
					
			titleTextView = (TextView)findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*factor);
			
			buttonBuyTheBook = (Button)findViewById(R.id.button_buy);
			gridView = (GridView)findViewById(R.id.gridview);
			
			buttonBuyTheBook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/books/buybook.htm"));
						getActivity().startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			});
			
			// Vocabulary and the vocabulary game are hidden when either the learning or the native
			// code is in the blocked list.
			List<String> blockedList = Arrays.asList(Constants.VOCABULARY_BLOCKED);
			learningLanguageCode = Utils.getLearingLanguageCode();
			nativeLanguageCode = Utils.getUserNativeLanguageCode();
			isVocabularyBlocked = blockedList.contains(learningLanguageCode) || blockedList.contains(nativeLanguageCode);
			List<String> CROSSWORD_PUZZLE_SUPPORTED_list = Arrays.asList(Constants.CROSSWORD_PUZZLE_SUPPORTED);
			// Crossword availability depends only on the native code, while opposites depend only
			// on the learning code.
			isCrosswordPuzzlesAvailable = CROSSWORD_PUZZLE_SUPPORTED_list.contains(nativeLanguageCode);
			List<String> OPPOSITES_LANGUAGES_list = Arrays.asList(Constants.OPPOSITES_LANGUAGES);
			isOppositeAvailable = OPPOSITES_LANGUAGES_list.contains(Utils.getLearingLanguageCode());
			removeAd 	= new ListItem(R.drawable.icon_remove_ads,					getString(R.string.remove_ads));
			// The remove-ads entry is added first, so it takes the first grid cell when the
			// learning language is unlicensed.
			if(!getActivity().isLicensed(learningLanguageCode)){
				items.add(removeAd);
			}
			items.add(new ListItem(R.drawable.selectlanguage, 						getString(R.string.reset_language_preferance)));
			items.add(new ListItem(R.drawable.phrasebook, 							getString(R.string.phrase_book)));
			items.add(new ListItem(R.drawable.downloadmp3, 							getString(R.string.download_bilingual_audios)));
			
			// A null result leaves the URL fields null and numberOfImages at 0; both alphabet URL
			// checks later test for null and zero length before using them.
			JSONObject jAlphabteInfo = getActivity().getDatabaseAccessor().getAlphabetInfo(learningLanguageCode);
			if(jAlphabteInfo == null){
				alphabetCount = 0;
			}else{
				alphabetCount = jAlphabteInfo.getInt("count");
				numberOfImages = jAlphabteInfo.getInt("images");
				alphabetImagesUrl = jAlphabteInfo.optString("imagesUrl");
				alphabetAudiosUrl = jAlphabteInfo.optString("audiosUrl");
			}
			
			// Only a positive count adds the alphabet entry, so showAlphabets runs only after the
			// fields above have been set from real info.
			if(alphabetCount > 0){
				items.add(new ListItem(R.drawable.alphabet, 							getString(R.string.alphabet)));
			}
			
			items.add(new ListItem(R.drawable.number, 								getString(R.string.number_1_to_100)));
			
			if(!isVocabularyBlocked){
				items.add(new ListItem(R.drawable.vocabulary, 						getString(R.string.vocabulary)));
				items.add(new ListItem(R.drawable.play_game,						getString(R.string.play_game)));
			}
			items.add(new ListItem(R.drawable.tests,								getString(R.string.tests)));
			
			if(isCrosswordPuzzlesAvailable){
				items.add(new ListItem(R.drawable.crossword_puzzles,				getString(R.string.crossword_puzzles)));
			}
			
			if(isOppositeAvailable){
				items.add(new ListItem(R.drawable.opposites, 						getString(R.string.opposites)));
			}
			
			items.add(new ListItem(R.drawable.languageandgeo, 						getString(R.string.language_quiz)));
			items.add(new ListItem(R.drawable.translate, 							getString(R.string.translate)));
			
			// The places entry is offered only when play services are reported available.
			if(getActivity().isPlayServiceAvailable()){
				items.add(new ListItem(R.drawable.places_of_interest, 				getString(R.string.places_of_interest)));
			}
			items.add(new ListItem(R.drawable.studyplan,							getString(R.string.tab_study_plan)));
			items.add(new ListItem(R.drawable.score,								getString(R.string.tab_your_score)));
			items.add(new ListItem(R.drawable.sos,									getString(R.string.emergency_numbers)));
			items.add(new ListItem(R.drawable.radiostations,						getString(R.string.radio_stations)));
			items.add(new ListItem(R.drawable.other,												getString(R.string.tab_others)));
			// The column count comes from resources so it can differ by configuration;
			// onConfigurationChanged re-reads it.
			gridView.setNumColumns(getResources().getInteger(R.integer.number_of_column_main_menu));
			adap = new EfficientAdapter(getActivity());
			gridView.setAdapter(adap);
		}catch (Exception e) {
			DialogUtils.showAlertMessage(getActivity(), e.getMessage(), Utils.getException(e));
			e.printStackTrace();
		} 
		
	}
	@Override
	public void onResume() {
		super.onResume();
		try{
			// Drops the remove-ads entry once the language becomes licensed, for example after a
			// purchase made while this screen was hidden; remove returns false when the entry is
			// already gone, so the grid is refreshed only once.
			if(getActivity().isLicensed(learningLanguageCode)){
				if(items.remove(removeAd)){
					adap.notifyDataSetChanged();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try{
			// The grid instance is kept, so only its column count has to follow the new
			// configuration.
			gridView.setNumColumns(getResources().getInteger(R.integer.number_of_column_main_menu));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A menu entry; imageId also acts as its identity in onListItemClick, so every entry needs a
	 * distinct drawable id.
	 */
	class ListItem{
		int imageId;
		String lable;
		public ListItem(int imageId, String lable) {
			this.imageId = imageId;
			this.lable = lable;
		}
	}
	
	/**
	 * Grid adapter over the outer items vector that recycles cells through a ViewHolder kept in
	 * each view's tag.
	 */
	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private int imageSize;
		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			// Base square edge for cell images in pixels; wide logos get three times this width.
			imageSize = getResources().getDimensionPixelSize(R.dimen.main_menu_grid_image_dimen);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated only when there is no recycled view; otherwise the holder
			// cached in the tag avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_gridview_content, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);

				convertView.setClickable(true);
				convertView.setTag(holder);
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ListItem listItem = items.get(position);
			// The third-party logo is laid out three times as wide as it is tall, e.g. a 40 px
			// base gives 120 by 40; every other icon is square.
			if(listItem.imageId == R.drawable.third_party_logo){
				holder.imageView.getLayoutParams().width = (imageSize*3);
				holder.imageView.getLayoutParams().height = (imageSize);
			}else{
				holder.imageView.getLayoutParams().width = imageSize;
				holder.imageView.getLayoutParams().height = imageSize;
			}
			// The bitmap is decoded again on each bind, so a recycled cell never keeps the
			// previous entry's image.
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), listItem.imageId));
			holder.listLable.setText(listItem.lable);
			
			// A new listener is attached on every bind because a recycled cell may previously have
			// shown a different entry.
			View.OnClickListener onClickListener = new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					onListItemClick(listItem);
				}
			};
			convertView.setOnClickListener(onClickListener);

			// Text size is applied on every bind so that a font-factor change becomes visible
			// after notifyDataSetChanged.
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			return convertView;
		}
		class ViewHolder {
			TextView listLable;
			ImageView imageView;
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0; stable ids are not used.
			return 0;
		}
		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			// Returns the entry's label rather than the ListItem itself.
			return items != null ? items.get(position).lable : null;
		}
	}
	
	private void onListItemClick(final ListItem listItem) {
		try{
			// The drawable id selects the action: open a dialog, push a controller with
			// getTabRootManager, or open a web page; an id with no case does nothing.
			switch(listItem.imageId){
			case R.drawable.icon_remove_ads:{
				showPurchaseDialog();
			}break;
			case R.drawable.selectlanguage:{
				showResetOptions();
			}break;
			case R.drawable.phrasebook:{
				pushViewController(new LessonIndexsViewController(getTabRootManager(), args));
			}break;
			case R.drawable.downloadmp3:{
				pushViewController(new Mp3MenuViewController(getTabRootManager()));
			}break;
			case R.drawable.alphabet:{
				showAlphabets();
			}break;
			case R.drawable.number:{
				pushViewController(new NumberQuizMenuViewController(getTabRootManager(), args));
			}break;
			case R.drawable.vocabulary:{
				// Vocabulary and the game share one download check, and the flag only picks the
				// screen pushed afterwards.
				vocabViewPressed(false);
			}break;
			case R.drawable.play_game:{
				vocabViewPressed(true);
			}break;
			case R.drawable.third_party_logo:{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
				getActivity().startActivity(i);
			}break;
			case R.drawable.tests:{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.lingua.example/tests/"));
				getActivity().startActivity(i);
			}break;
			case R.drawable.crossword_puzzles:{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/tests/index2.htm"));
				getActivity().startActivity(i);
			}break;
			case R.drawable.opposites:{
				pushViewController(new OppositesMenuViewController(getTabRootManager(), args));
			}break;
			case R.drawable.languageandgeo:{
				pushViewController(new LanguageQuizMenu1ViewController(getTabRootManager(), args));
			}break;
			case R.drawable.translate:{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://translate.google.com/"));
				getActivity().startActivity(i);
			}break;
			case R.drawable.places_of_interest:{
				pushViewController(new PlacesMenuViewController(getTabRootManager(), args));
			}break;
			case R.drawable.score:{
				pushViewController(new ScoreViewController(getTabRootManager()));
			}break;
			case R.drawable.other:{
				pushViewController(new InfoViewController(getTabRootManager()));
			}break;
			case R.drawable.studyplan:{
				pushViewController(new StudyPlanViewController(getTabRootManager()));
			}break;
			case R.drawable.sos:{
				pushViewController(new EmergencyNumbersContinentsViewController(getTabRootManager()));
			}break;
			case R.drawable.radiostations:{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.lingua.example/radiostations"));
				getActivity().startActivity(i);
			}break;
			case R.drawable.tab_unselected:{
				printSharedPrefernaces();
			}break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects the licence state of every language from the database list, followed by every
	 * stored preference as key/value pairs, into one JSON array and offers it through the system
	 * share chooser as plain text.
	 */
	private void printSharedPrefernaces(){
		try{
			Map<String,?> allEntries = getSharedPreferences().getAll();
			JSONArray ja = new JSONArray();
			List<String[]> languages = getActivity().getDatabaseAccessor().getLanguageList();
			// Column 2 of each language row is used as the language code, the same value the
			// licence check takes.
			for(int i=0; i<languages.size(); i++){
				JSONObject jo = new JSONObject();
				jo.put("k", languages.get(i)[2]);
				jo.put("v", getActivity().isLicensed(languages.get(i)[2]));
				ja.put(jo);
			}
			// Preference values are written as strings with toString, so every type appears as
			// text in the output.
			for(Map.Entry<String,?> entry : allEntries.entrySet()){
				JSONObject jo = new JSONObject();
				jo.put("k", entry.getKey());
				jo.put("v", entry.getValue().toString());
				ja.put(jo);
			}
			
			String shareBody = ja.toString();
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,  getString(R.string.app_name));
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			sharingIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
			getActivity().startActivity(Intent.createChooser(sharingIntent,getResources().getString(R.string.app_name)));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showAlphabets(){
		try{
			// File names for this language start with this prefix; for a code XX,
			// "alphabet_XX07.mp3" matches the audio pattern below but "alphabet_XX7.mp3" does not.
			final String prefix = String.format(Locale.ENGLISH, "alphabet_%s", learningLanguageCode);
			final List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
			new AsyncTask<String, String, String>() {
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
				private List<String> phonetics;
				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}
				@Override
				protected String doInBackground(String... params) {
					try	{
						// Runs in the background because both checks list files on storage; the
						// audio check is skipped when the info has no audio URL.
						if(alphabetAudiosUrl != null && alphabetAudiosUrl.length() > 0){
							final Pattern AUDIO_ALPHABET_PATTERN = Pattern.compile(prefix+"[0-9]{2,3}\\.mp3");
							String []files = FileUtils.getFileList(learningLanguageCode, new FilenameFilter() {
								@Override
								public boolean accept(File dir, String fileName) {
									if(AUDIO_ALPHABET_PATTERN.matcher(fileName).matches()){
										return true;
									}
									return false;
								}
							});
							// Fewer matching audio files than letters queues the whole audio zip,
							// e.g. 28 files for a 30-letter alphabet queues it again.
							if(files.length < alphabetCount){
								downloadInfos.add(new DownloadInfo(alphabetAudiosUrl, prefix, null, learningLanguageCode));
							}
						}
						
						if(alphabetImagesUrl != null && alphabetImagesUrl.length() > 0){
							// Image names carry a 2–3 digit letter index plus one lowercase letter
							// for each variant, such as "alphabet_XX07a.png".
							final Pattern IMAGES_ALPHABET_PATTERN = Pattern.compile(prefix+"[0-9]{2,3}[a-z]{1,1}\\.png");
							String []files = FileUtils.getFileList(learningLanguageCode, new FilenameFilter() {
								@Override
								public boolean accept(File dir, String fileName) {
									if(IMAGES_ALPHABET_PATTERN.matcher(fileName).matches()){
										return true;
									}
									return false;
								}
							});
							// Expects count times images-per-letter files, e.g. 30 letters with 2
							// images needs 60 matches before the image zip is skipped.
							if(files.length < (alphabetCount*numberOfImages)){
								downloadInfos.add(new DownloadInfo(alphabetImagesUrl, prefix, null, learningLanguageCode));
							}
						}
						
						// Phonetics are loaded only when nothing needs downloading; otherwise
						// forceDownloadAlphabetFiles loads them after the download.
						if(downloadInfos.size() <= 0){
							phonetics = getActivity().getDatabaseAccessor().getAlphabetPhonetics(Utils.getLearingLanguageCode());
						}
					} catch (Exception e) {
						// The exception is stored so onPostExecute, on the UI thread, can report
						// it, since doInBackground cannot show dialogs.
						exception = e;
						e.printStackTrace();
					} 
					return null;
				}

				private Exception exception;
				@Override
				protected void onPostExecute(String cannonicalName) {
					try{
						// The spinner is dismissed before any outcome is handled, so it closes on
						// every path that reaches here.
						spinnerProgressDialog.dismiss();
						if(exception != null){
							DialogUtils.showAlertMessage(getActivity(), Utils.getException(exception));
							
						}else{
							if(downloadInfos.size() > 0){
								// Missing files lead to a confirmation popup instead of opening
								// the alphabet screen with incomplete content.
								showAlphabetFilesDownloadingPopup(getActivity(), getSharedPreferences(), downloadInfos, alphabetCount, numberOfImages);
							}else{
								// The boolean tells the alphabet screen whether audio is
								// available, based on whether the info had an audio URL.
								if(alphabetAudiosUrl != null && alphabetAudiosUrl.length() > 0){
									pushViewController(new AlphabetMenuViewController(getTabRootManager(), alphabetCount, numberOfImages, true, phonetics));
								}else{
									pushViewController(new AlphabetMenuViewController(getTabRootManager(), alphabetCount, numberOfImages, false, phonetics));
								}
							}
						}
					}catch (Exception e) {
						DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
					}
				}
			}.execute();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showResetOptions(){
		getActivity().downloadAndUnzipFiles(new ArrayList<DownloadInfo>());
		// Button listeners are given in the same order as the labels at the end: yes resets and
		// deletes files, cancel only closes, no resets but keeps files.
		DialogUtils.showAlertMessage(getActivity(), null, getString(R.string.dialog_default_title), getString(R.string.delete_unused_mp3_files), 
				new DialogUtils.OnDialogButtonClickListener() {
					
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
	
	private void resetLanguages(final boolean deleteFiles){
		
		// The file-deleting path runs in an AsyncTask behind a progress dialog because it walks
		// and removes many files.
		if(deleteFiles){
			
			new AsyncTask<String, String, String>() {
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity(), getString(R.string.reorganizing_sound_files), getString(R.string.message_will_take_some_minutes));
					spinnerProgressDialog.show();
				}
				@Override
				protected String doInBackground(String... params) {
					try	{
						// Collects every known language code so each one's folder and download
						// flags can be cleared, not just the current pair.
						List<String[]> allLanguages = getActivity().getDatabaseAccessor().getLanguageList();
						List<String> langNames = new ArrayList<String>();
						for(int i=0, len=allLanguages.size(); i<len; i++){
							langNames.add(allLanguages.get(i)[2]);
						}
						
						// Folders are removed first, then loose media files with the listed
						// extensions; extensions are lowercased first, so ".MP3" matches as well.
						FileUtils.deleteLanguageFolders(langNames);
						
						FileUtils.deleteFiles(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String fileName) {
								String s = fileName.toLowerCase();
								if(s.endsWith(".jpg") || s.endsWith(".png") || s.endsWith(".mp3") || s.endsWith(".mid") || s.endsWith(".ogg")){
									return true;
								}
								return false;
							}
						});
						
						// Resets each language's lesson and vocabulary-audio markers and its
						// per-language vocabulary audio flag, so vocabViewPressed will offer those
						// downloads again.
						for(int i=0, len=langNames.size(); i<len; i++){
							String code = langNames.get(i);
							Utils.markLessonsNotInSDCard(getSharedPreferences(), code);
							Utils.markVocabularyAudioNotInSDCard(getSharedPreferences(), code);
							getSharedPreferences().edit().putBoolean("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2"+code, false).commit();
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					} 
					return null;
				}
	
				@Override
				protected void onPostExecute(String cannonicalName) {
					try{
						spinnerProgressDialog.dismiss();
						// Language codes are cleared only after deletion has finished, and a
						// timestamp is stored under RESET_LANGUAGE_CODE after them.
						Utils.setUserNativeLanguageCode(null);
						Utils.setLearingLanguageCode(null);
						
						Utils.putValue("RESET_LANGUAGE_CODE", System.currentTimeMillis());
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		}else{
			// Same reset as after deletion, but without touching any files.
			try{
				Utils.setUserNativeLanguageCode(null);
				Utils.setLearingLanguageCode(null);
				Utils.putValue("RESET_LANGUAGE_CODE", System.currentTimeMillis());
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void vocabViewPressed(final boolean isPlayClicked){
		try{
			String code1 = Utils.getLearingLanguageCode();
			String code2 = Utils.getUserNativeLanguageCode();
			// The image flag is one shared key, while each audio flag is the same base key with
			// the language code appended; audio is needed only when the code is also listed in
			// VOCABULARY_AUDIOS.
			boolean imageFielsDownloadNeeded 			= !getSharedPreferences().getBoolean("KEY_VOCAB_FILES_DOWNLOAD_2", false);
			boolean targetAudioFielsDownloadNeeded 		= !getSharedPreferences().getBoolean("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2"+code1, false) && Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(code1);
			boolean nativeAudioFielsDownloadNeeded 		= !getSharedPreferences().getBoolean("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2"+code2, false) && Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(code2);
			final List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
			// Each DownloadInfo carries the URL, the file prefix, the preference key to set once
			// it succeeds, and the subfolder; images go to a common folder, audio to a
			// per-language one.
			if(imageFielsDownloadNeeded){
				downloadInfos.add(new DownloadInfo(Constants.getVocabImgUrl(getActivity()), "vocab_", "KEY_VOCAB_FILES_DOWNLOAD_2", "VOCAB"));
			}
			if(targetAudioFielsDownloadNeeded){
				downloadInfos.add(new DownloadInfo(String.format(Locale.ENGLISH, "http://www.audio.example/courses/vocabulary/%smp3.zip", code1), code1+"vocab_", "KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2"+code1, code1));
			}
			if(nativeAudioFielsDownloadNeeded){
				downloadInfos.add(new DownloadInfo(String.format(Locale.ENGLISH, "http://www.audio.example/courses/vocabulary/%smp3.zip", code2), code2+"vocab_", "KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2"+code2, code2));
			}
			// With nothing outstanding the chosen screen opens at once; otherwise the user is
			// asked to confirm the download first.
			if(downloadInfos.size() > 0){
				showFilesDownloadingPopup(getActivity(), getSharedPreferences(), downloadInfos, isPlayClicked);
			}else{
				if(isPlayClicked){
					pushViewController(new VocabularyTestListViewController(getTabRootManager(), args));
				}else{
					pushViewController(new VocabularyTopicsViewController(getTabRootManager()));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks the message by whether any queued zip is absent locally or empty; if all zips are
	 * present only extraction remains, and no network check is made.
	 */
	private void showFilesDownloadingPopup(final Context context, final SharedPreferences sharedPreferences, final List<DownloadInfo> downloadInfos, final boolean isPlayClicked){
		try{
			boolean isDownloadableFileFound =false;
			for(int i=0; i <downloadInfos.size(); i++){
				DownloadInfo downloadInfo = downloadInfos.get(i);
				String fileUrl = downloadInfo.getFileUrl();
				// The name is taken from the last slash onward, and that string is used to look up
				// the local copy of the zip.
				String fileName = fileUrl.substring(fileUrl.lastIndexOf("/"));
				File outputFile = FileUtils.getFiftyLangFile(fileName, context);
				// One missing or zero-length zip is enough to treat the batch as needing a
				// download, so the loop stops at the first one.
				if(!outputFile.exists() || outputFile.length() == 0){
					isDownloadableFileFound = true;
					break;
				}
			}
			final boolean downloadableFileFound = isDownloadableFileFound;
			String message;
			if(!downloadableFileFound){
				message = getString(R.string.vocabulary_extract_message);
			}else{
				message = StringUtils.getStringVocabularyDownloadMessage();
			}
			DialogUtils.showAlertMessage(context, message, new DialogUtils.OnDialogButtonClickListener(){
				@Override
				public void onClick(Dialog dialog) {
					// The online check applies only when something must actually be downloaded;
					// extraction from local zips works offline.
					if(downloadableFileFound && !Utils.isDeviceOnline(getActivity())){
						dialog.dismiss();
						DialogUtils.showAlertMessage(getActivity(), getString(R.string.go_online_to_install_vocabulary));
					}else{
						forceDownloadFiles(getActivity(), sharedPreferences, dialog, downloadInfos, isPlayClicked);
					}
				}
			}, new DialogUtils.OnDialogButtonClickListener(){
				@Override
				public void onClick(Dialog dialog) {
					dialog.dismiss();
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showAlphabetFilesDownloadingPopup(final Context context, final SharedPreferences sharedPreferences, final List<DownloadInfo> downloadInfos, final int count, final int nOfImages){
		try{
			boolean downloadableFileFound =false;
			for(int i=0; i <downloadInfos.size(); i++){
				DownloadInfo downloadInfo = downloadInfos.get(i);
				String fileUrl = downloadInfo.getFileUrl();
				String fileName = fileUrl.substring(fileUrl.lastIndexOf("/"));
				File outputFile = FileUtils.getFiftyLangFile(fileName, context);
				if(!outputFile.exists() || outputFile.length() == 0){
					downloadableFileFound = true;
					break;
				}
			}
			String message;
			if(!downloadableFileFound){
				message = getString(R.string.alphabet_extract_message);
			}else{
				message = getString(R.string.alphabet_download_message);
			}
			DialogUtils.showAlertMessage(context, message, new DialogUtils.OnDialogButtonClickListener(){
				@Override
				public void onClick(Dialog dialog) {
					forceDownloadAlphabetFiles(getActivity(), sharedPreferences, dialog, downloadInfos, count, nOfImages);
				}
			}, new DialogUtils.OnDialogButtonClickListener(){
				@Override
				public void onClick(Dialog dialog) {
					dialog.dismiss();
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Downloads and extracts each queued zip in order and sets its preference key after each
	 * success, so a failed or cancelled run leaves only the remaining items for the next attempt.
	 */
	private void forceDownloadFiles(final Context context, final SharedPreferences sharedPreferences, final Dialog dialog, final List<DownloadInfo> downloadInfos, final boolean isPlayClicked){
		try{
			
			new AsyncTask<String, String, String>() {
				private int primaryPercent;
				private int secondaryPercent;
				private DialogUtils.HorizontalProgressDialog progressDialog;
				private Canceller canceller;
				private int currentIndex;
				private boolean isMessageChanged;
				private String message;
				private String exception;
				private int size;
				private boolean isUnzipping;
				@Override
				protected void onPreExecute() {
					try	{
						secondaryPercent = 0;
						currentIndex = 0;
						primaryPercent = 0;
						size = downloadInfos.size();
						isMessageChanged = false;
						isUnzipping = false;
					
						canceller = new Canceller();
						message = String.format(getString(R.string.downloading), getString(R.string.vocab_files));
						// The progress dialog is created against the confirmation dialog, which
						// stays open during the download and is reused for any error message.
						progressDialog = DialogUtils.getProgressDialog(context, dialog, message, null, StringUtils.getStringCancel(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								canceller.cancel();
								// The canceller flag is what the download loop checks;
								// cancel(false) marks the task without interrupting its thread.
								cancel(false);
								progressDialog.dismiss();
							}
						});
						
						// Keeps the screen on during a long download; onPostExecute clears the
						// flag again.
						getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
				@Override
				protected void onProgressUpdate(String... values) {
					// Updates stop once cancelled so the dismissed dialog is not touched; the
					// message is reset only when a flag says it has changed.
					if(!canceller.isCanclled()){
						if(isMessageChanged){
							isMessageChanged = false;
							progressDialog.setMessage(message);
						}
						if(progressDialog.getProgress() != primaryPercent){
							progressDialog.setProgress(primaryPercent);
						}
						progressDialog.setSecondaryProgress(secondaryPercent);
					}
				}
	
				
				
				@Override
				protected String doInBackground(String... params) {
					try	{
						for(int i=0;  i< size; i++){
							currentIndex = i;
							// The overall bar begins each item at its share of the whole, e.g.
							// item 1 of 3 starts at 33.
							primaryPercent = (currentIndex*100)/size;
							message = String.format(getString(R.string.downloading), getString(R.string.vocab_files));
							isMessageChanged = true;
							publishProgress();
							
							DownloadInfo downloadInfo = downloadInfos.get(i);
							// The listener fills the secondary bar with the current item's percent
							// and derives the overall bar from it.
							FileUtils.downloadAndExtractZippedFiles(downloadInfo.getFileUrl(), context, canceller, new DownloadAndUnzipListener() {
								
								@Override
								public void unzippingCompleted() {
									isUnzipping = false;
								}
								
								@Override
								public void progress(int percent) {
									if(secondaryPercent != percent){
										secondaryPercent = percent;
										if(isUnzipping){
											primaryPercent = ((currentIndex+1)*100)/size;
										}else{
											// While downloading, the item's percent is scaled by
											// the item count and added to its base, e.g. item 1 of
											// 3 at 50% gives 33 + 16 = 49; during extraction the
											// bar is set to the item's end value, 66 in that case.
											primaryPercent = ((currentIndex*100)/size)+(secondaryPercent/size);
										}
										publishProgress();
									} 
								}
								
								@Override
								public void downloadedCompleted() {
									secondaryPercent = 0;
									message = String.format(getString(R.string.extracting), getString(R.string.vocab_files));
									isMessageChanged = true;
									publishProgress();
									// Set after publishing so later progress callbacks count as
									// extraction until unzippingCompleted clears the flag.
									isUnzipping = true;
								}
							}, downloadInfo.getFilePrefix(), downloadInfo.getSubfolder());
							// A cancelled item returns before its key is set, so it will be
							// downloaded again next time.
							if(canceller.isCanclled()){
								return null;
							}
							// commit writes the flag synchronously, so the completed item is
							// recorded before the next one starts.
							sharedPreferences.edit().putBoolean(downloadInfo.getKey(), true).commit();
						}
						
					} catch (UnknownHostException uhe) {
						exception = StringUtils.getStringGoOnlineToInstallVocabulary();
						uhe.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						exception = e.getLocalizedMessage();
					} 
					return null;
				}
	
				@Override
				protected void onPostExecute(String cannonicalName) {
					try{
						getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						// On error the message is shown against the confirmation dialog, which
						// remains open.
						if(exception != null){
							DialogUtils.showAlertMessage(context, dialog, exception);
							
						}else{
							// The target screen opens only when the run was not cancelled; the
							// flag chooses the game list or the topic list.
							if(!canceller.isCanclled()){
								dialog.dismiss();
								if(isPlayClicked){
									pushViewController(new VocabularyTestListViewController(getTabRootManager(), args));
								}else{
									pushViewController(new VocabularyTopicsViewController(getTabRootManager()));
								}
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Alphabet version of the download flow; it sets no preference keys, because showAlphabets
	 * decides what is missing by counting files on disk.
	 */
	private void forceDownloadAlphabetFiles(final Context context, final SharedPreferences sharedPreferences, final Dialog dialog, final List<DownloadInfo> downloadInfos, final int count, final int nOfImages){
		try{
			
			new AsyncTask<String, String, String>() {
				private int primaryPercent;
				private int currentIndex;
				private int secondaryPercent;
				private DialogUtils.HorizontalProgressDialog progressDialog;
				private Canceller canceller;
				private boolean isMessageChanged;
				private String message;
				private String exception;
				private int size;
				private boolean isUnzipping;
				private List<String> phonetics;
				@Override
				protected void onPreExecute() {
					try	{
						secondaryPercent = 0;
						primaryPercent = 0;
						currentIndex = 0;
						size = downloadInfos.size();
						isMessageChanged = false;
						isUnzipping = false;
					
						
						canceller = new Canceller();
						message = String.format(getString(R.string.downloading), getString(R.string.alphabet_files));
						progressDialog = DialogUtils.getProgressDialog(context, dialog, message, null, StringUtils.getStringCancel(), new View.OnClickListener() {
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
				}
				@Override
				protected void onProgressUpdate(String... values) {
					if(!canceller.isCanclled()){
						if(isMessageChanged){
							isMessageChanged = false;
							progressDialog.setMessage(message);
						}
						if(progressDialog.getProgress() != primaryPercent){
							progressDialog.setProgress(primaryPercent);
						}
						progressDialog.setSecondaryProgress(secondaryPercent);
					}
				}
	
				@Override
				protected String doInBackground(String... params) {
					try	{
						// Progress is computed as in the vocabulary flow: each item covers
						// 100/size of the overall bar.
						for(int i=0;  i< size; i++){
							currentIndex = i;
							DownloadInfo downloadInfo = downloadInfos.get(i);
							String url = downloadInfo.getFileUrl();
							String prefix = downloadInfo.getFilePrefix();
							message = String.format(getString(R.string.downloading), getString(R.string.alphabet_files));
							isMessageChanged = true;
							publishProgress();
							FileUtils.downloadAndExtractZippedFiles(url, context, canceller, new DownloadAndUnzipListener() {
								
								@Override
								public void unzippingCompleted() {
									isUnzipping = false;
								}
								
								@Override
								public void progress(int percent) {
									if(secondaryPercent != percent){
										secondaryPercent = percent;
										if(isUnzipping){
											primaryPercent = ((currentIndex+1)*100)/size;
										}else{
											primaryPercent = ((currentIndex*100)/size)+(secondaryPercent/size);
										}
										publishProgress();
									} 
								}
								
								@Override
								public void downloadedCompleted() {
									secondaryPercent = 0;
									message = String.format(getString(R.string.extracting), getString(R.string.alphabet_files));
									isMessageChanged = true;
									publishProgress();
									isUnzipping = true;
								}
							}, prefix, downloadInfo.getSubfolder());
							// Cancelling stops the loop, and the check below then skips loading
							// phonetics.
							if(canceller.isCanclled()){
								break;
							}
						}
						
						// Phonetics are loaded here, off the UI thread, so the alphabet screen
						// receives them on success.
						if(!canceller.isCanclled()){
							phonetics = getActivity().getDatabaseAccessor().getAlphabetPhonetics(Utils.getLearingLanguageCode());
						}
					} catch (UnknownHostException uhe) {
						exception = getString(R.string.go_online_to_install_alphabet);
						uhe.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						exception = e.getLocalizedMessage();
					} 
					return null;
				}
	
				@Override
				protected void onPostExecute(String cannonicalName) {
					try{
						getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						if(exception != null){
							DialogUtils.showAlertMessage(context, dialog, exception);
						}else{
							// The screen is pushed with the count and image numbers from the
							// constructor fields, and the audio flag is again taken from the
							// presence of an audio URL.
							if(!canceller.isCanclled()){
								dialog.dismiss();
								if(alphabetAudiosUrl != null && alphabetAudiosUrl.length() > 0){
									pushViewController(new AlphabetMenuViewController(getTabRootManager(), alphabetCount, numberOfImages, true, phonetics));
								}else{
									pushViewController(new AlphabetMenuViewController(getTabRootManager(), alphabetCount, numberOfImages, false, phonetics));
								}
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try{
			// A font-factor change rescales the title and grid labels; the grid picks up the new
			// size on rebind.
			if("KEY_FONT_FACTOR_OTHETRS".equals(key)){
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*factor);
				size = textSize0*factor;
				adap.notifyDataSetChanged();
			}else{
				// Any other preference change re-checks the licence, so a purchase recorded in
				// preferences removes the remove-ads entry at once.
				if(getActivity().isLicensed(learningLanguageCode)){
					if(items.remove(removeAd)){
						adap.notifyDataSetChanged();
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a full-screen, non-cancelable purchase dialog, so only its buttons close it.
	 */
	private void showPurchaseDialog(){
		try{
			final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.rd_purchase_request_layout, null);
			dialog.setContentView(view);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setCancelable(false);
			
			final boolean isLearningLanguageSelected;
			String learningLangugaeCode = learningLanguageCode;
			String learningLangugaeName = Utils.getLearingLanguageName();
			
			// "Buy this" is offered only when both the learning language code and its name are
			// known.
			if(learningLangugaeCode != null && learningLangugaeName != null){
				isLearningLanguageSelected = true;
			}else{
				isLearningLanguageSelected = false;
			}
			
			Button buyAllButton = (Button)dialog.findViewById(R.id.buy_all_button);
			Button invisibleBuyAllButton = (Button)dialog.findViewById(R.id.invisible_buy_all_button);
			Button buyThisButton = (Button)dialog.findViewById(R.id.buy_this_button);
			Button invisibleBuyThisButton = (Button)dialog.findViewById(R.id.invisible_buy_this_button);
			Button notNowButton = (Button)dialog.findViewById(R.id.not_now_button);
			
			// Mono-lingual builds hide both buy-all buttons.
			if(Constants.IS_MONO_LINGUAL){
				buyAllButton.setVisibility(View.GONE);
				invisibleBuyAllButton.setVisibility(View.GONE);
			}
			
			if(!isLearningLanguageSelected){
				buyThisButton.setVisibility(View.GONE);
				invisibleBuyThisButton.setVisibility(View.GONE);
			}
			
			if(isLearningLanguageSelected){
				Typeface typeface = Utils.getTypeface(getActivity(), learningLanguageCode);
				// For BN the language typeface is not applied, and the buy-this label uses a fixed
				// language name instead of the stored one.
				if(!"BN".equals(learningLanguageCode)){
					buyAllButton.setTypeface(typeface);
					invisibleBuyAllButton.setTypeface(typeface);
				}
				if(!"BN".equals(learningLanguageCode)){
					buyThisButton.setText(StringUtils.getStringBuyButton(learningLangugaeName));
					buyThisButton.setTypeface(typeface);
					
					invisibleBuyThisButton.setText(StringUtils.getStringBuyButton(learningLangugaeName));
					invisibleBuyThisButton.setTypeface(typeface);
				}else{
					buyThisButton.setText(StringUtils.getStringBuyButton("Bangla")); 
					invisibleBuyThisButton.setText(StringUtils.getStringBuyButton("Bangla"));
				}
				if(!"BN".equals(learningLanguageCode)){
				notNowButton.setTypeface(typeface);
				}
			}
			
			// Buy-all requests the "ALL" product, while buy-this requests the product for the
			// current learning language code.
			buyAllButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					purchase("ALL");
				}
			});
			
			buyThisButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					purchase(learningLanguageCode);
				}
			});
			
			notNowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void purchase(String learningLangugaeCode){
		try{
			// The purchase is requested only while the device is online; otherwise the user is
			// asked to go online.
			if(Utils.isDeviceOnline(getActivity())){
				getActivity().requestPurchase(Utils.getProductId(learningLangugaeCode));
			}else{
				DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringGoOnlineBuy());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
