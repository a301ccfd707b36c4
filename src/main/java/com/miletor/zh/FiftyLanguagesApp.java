/*
 * Application that decides where databases are stored. A flag in the APP_MODE preferences, default
 * true and loaded lazily by initSharedPreference, selects external storage. getDatabasePath then
 * uses a folder under the external storage root named after the last segment of the package name,
 * e.g. "zh" for com.miletor.zh.
 */
package com.miletor.zh;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import com.miletor.utils.FileUtils;

import java.io.File;

public class FiftyLanguagesApp extends Application{

	private static final String KEY_IS_ON_SDCARD = "KEY_IS_ON_SDCARD";
	
	public static final File ROOT = Environment.getExternalStorageDirectory();
	
	private boolean isOnSdCard;
	
	private SharedPreferences sharedPreferences;
	
	private void initSharedPreference(){
		try{
			if(sharedPreferences == null){
				sharedPreferences = getSharedPreferences("APP_MODE", 0);
				isOnSdCard = sharedPreferences.getBoolean(KEY_IS_ON_SDCARD, true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setOnSdCard(boolean isOnSdCard){
		initSharedPreference();
		this.isOnSdCard = isOnSdCard;
		// commit writes synchronously, so the choice is stored before this returns.
		sharedPreferences.edit().putBoolean(KEY_IS_ON_SDCARD, isOnSdCard).commit();
	}
	
	public boolean isOnSdCard(){
		initSharedPreference();
		return isOnSdCard;
	}
	
	@Override
	public File getDatabasePath(String name) {
		File file = null;
		try{
			initSharedPreference();
			if(isOnSdCard){
				String packageName = getPackageName();
				File folder = new File(ROOT, packageName.substring(packageName.lastIndexOf(".") + 1)+File.separator);
				file = new File(folder, name);
				// a new database goes to internal storage when external space is low
				if(file != null && !file.exists()){
					long availableSpace = FileUtils.getExternalAvailableSpaceInMB();
					// Below 20 MB free, a database that does not exist yet goes to internal
					// storage; an existing one stays where it is whatever the space.
					if(availableSpace < 20){
						file = super.getDatabasePath(name);
						return file;
					}
				}
				// The folder is created only once the database is known to stay on external
				// storage.
				if(!folder.exists())
					folder.mkdirs();
			}else{
				file = super.getDatabasePath(name);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return file;
	}
	
}
