/*
 * Lists the languages whose audio folders exist on storage and deletes one language's folder or
 * all of them. In onCreate, a background task parses the language list passed in the intent,
 * builds a code lookup map and calls listFiles to fill the shown rows. When it finishes, the
 * activity shows a no-files alert, a single-language confirmation or the list. Tapping a row
 * confirms through buildAlertMessageDelete and then runs deleteFiles, which clears preference
 * flags and deletes folders in the background before re-listing. The languages, allLanguages and
 * codeToLanguaegMap fields are filled on a background thread and read on the UI thread.
 */
package com.miletor.zh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.utils.lang.ArabicHandler;
import com.miletor.utils.lang.BanglaHandler;
import com.miletor.utils.lang.HebrewHandler;
import com.miletor.utils.lang.HindiHandler;
import com.miletor.utils.lang.MarathiHandler;
import com.miletor.utils.lang.TeluguHandler;
import com.miletor.utils.lang.UrduHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Delete Language mp3 audio files from SD card
 */
public class DeleteAudioFiles extends Activity{

	private ListView listview;
	private EfficientAdapter adap;
	private TextView titleTextView;

	/**
	 * Rows currently shown; element 1 of each array is the display name and element 2 the language
	 * code. When two or more folders exist, row 0 is allFiles.
	 */
	private List<String[]> languages;
	/**
	 * Every language from the intent, whether or not it has files on storage.
	 */
	private List<String[]> allLanguages;
	/**
	 * Pseudo-row for deleting everything; its name is replaced by the localized string in
	 * doInBackground and its code is TYPE_ALL.
	 */
	private String [] allFiles = { TYPE_ALL , "All", "all"};
	public static final String TYPE_ALL = "-100";

	/**
	 * size is textSize5 scaled by the stored font factor and is used for every row label.
	 */
	private float textSize1, textSize3, textSize5, size;
	private SharedPreferences sharedPreference;
	/**
	 * Maps a language code to its info array so that listFiles can turn folder codes back into
	 * rows; if a code repeats, the later entry wins.
	 */
	private Map<String, String[]> codeToLanguaegMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.rd_delete_files);

			sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
			textSize1 = getResources().getDimensionPixelSize(R.dimen.text_size_1);
			textSize3 = getResources().getDimensionPixelSize(R.dimen.text_size_3);
			textSize5 = getResources().getDimensionPixelSize(R.dimen.text_size_5);

			// Defaults to 1.0; for example, a factor of 1.2 with a 40px textSize5 gives 48px row
			// text.
			float factor  = sharedPreference.getFloat("KEY_FONT_FACTOR_OTHETRS", 1.0f);
			size = textSize5 * factor;

			listview = (ListView)findViewById(R.id.list_view);
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setText(getString(R.string.delete_file_title));
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1 * factor);

			new AsyncTask<String, String, String>(){
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
				@Override
				protected void onPreExecute(){
					spinnerProgressDialog = DialogUtils.getProgressDialog(DeleteAudioFiles.this);
					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... arg0) {
					try {
						// The adapter is created here but attached to the list only in
						// onPostExecute.
						adap = new EfficientAdapter(DeleteAudioFiles.this);
						allFiles[1] = getString(R.string.all);
						languages = new Vector<String[]>();
						codeToLanguaegMap = new HashMap<String, String[]>();
						allLanguages = new ArrayList<String[]>();
						// Expects a JSON array of arrays with at least three strings each. Any
						// parse error is caught below; because languages is already an empty
						// Vector, onPostExecute then shows the no-files alert.
						JSONArray json = new JSONArray(getIntent().getStringExtra("KEY_LANG_INFO"));
						int length = json.length();
						for (int i = 0; i < length; i++){
							JSONArray inter = json.getJSONArray(i);
							String [] info = new String[] { inter.getString(0), inter.getString(1), inter.getString(2)};
							// Only the display name is reformatted, using script-specific shaping
							// for these codes; other codes keep their name unchanged.
							if ("AR".equals(info[2])){
								info[1] = ArabicHandler.formatArabic(info[1]);
							}else if ("UR".equals(info[2])){
								info[1] = UrduHandler.formatUrdu2(info[1]);
							}else if ("HE".equals(info[2])){
								info[1] = HebrewHandler.formatHebrew(info[1]);
							}else if ("HI".equals(info[2])){
								info[1] = HindiHandler.formatHindi(info[1]);
							}else if ("BN".equals(info[2])){
								info[1] = BanglaHandler.formatBangla(info[1]);
							}else if ("MR".equals(info[2])){
								info[1] = MarathiHandler.formatMarathi(info[1]);
							}else if ("TE".equals(info[2])){
								info[1] = TeluguHandler.format(info[1]);
							}
							allLanguages.add(info);
						}
						// The map is built after the whole list is parsed, so listFiles can
						// resolve every code.
						for (int i = 0; i < allLanguages.size(); i++) {
							codeToLanguaegMap.put(allLanguages.get(i)[2], allLanguages.get(i));
						}
						listFiles();
					}catch (Exception e) {
						Log.i("DREG", "INFO:" + Utils.getException(e));
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(String result){
					try {
						spinnerProgressDialog.dismiss();
						// With no rows, the no-files alert ends the activity. Mono-lingual builds
						// skip the list and confirm directly; otherwise the list is shown.
						if (languages.size() == 0){
							showNoMP3FilesInSDCardAlert();
						}else if  (Constants.IS_MONO_LINGUAL) {
							// When there are two or more rows, row 0 is "All", so indexes start at
							// 1; a single row is index 0. Only indexes.get(0) is used afterwards,
							// so rows [All, EN, FR] give indexes [1, 2] and confirm EN.
							List<Integer> indexes = new ArrayList<>();
							if (languages.size() > 1){
								for (int i=1;i<languages.size();i++){
									indexes.add(i);
								}
							}else{
								indexes.add(0);
							}
							buildAlertMessageDeleteMonoLangual(indexes);
						} else {
							listview.setAdapter(adap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}		            
				}
			}.execute();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	protected void onListItemClick(int position){		
		buildAlertMessageDelete(position);
	}

	/**
	 * Position 0 with more than one row means "All", matching the row layout built by listFiles.
	 */
	private void deleteFiles(final int position){
		try{
			new AsyncTask<String, String, String>(){
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				protected void onPreExecute(){
					try {
						spinnerProgressDialog = DialogUtils.getProgressDialog(DeleteAudioFiles.this);
						spinnerProgressDialog.setTitle(StringUtils.getStringDeleting());
						spinnerProgressDialog.setMessage(StringUtils.getStringTakeTime());
						spinnerProgressDialog.show();				
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... arg0) {
					try {
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DeleteAudioFiles.this);
						// The "All" case iterates allLanguages, not just the listed rows, so every
						// known code is unmarked and passed for folder deletion. Each code's
						// download flag is committed separately.
						if (position == 0 && languages.size() > 1) {
							List<String> lan = new ArrayList<>();
							int length = allLanguages.size();
							for (int i = 0; i < length; i++) {
								String code = allLanguages.get(i)[2];
								lan.add(code);
								Utils.markLessonsNotInSDCard(sp, code);
								Utils.markVocabularyAudioNotInSDCard(sp, code);
								sp.edit().putBoolean("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2" + code, false).commit();
							}
							com.miletor.utils.FileUtils.deleteLanguageFolders(lan);
						}else {
							// For a single language, its lesson and vocabulary marks are cleared
							// and its flag is reset before its one folder is deleted.
							String code = languages.get(position)[2];
							Utils.markLessonsNotInSDCard(sp, code);
							Utils.markVocabularyAudioNotInSDCard(sp, code);
							sp.edit().putBoolean("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2" + code, false).commit();
							com.miletor.utils.FileUtils.deleteFolder(code);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(String result){
					try {
						// Re-scans storage so the deleted rows disappear; the adapter reads the
						// same languages field, so notifying is enough to redraw.
						listFiles();
						adap.notifyDataSetChanged();
						spinnerProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}

			}.execute();
		}catch(Exception e){
			e.printStackTrace();
		}
	}	

	private void buildAlertMessageDelete(final int position){
		String message;
		// The message choice uses the same "All" rule as deleteFiles. Bengali rows show the fixed
		// word "Bengali" instead of their formatted name.
		if (position == 0 && languages.size() > 1) {
			message = getString(R.string.message_delete_all_zio_confirmation);
		} else {
			if ("BN".equals(languages.get(position)[2])){
				message = String.format(getString(R.string.message_delete_zip_confirmation), "Bengali");
			}else{
				message = String.format(getString(R.string.message_delete_zip_confirmation), languages.get(position)[1]);
			}
		}

		// Confirming deletes the chosen row; cancelling only closes the dialog.
		DialogUtils.showAlertMessage(this,
				message, 
				new DialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						deleteFiles(position);
					}
				},

				new DialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
					}});
	}	

	private void buildAlertMessageDeleteMonoLangual(final List<Integer> indexes) {
		// Names the language at the first index; cancelling here finishes the activity, because no
		// list is shown in this mode.
		String message = "BN".equals(languages.get(indexes.get(0))[2]) ? StringUtils.getStringDeleteConfirmation("Bengali") : StringUtils.getStringDeleteConfirmation(languages.get(indexes.get(0))[1]);
		DialogUtils.showAlertMessage(this,
				message, 
				new DialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						deleteFiles(indexes.get(0));
					}
				},

				new DialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						finish();
					}});
	}

	/**
	 * Passes every known code to FileUtils and rebuilds rows from the codes it returns, mapping
	 * each back through codeToLanguaegMap.
	 */
	private void listFiles () {
		try {
			List<String> lan = new ArrayList<>();
			for (int i = 0, size=allLanguages.size(); i<size; i++) {
				lan.add(allLanguages.get(i)[2]);
			}
			lan = com.miletor.utils.FileUtils.listLanguageFolders(lan);
			// Clears in place, so the instance the adapter reads stays the same.
			languages.clear();
			// The "All" row is added only for two or more codes; for example, [EN] gives one row
			// and [EN, FR] gives three.
			if (lan.size() > 1){ 
				languages.add(allFiles);
			}
			if (lan.size() > 0){
				for (int i=0; i<lan.size(); i++) {
					languages.add(codeToLanguaegMap.get(lan.get(i)));
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the activity's languages field directly instead of holding its own copy, so changes
	 * appear after notifyDataSetChanged.
	 */
	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.context = context;			
		}

		/**
		 * The number of items in the list is the number of languages with files.
		 *
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			// Zero before the background task has created the list.
			return languages != null ? languages.size() : 0;
		}

		/**
		 * Returns the language name shown in the row.
		 *
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return languages != null ? languages.get(position)[1] : null;
		}

		/**
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			// Every row reports id 0; clicks use the position captured in getView, not ids.
			return 0;
		}

		/**
		 * Make a view to hold each row.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unnecessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_rect_imaged_list_content, null);

				// Creates a ViewHolder and store references to the children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				holder.imageView = (ImageView) convertView.findViewById(R.id.flag_image);
				holder.languageName = (TextView) convertView.findViewById(R.id.language_label);

				convertView.setClickable(true);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// The flag is a raw resource named by the lowercased code; for example, "FR" looks up
			// "fr" in this class's package. A zero id, as for the "All" row's "-100", leaves the
			// image untouched.
			String filename = languages.get(position)[2].toLowerCase();
			int id = context.getResources().getIdentifier(filename, "raw",getClass().getPackage().getName());

			if (id != 0){
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), id));
			}

			// The typeface depends on the row's language code, so each script renders in its own
			// font.
			holder.languageName.setTypeface(Utils.getTypeface(context, languages.get(position)[2]));
			holder.languageName.setText(languages.get(position)[1]);

			/* This listener is used for both the row and its clickable view;
			 * the list view itself has no item listener.
			 */
			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			};
			// A fresh listener is set on each bind, so a recycled view always reports its current
			// position.
			convertView.setOnClickListener(onClickListener);
			holder.clickableView.setOnClickListener(onClickListener);
			// Text size is reapplied on every bind so reused rows keep the scaled size.
			holder.languageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			return convertView;
		}

		/**
		 * Viewholder for speed scrolling
		 */
		class ViewHolder {
			ImageView imageView;
			TextView languageName;
			View clickableView;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		try {
			// A new adapter is built and attached to the list on every configuration change, even
			// when the list was not shown before.
			adap = new EfficientAdapter(this);
			listview.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void showNoMP3FilesInSDCardAlert() {
		// The only button closes the dialog and finishes the activity.
		DialogUtils.showAlertMessage(this, 
				getString(R.string.no_lesson_files_in_sd_card),
				new DialogUtils.OnDialogButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						finish();
					}
				}
				);
	}
}
