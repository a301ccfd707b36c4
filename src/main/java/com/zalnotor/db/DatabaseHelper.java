/*
 * Keeps one versioned SQLite file, named pbd plus DB_VERSION plus .db, in the app's database
 * directory. manageDatabase must run before openDataBase: it deletes other-version files, then
 * rebuilds the current file if it is missing or forced, by joining the asset parts under db in
 * sorted order. openDataBase then opens that file by path, and the empty onCreate and onUpgrade
 * leave the schema entirely to the asset. The static helpers rename, delete or back up
 * version-named files and report which version is present.
 */
package com.zalnotor.db;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miletor.zh.FiftyLanguagesApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final int CURRENT_DATABASE_STRUCTURE_FIRST_VERSION = 123;
	/*
	 * Database version, part of the database file name.
	 * Database files of other versions are deleted by manageDatabase and
	 * the current one is extracted from the assets.
	 */
	public static final int DB_VERSION = 148;
	
	/**
	 * Prefix for opening each asset part; it must name the same folder that manageDatabase lists
	 * as "db".
	 */
	public static final String DATABSE_FILE_FOLDER_NAME = "db/";
	private static final String DATABSE_FILE_FORMAT = "pbd%d.db";
	public static final Pattern DATABSE_FILE_PATTERN = Pattern.compile("pbd([0-9]+).db");
	private SQLiteDatabase myDataBase;
	private Context context;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access the database files.
	 * 
	 * @param context
	 */
	public DatabaseHelper(Context context) {
		// On SD card the superclass gets an absolute path, otherwise the bare name, which it
		// resolves against the default database directory; the version passed is always
		// DB_VERSION.
		super(context, getFileName(context), null, getVersionNo(context));
		this.context = context;    	
	}
	
	private static String getFileName(Context context){
		return (((FiftyLanguagesApp)context.getApplicationContext()).isOnSdCard()) ? 
				context.getDatabasePath(getDBName(context)).getAbsolutePath() 
				: getDBName(context);
	} 
	
	private static String getDBName(Context context){
		return String.format(DATABSE_FILE_FORMAT, getVersionNo(context));
	}
	
	private static String getDBName(int version){
		return String.format(DATABSE_FILE_FORMAT, version);
	}
	
	/**
	 * Ignores the context, so every name built from it is pbd148.db.
	 */
	private static int getVersionNo(Context context){
		return DB_VERSION;
	};

	public void openDataBase() throws SQLException {
		// Opens by the getDatabasePath location whatever isOnSdCard says, and throws SQLException
		// if manageDatabase has not extracted the file yet.
		myDataBase = SQLiteDatabase.openDatabase(context.getDatabasePath(getDBName(context)).getAbsolutePath(), null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	@Override
	public synchronized void close() {

		// Closes the handle opened by openDataBase, which the superclass does not track, before
		// the helper's own.
		if (myDataBase != null)
			myDataBase.close();
		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public static boolean databaseFileExists(Context context){
		boolean ret=false;
		try{
			// Any exception is printed and reported as false.
			ret = context.getDatabasePath(getDBName(context)).exists();
		}
		catch(Exception e){
			e.printStackTrace();
			
		}
		return ret;
	}
	
	public static boolean updateDatabaseFile(Context context, int oldDBVersion){
		boolean ret=false;
		try{
			// Moves the old-version file to the current name, for example pbd147.db to pbd148.db;
			// false if the old file is absent or the rename fails.
			ret = context.getDatabasePath(getDBName(oldDBVersion)).renameTo(context.getDatabasePath(getDBName(context)));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return ret;		
	}
	
	public static boolean deleteDatabaseFile(Context context, int dbVersion){
		boolean ret=false;
		try{
			ret = context.getDatabasePath(getDBName(dbVersion)).delete();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return ret;		
	}
	
	public static boolean deleteDatabaseFile(Context context){
		boolean ret=false;
		try{
			ret = context.getDatabasePath(getDBName(context)).delete();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return ret;		
	}
	
	/**
	 * Returns the version of the first matching file in listing order, so with several version
	 * files the result depends on that order; -1 if none matches or anything throws.
	 */
	public static int getExistingDatabaseFileVersion(Context context){
		int ret=-1;
		try{
			String databaseFileName = getDBName(context);//pbd_.db
			File databaseFile = context.getDatabasePath(databaseFileName);//.../db/pbd_.db
			File parentFile = databaseFile.getParentFile();
			if ((parentFile.exists())&&(parentFile.isDirectory())){
				File[] files = parentFile.listFiles();
				if (files!=null){
					for (int i=0;i<files.length;i++){
						File file = files[i];
						if (file.isFile()){
							String fileName = file.getName();
							Matcher m = DATABSE_FILE_PATTERN.matcher(fileName);
							if (m.find()){
								// For pbd123.db this yields 123; a digit run too long for int
								// throws and leaves -1.
								ret=Integer.parseInt(m.group(1));
								break;
							}
							
						}
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	public static void backupInFile(Context context, int currentDatabaseVersion){
		try{
			String databaseFileName = getDBName(context);//pbd_.db
			File databaseFile = context.getDatabasePath(databaseFileName);//.../db/pbd_.db
			// The old-version file is renamed to the current name before DatabaseAccessor is
			// created, and both paths are deleted once backup.txt is written.
			File file = context.getDatabasePath(getDBName(currentDatabaseVersion));
			file.renameTo(databaseFile);
			DatabaseAccessor  dbAccessor = new DatabaseAccessor(context);
			dbAccessor.backupFile(context.getDatabasePath("backup.txt"));
			dbAccessor.closeDB();
			databaseFile.delete();
			file.delete();
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	public static void manageDatabase(Activity context, boolean forceExtractDatabase){
		try {
			String databaseFileName = getDBName(context);//pbd_.db
			File databaseFile = context.getDatabasePath(databaseFileName);//.../db/pbd_.db
			
			File parentFile = databaseFile.getParentFile();//.../db
			if (parentFile.exists()){
				if (parentFile.isDirectory()){
					File[] files = parentFile.listFiles();
					if((files!=null)&&(files.length>0)){
						for (int i=0;i<files.length;i++){
							File file = files[i];
							if (file.isFile()){
								String fileName = file.getName();
								// The current file is kept; any other name containing the version
								// pattern is deleted.
								if (!fileName.equals(databaseFileName)){
									Matcher m = DATABSE_FILE_PATTERN.matcher(fileName);
									if (m.find()){
										files[i].delete();
									}
								}
							}
						}
					}
				}
				else{
					// A plain file occupying the directory path is replaced by a directory.
					parentFile.delete();
					parentFile.mkdirs();
				}
			}
			else{
				parentFile.mkdirs();
			}
			boolean exists = databaseFile.exists();
			if (forceExtractDatabase){
				if (exists){
					try{
						databaseFile.delete();
						exists=false;
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			if (!exists){
				// join the sorted database parts from the assets into one file
				OutputStream myOutput = new FileOutputStream(databaseFile);
				try {
					byte[] buffer = new byte[1024];
					int length;
					InputStream myInput = null;
					String[] FILE_PARTS = context.getAssets().list("db");
					// Parts join in lexicographic order, so their names must sort in sequence:
					// part10 sorts before part2.
					Arrays.sort(FILE_PARTS);
					for (int i=0; i<FILE_PARTS.length; i++) {
						myInput = context.getAssets().open(DATABSE_FILE_FOLDER_NAME+FILE_PARTS[i]);//in assets folder
				        while ((length = myInput.read(buffer)) > 0) myOutput.write(buffer, 0, length);
				        myInput.close();
				    }
					myOutput.flush();
					myOutput.close();
				} catch (Exception e) {
					// Removes the partial file so the next call extracts again, then rethrows to
					// the outer catch, which only prints the error.
					databaseFile.delete();
					myOutput.close();
					throw e;
				}
			}
			
	     } catch (Exception e) {
			 e.printStackTrace();
	     }
	}
	
}
