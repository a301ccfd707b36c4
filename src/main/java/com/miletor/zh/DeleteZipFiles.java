/*
 * Finds language-specific zip files through FileUtils, lists them by language, and deletes them
 * one language at a time or all at once after the user confirms. onCreate parses the language list
 * passed in the launching intent on a background task and builds a code-to-entry map. listFiles
 * then fills the shared languages list that both the adapter and the dialogs index into. When more
 * than one language has files, a synthetic "All" row sits at index 0, so a position of 0 means
 * every language only in that case. In mono-lingual mode no list is shown: a confirmation dialog
 * opens straight away, and each deletion ends by rebuilding languages through listFiles.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DialogUtils.OnDialogButtonClickListener;
import com.miletor.utils.DialogUtils.SpinnerProgressDialog;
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

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;

public class DeleteZipFiles extends Activity {

	/**
	 * Code stored in the third slot of the synthetic "All" row. Every row is a String[] of {first
	 * JSON field, display name, language code}.
	 */
	public static final String TYPE_ALL = "-100";
	
	private TextView titleTextView;
	
	private ListView listView;
	
	/**
	 * Rows currently shown to the user. listFiles rebuilds it in place; it is filled on a
	 * background thread and read on the UI thread.
	 */
	private List<String[]> languages;
	
	/**
	 * Every entry from the intent, in JSON order, with its display name already formatted for its
	 * script.
	 */
	private List<String[]> allLanguages;
	
	/**
	 * Keyed by language code (index 2); if a code appears twice, the later entry wins.
	 */
	private Map<String, String[]> codeToLanguaegMap;
	
	/**
	 * Row for deleting every language; index 1 is replaced with the localized string in
	 * doInBackground.
	 */
	private String[] allFiles = {TYPE_ALL,"All","all"};
	

	private SharedPreferences sharedPreference;
	
	private float textSize1;
	
	private float textSize3;
	
	/**
	 * Row label size: textSize5 multiplied by the user's font factor.
	 */
	private float size;
	
	private float textSize5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.rd_delete_files);
			sharedPreference  = PreferenceManager.getDefaultSharedPreferences(DeleteZipFiles.this);
			
			textSize1 = getResources().getDimensionPixelSize(R.dimen.text_size_1);
			textSize3 = getResources().getDimensionPixelSize(R.dimen.text_size_3);
			textSize5 = getResources().getDimensionPixelSize(R.dimen.text_size_5);
			// The factor defaults to 1.0, so with no stored preference the sizes are unchanged.
			// For example, a factor of 1.5 with a 20px text_size_1 gives a 30px title.
			float fontFactor = sharedPreference.getFloat("KEY_FONT_FACTOR_OTHETRS", 1.0f);
			size = textSize5 * fontFactor;
			listView = (ListView) DeleteZipFiles.this.findViewById(R.id.list_view);
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setText(getString(R.string.delete_zip_file_title));
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1*fontFactor);
			new AsyncTask<String, String, String>(){
				
				private SpinnerProgressDialog spinnerProgressDialog;
				
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(DeleteZipFiles.this);
					spinnerProgressDialog.show();
				}
				
				@Override
				protected String doInBackground(String... params) {
					try{
						// The adapter exists before languages is assigned; getCount returns 0
						// while languages is null.
						adap = new EfficientAdapter(DeleteZipFiles.this);
						allFiles[1]=getString(R.string.all);
						languages = new Vector<String[]>();
						codeToLanguaegMap = new HashMap<String, String[]>();
						allLanguages = new ArrayList<String[]>();
						// The extra must be a JSON array of arrays, each with at least three
						// strings. A malformed value throws, the catch logs it, and languages
						// stays empty, so onPostExecute shows the no-files alert.
						JSONArray langInfo = new JSONArray(getIntent().getStringExtra("KEY_LANG_INFO"));
						int len = langInfo.length();
						for(int i = 0; i < len; i++){
							JSONArray jInfo = langInfo.getJSONArray(i);
							String[] info = new String[]{jInfo.getString(0),jInfo.getString(1),jInfo.getString(2)};
							// Names for these codes go through the matching script handler before
							// display; any other code keeps the raw string.
							if("AR".equals(info[2]))
								info[1] = ArabicHandler.formatArabic(info[1]);
							else if("UR".equals(info[2]))
								info[1] = UrduHandler.formatUrdu2(info[1]);
							else if("HE".equals(info[2]))
								info[1] = HebrewHandler.formatHebrew(info[1]);
							else if("HI".equals(info[2]))
								info[1] = HindiHandler.formatHindi(info[1]);
							else if("BN".equals(info[2]))
								info[1] = BanglaHandler.formatBangla(info[1]);
							else if("MR".equals(info[2]))
								info[1] = MarathiHandler.formatMarathi(info[1]);
							else if("TE".equals(info[2]))
								info[1] = TeluguHandler.format(info[1]);
							
							allLanguages.add(info);
						}
						
						for(int i=0;i<allLanguages.size();i++){
							codeToLanguaegMap.put(allLanguages.get(i)[2], allLanguages.get(i));
						}
						// listFiles reads both allLanguages and codeToLanguaegMap, so it must run
						// after both are filled.
						listFiles();
					}catch(Exception ex){
						Log.i("DREG","INFO:" + Utils.getException(ex));
						ex.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(String result) {
					try{
						spinnerProgressDialog.dismiss();
						// The size includes the "All" row when one was added.
						if(languages.size() == 0){
							showNoMP3FilesInSDCardAlert();
						}else{
							// Positions skip index 0 when there is more than one row, because that
							// row is "All". For example, [All, EN, FR] gives [1, 2], while a
							// single [EN] gives [0]. Only the first position is used later.
							if(Constants.IS_MONO_LINGUAL){
								List<Integer> positions = new ArrayList<Integer>();
								if(languages.size() > 1){
									int len = languages.size();
									for(int i=1; i<len; i++)
										positions.add(i);
								}else
									positions.add(0);
								buildAlertMessageDeleteMonoLangual(positions);
							}else
								listView.setAdapter(adap);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}.execute();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * The position indexes languages exactly as the adapter shows it, "All" row included.
	 */
	protected void onListItemClick(int position) {
		buildAlertMessageDelete(position);
	}
	
	private EfficientAdapter adap;
	
	private void deleteFiles( final int position){
		try{
			new AsyncTask<String, String, String>(){
				
				private SpinnerProgressDialog spinnerProgressDialog;
				
				protected void onPreExecute() {
					try {
						spinnerProgressDialog = DialogUtils.getProgressDialog(DeleteZipFiles.this);
						spinnerProgressDialog.setTitle(StringUtils.getStringDeleting());
						spinnerProgressDialog.setMessage(StringUtils.getStringTakeTime());
						spinnerProgressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				protected String doInBackground(String... params) {
					try{
						// Index 0 means "All" only when more than one row exists; with a single
						// row, 0 is a real language. This branch deletes every file that matches
						// any language zip pattern.
						if(position == 0 && languages.size() > 1){
							FileUtils.deleteFiles(new FilenameFilter() {
								
								@Override
								public boolean accept(File dir, String filename) {
									return Utils.isLanguageDependingZipFile(filename);
								}
							});
						}else{
							// The code is read before the filter is built, so the anonymous class
							// captures a final string rather than reading the list per file.
							final String code = languages.get(position)[2];
							FileUtils.deleteFiles(new FilenameFilter() {
								
								@Override
								public boolean accept(File dir, String filename) {
									return Utils.isLanguageDependingZipFile(filename, code);
								}
							});
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(String result) {
					try{
						// The list is rebuilt before notifying the adapter so that removed
						// languages disappear. If nothing is left, the alert closes the activity.
						listFiles();
						adap.notifyDataSetChanged();
						spinnerProgressDialog.dismiss();
						if(languages.size() == 0){
							showNoMP3FilesInSDCardAlert();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}.execute();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void buildAlertMessageDelete(final int position) {
		String txt = "";
		// This uses the same "All" test as deleteFiles, so the message matches what will be
		// deleted.
		if(position == 0 && languages.size() > 1){
			txt = getString(R.string.message_delete_all_zio_confirmation);	
		}else{
			// The Bengali code shows the fixed name "Bengali" in place of its formatted display
			// name.
			if("BN".equals(languages.get(position)[2]))
				txt = String.format(getString(R.string.message_delete_zip_confirmation), "Bengali");
			else
				txt = String.format(getString(R.string.message_delete_zip_confirmation), languages.get(position)[1]);
		}
		DialogUtils.showAlertMessage(DeleteZipFiles.this, txt, new OnDialogButtonClickListener() {
			
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				deleteFiles(position);
			}
		}, new OnDialogButtonClickListener() {
			
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Only the first index is used. Cancelling here finishes the activity, unlike the list-mode
	 * dialog, which just closes.
	 */
	private void buildAlertMessageDeleteMonoLangual(final List<Integer> indexes) {
		String txt ="";
		if("BN".equals(languages.get(indexes.get(0))[2]))
			txt = StringUtils.getStringDeleteConfirmation("Bengali");
		else
			txt = StringUtils.getStringDeleteConfirmation(languages.get(indexes.get(0))[1]);
		
		DialogUtils.showAlertMessage(DeleteZipFiles.this, txt, new OnDialogButtonClickListener() {
			
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				deleteFiles(indexes.get(0));
			}
		}, new OnDialogButtonClickListener() {
			
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}
	
	/**
	 * For each language in allLanguages order, adds its code once if any zip file matches it; the
	 * break stops a language with several files from being added twice. For example, files for EN
	 * and FR give [All, EN row, FR row], and files for FR alone give [FR row]. A null file list
	 * clears languages.
	 */
	private void listFiles(){
		try{
			List<String> lan = new ArrayList<String>();
			String[] allZipFiles = FileUtils.getFileList(new FilenameFilter(){
				@Override
				public boolean accept(File dir, String filename) {
					return Utils.isLanguageDependingZipFile(filename);
				}});
			if(allZipFiles != null){
				int fileLength = allZipFiles.length;
				for(int i=0,len = allLanguages.size(); i<len; i++){
					String code = allLanguages.get(i)[2];
					for(int j=0; j<fileLength; j++){
						if(Utils.isLanguageDependingZipFile(allZipFiles[j], code)){
							lan.add(code);
							break;
						}
					}
				}
			}
			// If an exception occurs above this point, languages keeps its previous contents.
			languages.clear();
			if(lan.size() > 1)
				languages.add(allFiles);
			if(lan.size() > 0){
				for(int i=0;i<lan.size();i++){
					languages.add(codeToLanguaegMap.get(lan.get(i)));
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		try {
			// A fresh adapter makes the list re-inflate every row after the configuration change.
			adap = new EfficientAdapter(DeleteZipFiles.this);
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the outer languages field directly and keeps no copy of it, so changes made by
	 * listFiles show up after notifyDataSetChanged. getFilter returns null.
	 */
	public class EfficientAdapter extends BaseAdapter implements Filterable{

		private LayoutInflater mInflater;
		
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return languages != null ? languages.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return languages != null ? languages.get(position)[1] : null;

		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Filter getFilter() {
			return null;
		}

		/**
		 * Rows are reused through the ViewHolder stored as the view's tag; on every bind, the
		 * image, typeface, text, size and click target are set again.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_rect_imaged_list_content, null);
				holder = new ViewHolder();
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				holder.imageView = (ImageView) convertView.findViewById(R.id.flag_image);
				holder.languageName = (TextView) convertView.findViewById(R.id.language_label);
				convertView.setClickable(true);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// flag images are raw resources named after the lower-case language code
			String code = languages.get(position)[2].toLowerCase();
			// getIdentifier returns 0 when no raw resource has that name, and in that case the
			// decode is skipped.
			int id = context.getResources().getIdentifier(code, "raw", getClass().getPackage().getName());
			if(id != 0){
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), id));
			}
			
			holder.languageName.setTypeface(Utils.getTypeface(context, languages.get(position)[2]));
			holder.languageName.setText(languages.get(position)[1]);
			// A new listener is made on each bind so that a recycled row reports its current
			// position. It is set on both the row and its inner clickable view.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			};
			convertView.setOnClickListener(onClickListener);
			holder.clickableView.setOnClickListener(onClickListener);
			holder.languageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			return convertView;
		}

		class ViewHolder {
			View clickableView;
			TextView languageName;
			ImageView imageView;
		}
	}
	
	
	/**
	 * Shown when no language has files left. Its only button dismisses the dialog and finishes the
	 * activity.
	 */
	private void showNoMP3FilesInSDCardAlert(){
		DialogUtils.showAlertMessage(DeleteZipFiles.this, getString(R.string.no_lesson_files_in_sd_card), new DialogUtils.OnDialogButtonClickListener() {
			
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}
	
}
