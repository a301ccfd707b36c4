/*
 * Wraps a pre-built SQLite database, opened through DatabaseHelper, and turns its lesson,
 * vocabulary, country, score, study-plan and activity-log tables into String arrays, vectors, maps
 * and JSON for callers. The constructor keeps one readable handle in rdb and one writable handle
 * in wdb; every query here reads through rdb and every insert, update or delete goes through wdb,
 * so closeDB must be the last call on an instance. Many lesson readers run one query per language
 * id and pair the rows by position, then pass shown text through a per-script formatter picked by
 * a two-letter code. Nearly every method catches and prints its own exceptions, returning null, an
 * empty or a partly filled result; only the constructor rethrows. Activity scores keep the highest
 * value per lesson and field, and backupFile and restoreFile carry the study plan, scores and
 * activity log through a compressed JSON file.
 */
package com.zalnotor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.miletor.ui.WordCircle;
import com.miletor.utils.Constants;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.utils.lang.ArabicHandler;
import com.miletor.utils.lang.BanglaHandler;
import com.miletor.utils.lang.HebrewHandler;
import com.miletor.utils.lang.HindiHandler;
import com.miletor.utils.lang.MarathiHandler;
import com.miletor.utils.lang.TeluguHandler;
import com.miletor.utils.lang.UrduHandler;
import com.miletor.zh.FiftyLanguagesActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseAccessor 
{
	//Language Code
	public final String LANG = "'ABC'";
	/**
	 * Helper that opens the bundled database file; closeDB and a failed constructor set it back to
	 * null.
	 */
	public DatabaseHelper myDbHelper = null;
	/**
	 * Read handle used by every SELECT in this class; null after closeDB, after which database
	 * calls fail inside their own try blocks and return their default results.
	 */
	public SQLiteDatabase rdb = null;
	/**
	 * Write handle used by every insert, update, delete and CREATE TABLE here; null after closeDB.
	 */
	public SQLiteDatabase wdb = null;

	// Database Constant
	private final String NOT_FIRSTTIME_INDICATOR_VALUE	= "NOT_FRIST_TIME";
	/**
	 * Minute-resolution pattern for tblScore.dateTime; because the fields run from year down to
	 * minute with fixed widths, getScore's ORDER BY dateTime DESC on these strings sorts newest
	 * first.
	 */
	private final SimpleDateFormat SCORE_DATE_FORMAT	= new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * The helper must open the database before the readable and writable handles are taken. If a
	 * step fails after the helper exists, the helper is closed and the field cleared before the
	 * exception is passed on, so the caller gets no instance at all.
	 */
	public DatabaseAccessor(Context context) throws Exception
	{
		try
		{
			myDbHelper = new DatabaseHelper(context);
			myDbHelper.openDataBase();
			rdb = myDbHelper.getReadableDatabase();
			wdb = myDbHelper.getWritableDatabase();
		}
		catch(Exception e)
		{
			myDbHelper.close();
			myDbHelper = null;
			throw e;
		}
	}

	/**
	 * Closes the helper and both handles, then clears all three fields so later database calls on
	 * this instance fail and are caught instead of touching closed handles. It is the only
	 * synchronized method here.
	 */
	synchronized public final void closeDB()
	{
		try
		{
			myDbHelper.close();
			rdb.close();
			wdb.close();
			myDbHelper = null;
			rdb = null;
			wdb = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Counts sqlite_master entries of type table with the given name, so the single COUNT row is
	 * above 0 only when that table exists; a query failure also yields false.
	 */
	public final boolean doesExistsTable(String tableName)
	{
		boolean ret = false;
		try
		{
			StringBuilder qry = new StringBuilder();
			qry.append("SELECT COUNT(*) FROM sqlite_master WHERE (type='table') AND (name=?)ORDER BY name;");
			Cursor cursor = rdb.rawQuery(qry.toString(), new String[]{ tableName });
			while(cursor.moveToNext())
			{
				if(Integer.parseInt(cursor.getString(0)) > 0)
					ret = true;
			}
			cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Creates a table with an integer primary key id and a text column word, unless a table of
	 * that name exists. The name is concatenated into the SQL because SQLite placeholders can bind
	 * values but not identifiers, so it must already be a valid table name.
	 */
	public final void createTabeIfDoesNotExists(String tableName)
	{
		try
		{
			StringBuilder qry = new StringBuilder();
			qry.append("create table if not exists ")
			.append(tableName)
			.append("(id INTEGER PRIMARY KEY, word TEXT)");

			wdb.execSQL(qry.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns [languageId, languageName, languageCode] for each tblLanguage row whose code is not
	 * in LANG; the list is empty, not null, when nothing matches or the query fails.
	 */
	public List<String[]> getLanguageList() 
	{
		List<String[]> ret = new ArrayList<String[]>();
		try
		{
			String[] columns = new String[]{ "languageId", "languageName", "languageCode" };
			String tableName = "tblLanguage";
			StringBuilder selection = new StringBuilder();
			// LANG already carries its own SQL quotes, so it is appended directly inside NOT IN (
			// ) as a literal list rather than bound as a parameter.
			selection.append("languageCode NOT IN (").append(LANG).append(")");
			Cursor cursor = rdb.query(tableName, columns, selection.toString(), null, null, null, null);
			while(cursor.moveToNext())
			{
				String[] data = new String[3];
				data[0] = cursor.getString(0);
				data[1] = cursor.getString(1);
				data[2] = cursor.getString(2);				
				ret.add(data);
			}
			cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same rows and filter as getLanguageList, serialized as a JSON array of three-string arrays,
	 * for example [["3","name","code"]]; null when the query fails, "[]" when no row matches.
	 */
	public String getLanguageInfo()
	{
		String ret = null;
		try
		{
			String[] columns = new String[]{ "languageId", "languageName", "languageCode" };
			String tableName = "tblLanguage";
			StringBuilder selection = new StringBuilder();
			selection.append("languageCode NOT IN (").append(LANG).append(")");
			Cursor cursor = rdb.query(tableName, columns, selection.toString(), null, null, null, null);
			JSONArray langList = new JSONArray();
			while(cursor.moveToNext())
			{
				JSONArray ja = new JSONArray();
				ja.put(cursor.getString(0));
				ja.put(cursor.getString(1));
				ja.put(cursor.getString(2));
				langList.put(ja);
			}
			cursor.close();
			ret = langList.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Looks up the id for a language code; when several rows share the code the last one read
	 * wins, and when none match the result is null.
	 */
	public String getLanguageId(String languageCode) 
	{
		String ret = null;
		try
		{
			String[] columns = new String[]{ "languageId" };
			String tableName = "tblLanguage";
			StringBuilder selection = new StringBuilder();
			selection.append("languageCode = ?");
			Cursor cursor = rdb.query(tableName, columns, selection.toString(), new String[]{ languageCode }, null, null, null);
			while(cursor.moveToNext())
			{
				ret = cursor.getString(0);
			}
			cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns target name, native name and url from the first tblLessonFileUrls row for the code
	 * pair, or null when none matches; the Context argument is not read.
	 */
	public String[] getLessonFileInfo(Context contex, String targetCode, String nativeCode) 
	{
		String[] ret = null;
		try
		{
			String[] columns = new String[]{ "targetLanName", "nativeLanName", "url" };
			String tableName = "tblLessonFileUrls";
			StringBuilder selection = new StringBuilder();
			selection.append("targetLanCode = ? AND nativeLanCode = ?");
			Cursor cursor = rdb.query(tableName, columns, selection.toString(), new String[]{ targetCode, nativeCode }, null, null, null);
			if(cursor.moveToNext())
			{
				ret = new String[3];
				ret[0] = cursor.getString(0);
				ret[1] = cursor.getString(1);
				ret[2] = cursor.getString(2);
			}
			cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns the lessons of one language whose sortNo lies in the inclusive range sIndex to
	 * eIndex, ordered by sortNo. Each row is [lessonId, lessonNo, lessonName, sortNo, languageId,
	 * "0"]; slot 5 is the same position loadAllProgressValue overwrites with a progress value in
	 * the arrays it is given. Null is returned when the query fails before the vector is created.
	 */
	public Vector<String[]> getLessonInfos(String languageId, String languageCode, int sIndex, int eIndex)
	{
		Vector<String[]> ret = null;
		try
		{
			String[] columns = new String[]{ "lessonId", "lessonNo", "lessonName", "sortNo", "languageId"};
			String tableName = "tblLesson";
			StringBuilder selection = new StringBuilder();
			// sIndex and eIndex are ints, so they go into the WHERE text as plain numbers while
			// languageId is bound to the placeholder.
			selection.append("tblLesson.languageId=?")
			.append(" and tblLesson.sortNo>=")
			.append(sIndex)
			.append(" and tblLesson.sortNo<=")
			.append(eIndex);
			String sort = "sortNo";
			Cursor cursor = rdb.query(tableName, columns, selection.toString(), new String[]{ languageId }, null, null, sort);
			ret= new Vector<String[]>();
			while(cursor.moveToNext())
			{
				String[] data = new String[6];
				data[0] = cursor.getString(0);
				data[1] = cursor.getString(1);
				data[2] = cursor.getString(2);

				// The codes AR, UR, HE, HI, BN, MR and TE each pass text through their own
				// handler; any other code, including null, leaves the text exactly as stored. The
				// same chain recurs through the rest of this class, applied only to the text shown
				// to the user.
				if("AR".equals(languageCode)) 
				{
					data[2] = ArabicHandler.formatArabic(data[2]);
				}
				else if("UR".equals(languageCode)) 
				{
					data[2] = UrduHandler.formatUrdu2(data[2]);
				}
				else if("HE".equals(languageCode)) 
				{
					data[2] = HebrewHandler.formatHebrew(data[2]);
				}
				else if("HI".equals(languageCode)) 
				{
					data[2] = HindiHandler.formatHindi(data[2]);
				} 
				else if("BN".equals(languageCode)) 
				{
					data[2] = BanglaHandler.formatBangla(data[2]);
				}
				else if("MR".equals(languageCode)) 
				{
					data[2] = MarathiHandler.formatMarathi(data[2]);
				}
				else if("TE".equals(languageCode)) 
				{
					data[2] = TeluguHandler.format(data[2]);
				}

				data[3] = cursor.getString(3);
				data[4] = cursor.getString(4);
				data[5] = "0";				
				ret.add(data);
			}
			cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Builds flash cards for one lesson position: the first query reads the native lesson with
	 * that sortNo, the second reads the target lesson with the same sortNo, and the i-th target
	 * row completes the i-th native card. Cards are [lessonDataId, native text, target text,
	 * second target part, "0"]. Neither query has ORDER BY, so the pairing relies on both lessons
	 * returning rows in the same order and count.
	 */
	public Vector<String[]> getFlashCardData(String nativeLanguageId,
			String targetLanguageId, String sortNo, String nativeLanguageCode, String targetLanguageCode)
			{
		Vector<String[]> ret = null;
		try
		{
			StringBuilder qry = new StringBuilder();
			qry.append("SELECT tblLessonData.lessonDataId, tblLessonData.value")
			.append(" FROM tblLessonData")
			.append(" WHERE tblLessonData.lessonId =  (SELECT lessonId FROM tblLesson WHERE languageId= ? AND sortNo= ? )");
			String[] selections = {
					nativeLanguageId,
					sortNo
			};

			Cursor cursor = rdb.rawQuery(qry.toString(), selections);
			ret = new Vector<String[]>();
			while(cursor.moveToNext())
			{
				// Only part 0 of the native value is kept; part 1 is used only from the target
				// side, where it lands in slot 3.
				String[] tStrings = Utils.getTrancatedStings(cursor.getString(1));

				String[] data = new String[5];
				data[0] = cursor.getString(0);
				data[1] = tStrings[0];
				data[4] = "0";

				if("AR".equals(nativeLanguageCode))
				{
					data[1] = ArabicHandler.formatArabic(data[1]);
				}
				else if("UR".equals(nativeLanguageCode))
				{
					data[1] = UrduHandler.formatUrdu2(data[1]);
				}
				else if("HE".equals(nativeLanguageCode))
				{
					data[1] = HebrewHandler.formatHebrew(data[1]);
				}
				else if("HI".equals(nativeLanguageCode))
				{
					data[1] = HindiHandler.formatHindi(data[1]);
				}
				else if("BN".equals(nativeLanguageCode)) 
				{
					data[1] = BanglaHandler.formatBangla(data[1]);
				}
				else if("MR".equals(nativeLanguageCode)) 
				{
					data[1] = MarathiHandler.formatMarathi(data[1]);
				}
				else if("TE".equals(nativeLanguageCode)) 
				{
					data[1] = TeluguHandler.format(data[1]);
				}
				ret.add(data);
			}
			cursor.close();

			StringBuilder qry1 = new StringBuilder();
			qry1.append("SELECT tblLessonData.value")
			.append(" FROM tblLessonData")
			.append(" WHERE tblLessonData.lessonId = (SELECT lessonId FROM tblLesson WHERE languageId= ? AND sortNo= ? )");
			String[] selections1 = {
					targetLanguageId,
					sortNo
			};

			// If the target lesson has more rows than the native one, ret.get throws once i passes
			// the end; that exception is caught and the cards filled so far are returned.
			cursor = rdb.rawQuery(qry1.toString(), selections1);
			int i = 0;
			while(cursor.moveToNext())
			{
				String[] tStrings = Utils.getTrancatedStings(cursor.getString(0));

				String[] data = ret.get(i);
				data[2] = tStrings[0];
				data[3] = tStrings[1];

				if("AR".equals(targetLanguageCode)) 
				{
					data[2] = ArabicHandler.formatArabic(data[2]);
				}
				else if("UR".equals(targetLanguageCode)) 
				{
					data[2] = UrduHandler.formatUrdu2(data[2]);
				}
				else if("HE".equals(targetLanguageCode))
				{
					data[2] = HebrewHandler.formatHebrew(data[2]);
				}
				else if("HI".equals(targetLanguageCode))
				{
					data[2] = HindiHandler.formatHindi(data[2]);
				}
				else if("BN".equals(targetLanguageCode))
				{
					data[2] = BanglaHandler.formatBangla(data[2]);
				}
				else if("MR".equals(targetLanguageCode))
				{
					data[2] = MarathiHandler.formatMarathi(data[2]);
				}
				else if("TE".equals(targetLanguageCode))
				{
					data[2] = TeluguHandler.format(data[2]);
				}
				i++;
			}
			cursor.close();

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
			}

	/**
	 * Uses the same two-query pairing as getFlashCardData with six-slot cards, where slot 5
	 * records each card's position in lesson order. It then filters by text length, shuffles, and
	 * trims the result to at most count cards.
	 */
	public Vector<String[]> getWrittenTestData(String nativeLanguageId,
			String targetLanguageId, String sortNo, String nativeLanguageCode, String targetLanguageCode,
			int minLenth, int count)
			{
		Vector<String[]> ret = null;
		try
		{

			StringBuilder qry = new StringBuilder();
			qry.append("SELECT tblLessonData.lessonDataId, tblLessonData.value")
			.append(" FROM tblLessonData")
			.append(" WHERE tblLessonData.lessonId =  (SELECT lessonId FROM tblLesson WHERE languageId= ? AND sortNo= ? )");
			String[] selections = {
					nativeLanguageId,
					sortNo
			};

			Cursor cursor = rdb.rawQuery(qry.toString(), selections);
			ret = new  Vector<String[]>();
			int i = 0;
			while(cursor.moveToNext())
			{
				String[] tStrings = Utils.getTrancatedStings(cursor.getString(1));
				String[] data = new String[6];
				data[0] = cursor.getString(0);
				data[1] = tStrings[0];
				data[4] = "0";
				// The position is stored as text before filtering and shuffling reorder the cards,
				// so callers can still tell which row of the lesson a card came from.
				data[5] = Integer.toString(i++);

				if("AR".equals(nativeLanguageCode)) 
				{
					data[1] = ArabicHandler.formatArabic(data[1]);
				}
				else if("UR".equals(nativeLanguageCode)) 
				{
					data[1] = UrduHandler.formatUrdu2(data[1]);
				}
				else if("HE".equals(nativeLanguageCode)) 
				{
					data[1] = HebrewHandler.formatHebrew(data[1]);
				}
				else if("HI".equals(nativeLanguageCode))
				{
					data[1] = HindiHandler.formatHindi(data[1]);
				}
				else if("BN".equals(nativeLanguageCode))
				{
					data[1] = BanglaHandler.formatBangla(data[1]);
				}
				else if("MR".equals(nativeLanguageCode))
				{
					data[1] = MarathiHandler.formatMarathi(data[1]);
				}
				else if("TE".equals(nativeLanguageCode))
				{
					data[1] = TeluguHandler.format(data[1]);
				}
				ret.add(data);
			}
			cursor.close();

			StringBuilder qry1 = new StringBuilder();
			qry1.append("SELECT tblLessonData.value")
			.append(" FROM tblLessonData")
			.append(" WHERE tblLessonData.lessonId = (SELECT lessonId FROM tblLesson WHERE languageId= ? AND sortNo= ? )");

			String[] selections1 = {
					targetLanguageId,
					sortNo
			};

			cursor = rdb.rawQuery(qry1.toString(), selections1);

			i = 0;
			while(cursor.moveToNext()) 
			{
				String[] tStrings = Utils.getTrancatedStings(cursor.getString(0));

				String[] data = ret.get(i);
				data[2] = tStrings[0];
				data[3] = tStrings[1];

				if("AR".equals(targetLanguageCode)) 
				{
					data[2] = ArabicHandler.formatArabic(data[2]);
				}
				else if("UR".equals(targetLanguageCode)) 
				{
					data[2] = UrduHandler.formatUrdu2(data[2]);
				} 
				else if("HE".equals(targetLanguageCode)) 
				{
					data[2] = HebrewHandler.formatHebrew(data[2]);

				} 
				else if("HI".equals(targetLanguageCode)) 
				{
					data[2] = HindiHandler.formatHindi(data[2]);
				}
				else if("BN".equals(targetLanguageCode))
				{
					data[2] = BanglaHandler.formatBangla(data[2]);
				}  
				else if("MR".equals(targetLanguageCode))
				{
					data[2] = MarathiHandler.formatMarathi(data[2]);
				}
				else if("TE".equals(targetLanguageCode)) 
				{
					data[2] = TeluguHandler.format(data[2]);
				}   
				i++;
			}
			cursor.close();

			// size is the unfiltered card count; every pass below copies the full list again, so
			// each retry with a lower minimum starts from all cards.
			int size = ret.size();
			int tempMinLength = minLenth;
			// Relaxes the minimum length one step at a time until enough cards survive. Example:
			// minLenth 8, count 10 and 14 cards of which only 6 have both texts at least 8
			// characters long; the first pass keeps 6, below 10, so it retries with 7, then 6, and
			// stops at the first minimum that keeps 10 or more.
			while(true) 
			{
				Vector<String[]> temp = new Vector<String[]>();
				for(int j = 0, len = ret.size(); j < len; j++) 
				{
					temp.add(ret.elementAt(j));
				}

				// Walks backward so removing index j does not shift the entries that are still to
				// be checked.
				for(int j = size - 1; j >= 0; j--) 
				{
					String[] strs = temp.get(j);
					// A card is dropped when either the native text (slot 1) or the target text
					// (slot 2) is shorter than the current minimum.
					if( strs[1].length() < tempMinLength || strs[2].length() < tempMinLength ) 
					{
						temp.remove(j);
					}
				}
				// At a minimum of 0 no length is below it, so the loop ends there at the latest;
				// with fewer than count cards overall the whole list is returned.
				if(temp.size() >= count || tempMinLength <= 0) 
				{
					ret = temp;
					break;
				}
				--tempMinLength;
			}

			// Shuffling before trimming makes the kept cards a random subset instead of the first
			// count in lesson order.
			Collections.shuffle(ret);

			size = ret.size();
			// Removes from the tail so indices below count stay in place; a list already at or
			// below count is returned whole.
			if(size > count) 
			{
				for(i = size - 1; i >= count; i--) 
				{
					ret.remove(i);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
			}

	/**
	 * Rows are [native text, target text, second target part, "H", lessonDataId], built with the
	 * same positional pairing of the native and target lesson at one sortNo as getFlashCardData.
	 */
	public Vector<String[]> getWordListData(String nativeLanguageId,
			String targetLanguageId, String sortNo, String nativeLanguageCode, String targetLanguageCode)
			{
		Vector<String[]> ret = null;
		try
		{
			StringBuilder qry = new StringBuilder();
			qry.append("SELECT tblLessonData.lessonDataId,tblLessonData.value")
			.append(" FROM tblLessonData")
			.append(" WHERE tblLessonData.lessonId =  (SELECT lessonId FROM tblLesson WHERE languageId= ? AND sortNo= ? )");

			String[] selections = {
					nativeLanguageId,
					sortNo
			};

			Cursor cursor = rdb.rawQuery(qry.toString(), selections);
			ret = new Vector<String[]>();
			while(cursor.moveToNext())
			{
				String[] data = new String[5];
				// The native side keeps only part 0 of its value; the target's parts 0 and 1 fill
				// slots 1 and 2 in the second pass.
				data[0] = Utils.getTrancatedStings(cursor.getString(1))[0];
				data[3] = "H";

				data[4] = cursor.getString(0);
				if("AR".equals(nativeLanguageCode))
				{
					data[0] = ArabicHandler.formatArabic(data[0]);
				}
				else if("UR".equals(nativeLanguageCode)) 
				{
					data[0] = UrduHandler.formatUrdu2(data[0]);
				}
				else if("HE".equals(nativeLanguageCode)) 
				{
					data[0] = HebrewHandler.formatHebrew(data[0]);
				}
				else if("HI".equals(nativeLanguageCode)) 
				{
					data[0] = HindiHandler.formatHindi(data[0]);
				}
				else if("BN".equals(nativeLanguageCode))
				{
					data[0] = BanglaHandler.formatBangla(data[0]);
				}
				else if("MR".equals(nativeLanguageCode))
				{
					data[0] = MarathiHandler.formatMarathi(data[0]);
				}
				else if("TE".equals(nativeLanguageCode))
				{
					data[0] = TeluguHandler.format(data[0]);
				}
				ret.add(data);
			}
			cursor.close();

			StringBuilder qry1 = new StringBuilder();
			qry1.append("SELECT tblLessonData.value")
			.append(" FROM tblLessonData")
			.append(" WHERE tblLessonData.lessonId =  (SELECT lessonId FROM tblLesson WHERE languageId= ? AND sortNo= ? )");

			String[] selections1 = {
					targetLanguageId,
					sortNo
			};

			cursor = rdb.rawQuery(qry1.toString(), selections1);
			int i = 0;
			while(cursor.moveToNext()) 
			{
				String[] tStrings = Utils.getTrancatedStings(cursor.getString(0));
				String[] data = ret.get(i);
				data[1] = tStrings[0];
				data[2] = tStrings[1];

				if("AR".equals(targetLanguageCode)) 
				{
					data[1] = ArabicHandler.formatArabic(data[1]);
				}
				else if("UR".equals(targetLanguageCode)) 
				{
					data[1] = UrduHandler.formatUrdu2(data[1]);
				}
				else if("HE".equals(targetLanguageCode)) 
				{
					data[1] = HebrewHandler.formatHebrew(data[1]);
				}
				else if("HI".equals(targetLanguageCode)) 
				{
					data[1] = HindiHandler.formatHindi(data[1]);
				}
				else if("BN".equals(targetLanguageCode)) 
				{
					data[1] = BanglaHandler.formatBangla(data[1]);
				}
				else if("MR".equals(targetLanguageCode))
				{
					data[1] = MarathiHandler.formatMarathi(data[1]);
				}
				else if("TE".equals(targetLanguageCode)) 
				{
					data[1] = TeluguHandler.format(data[1]);
				}
				i++;
			}
			cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
			}

	/**
	 * Picks up to four native/target text pairs for the bubble game from the five-lesson block
	 * around sortNo, keeping only pairs whose first parts both fit a WordCircle at the given
	 * typefaces, font sizes and dpi factor. The result is created before the try, so it is empty
	 * rather than null on any failure.
	 */
	public Vector<String[]> getBubbleData(String nativeLanguageId, String targetLanguageId,
			String sortNo, String nativeLanguageCode, String targetLanguageCode,
			Typeface ntf, Typeface ttf, float fontSizeNative, float fontSizeLeatning, float dpiFactor)
			{
		Vector<String[]> ret = new Vector<String[]>();
		try
		{
			// Rounds sortNo down to the start of its block of five. Example: sortNo 7 gives
			// ((7-1)/5)*5+1 = 6 and end 10; sortNo 3 gives 1 to 5, and start is then raised to 2,
			// so the lesson with sortNo 1 is never included.
			int start = ((Integer.parseInt(sortNo) - 1) / 5) * 5 + 1;
			int end = start + 5 - 1;
			if(start <= 1)
			{
				start = 2;
			}

			// Rows whose lessonDataId leaves remainder 1 or 2 when divided by 20 are excluded; for
			// example ids 21 and 22 are skipped while 23 is kept.
			StringBuilder qry = new StringBuilder();              
			qry.append("SELECT tblLessonData.lessonDataId, tblLessonData.value")
			.append(" FROM tblLessonData ")
			.append(" WHERE tblLessonData.lessonId IN (SELECT lessonId FROM tblLesson WHERE ")
			.append(" languageId= ? AND sortNo >= ? AND sortNo <= ?")
			.append(")")
			.append(" AND (tblLessonData.lessonDataId%20 !=1)")
			.append(" AND (tblLessonData.lessonDataId%20 !=2) ORDER BY tblLessonData.lessonDataId");

			String[] selections = {
					nativeLanguageId,
					Integer.toString(start),
					Integer.toString(end)
			};

			Cursor cursor = rdb.rawQuery(qry.toString(), selections);
			Vector<String[]> temp = new Vector<String[]>();
			while(cursor.moveToNext())
			{
				String[] data = new String[2];
				data[0] = cursor.getString(1);
				temp.add(data);
			}
			cursor.close();

			String[] selections1 = {
					targetLanguageId,
					Integer.toString(start),
					Integer.toString(end)
			};

			// Reuses the same SQL with the target language id; the ORDER BY lessonDataId in both
			// reads is what lets the running index line up each target row with the native row
			// read at the same position.
			cursor = rdb.rawQuery(qry.toString(), selections1);
			int index = 0;
			while(cursor.moveToNext())
			{
				String[] data = temp.get(index);
				data[1] = cursor.getString(1);
				index++;
			}
			cursor.close();

			// Draws random candidates without replacement until four pairs fit or the candidates
			// run out; a rejected pair is discarded, not retried.
			while(ret.size() < 4)
			{
				int size = temp.size();
				if(size <= 0) 
				{
					break;
				}

				// Math.random() returns values below 1, so pos always lies between 0 and size - 1.
				int pos = (int)(size * Math.random());
				if(pos < size)
				{
					String[] data = temp.remove(pos);
					String[] tStrings1 = Utils.getTrancatedStings(data[0]);
					String[] tStrings2 = Utils.getTrancatedStings(data[1]);
					// The fit test measures the unformatted first parts; the script formatters run
					// only on pairs that already passed.
					if(WordCircle.isFitable(tStrings1[0], ntf, fontSizeNative, dpiFactor)
							&& WordCircle.isFitable(tStrings2[0], ttf, fontSizeLeatning, dpiFactor))
					{

						if("AR".equals(nativeLanguageCode))
						{
							tStrings1[0] = ArabicHandler.formatArabic(tStrings1[0]);
						}
						else if("UR".equals(nativeLanguageCode)) 
						{
							tStrings1[0] = UrduHandler.formatUrdu2(tStrings1[0]);
						}
						else if("HE".equals(nativeLanguageCode)) 
						{
							tStrings1[0] = HebrewHandler.formatHebrew(tStrings1[0]);
						}
						else if("HI".equals(nativeLanguageCode))
						{
							tStrings1[0] = HindiHandler.formatHindi(tStrings1[0]);
						}
						else if("BN".equals(nativeLanguageCode))
						{
							tStrings1[0] = BanglaHandler.formatBangla(tStrings1[0]);
						}
						else if("MR".equals(nativeLanguageCode))
						{
							tStrings1[0] = MarathiHandler.formatMarathi(tStrings1[0]);
						}
						else if("TE".equals(nativeLanguageCode))
						{
							tStrings1[0] = TeluguHandler.format(tStrings1[0]);
						}

						if("AR".equals(targetLanguageCode)) 
						{
							tStrings2[0] = ArabicHandler.formatArabic(tStrings2[0]);
						}
						else if("UR".equals(targetLanguageCode))
						{
							tStrings2[0] = UrduHandler.formatUrdu2(tStrings2[0]);
						}
						else if("HE".equals(targetLanguageCode)) 
						{
							tStrings2[0] = HebrewHandler.formatHebrew(tStrings2[0]);
						} 
						else if("HI".equals(targetLanguageCode))
						{
							tStrings2[0] = HindiHandler.formatHindi(tStrings2[0]);
						} 
						else if("BN".equals(targetLanguageCode)) 
						{
							tStrings2[0] = BanglaHandler.formatBangla(tStrings2[0]);
						} 
						else if("MR".equals(targetLanguageCode)) 
						{
							tStrings2[0] = MarathiHandler.formatMarathi(tStrings2[0]);
						}
						else if("TE".equals(targetLanguageCode)) 
						{
							tStrings2[0] = TeluguHandler.format(tStrings2[0]);
						}
						ret.add(new String[]{tStrings1[0], tStrings2[0]});
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
			}

	/**
	 * Returns up to ten random native sentences from the same five-lesson block as getBubbleData.
	 * Each row has 13 slots: 0 to 4 hold id, lessonId, key, text and sortNo, 10 the second text
	 * part and 12 "H"; slots 5 to 9 and 11 stay null for loadCorrespondingString, which reads key
	 * from slot 2 and sortNo from slot 4. Null is returned if sortNo is not a number.
	 */
	public Vector<String[]> getWordOrderData(String nativeLanguageId,
			String sortNo, String nativeLanguageCode )
			{
		Vector<String[]> ret = null;
		try
		{
			int start = ((Integer.parseInt(sortNo) - 1) / 5) * 5 + 1;
			int end = start + 5 - 1;
			if(start <= 1)
			{
				start = 2;
			}

			StringBuilder qry = new StringBuilder();              
			qry.append("SELECT tblLessonData.lessonDataId, tblLessonData.lessonId,")
			.append(" tblLessonData.key, tblLessonData.value, tblLesson.sortNo")
			.append(" FROM tblLessonData,tblLesson")
			.append(" WHERE ")
			.append(" (tblLessonData.lessonId = tblLesson.lessonId) AND (tblLesson.languageId= ? ) ")
			.append(" AND ( tblLesson.sortNo >= ? )")
			.append(" AND ( tblLesson.sortNo <= ? )")
			.append(" AND (tblLessonData.lessonDataId%20 !=1)")
			.append(" AND (tblLessonData.lessonDataId%20 !=2)")
			.append(" ORDER BY RANDOM()");

			String[] selections = {
					nativeLanguageId,
					Integer.toString(start),
					Integer.toString(end)
			};

			Cursor cursor = rdb.rawQuery(qry.toString(), selections);
			ret = new Vector<String[]>();
			// The size check runs after moveToNext, so reading stops as soon as ten rows are kept;
			// ORDER BY RANDOM() makes each call pick a different set.
			while(cursor.moveToNext() && ret.size() < 10)
			{
				String[] data = new String[13];
				String[] tStrings = Utils.getTrancatedStings(cursor.getString(3));
				// Since && binds tighter than ||, the test reads: text present, no '/', and either
				// (JA or ZH with more than three characters) or more than three space-separated
				// words. Example: for any code, "a b c d" splits into 4 words and passes, while "a
				// b c" fails unless the code is JA or ZH.
				if(tStrings[0] != null && tStrings[0].indexOf('/') == -1 && ( ( "JA".equals(nativeLanguageCode) || "ZH".equals(nativeLanguageCode) ) && tStrings[0].length() > 3 || tStrings[0].split(" ").length > 3 )) 
				{

					data[0] = cursor.getString(0);
					data[1] = cursor.getString(1);
					data[2] = cursor.getString(2);
					data[3] = tStrings[0];
					data[4] = cursor.getString(4);
					data[10] = tStrings[1];
					data[12] = "H";

					if("AR".equals(nativeLanguageCode))
					{
						data[3] = ArabicHandler.formatArabic(data[3]);
					}
					else if("UR".equals(nativeLanguageCode))
					{
						data[3] = UrduHandler.formatUrdu2(data[3]);
					}
					else if("HE".equals(nativeLanguageCode))
					{
						data[3] = HebrewHandler.formatHebrew(data[3]);
					}
					else if("HI".equals(nativeLanguageCode))
					{
						data[3] = HindiHandler.formatHindi(data[3]);
					}
					else if("BN".equals(nativeLanguageCode))
					{
						data[3] = BanglaHandler.formatBangla(data[3]);
					}
					else if("MR".equals(nativeLanguageCode))
					{
						data[3] = MarathiHandler.formatMarathi(data[3]);
					}
					else if("TE".equals(nativeLanguageCode))
					{
						data[3] = TeluguHandler.format(data[3]);
					}
					ret.add(data);
				}

			}
			cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
			}

	/**
	 * Selects up to ten native sentences without '/' from the five-lesson block, in random order.
	 * JA, ZH and TH sentences qualify at more than five characters, others at more than five
	 * space-separated words; rows that fall short are held back for two looser passes. Rows share
	 * the 13-slot layout of getWordOrderData.
	 */
	public Vector<String[]> getFillInTheBlankData(String nativeLanguageId,String sortNo, 
			String nativeLanguageCode) {
		Vector<String[]> ret = null;
		try
		{
			int start = ((Integer.parseInt(sortNo) - 1) / 5) * 5 + 1;
			int end = start + 5 - 1;
			if(start <= 1)
			{
				start = 2;
			}

			StringBuilder qry = new StringBuilder();              
			qry.append("SELECT tblLessonData.lessonDataId, tblLessonData.lessonId,")
			.append(" tblLessonData.key, tblLessonData.value, tblLesson.sortNo")
			.append(" FROM tblLessonData,tblLesson")
			.append(" WHERE ")
			.append(" (tblLessonData.lessonId = tblLesson.lessonId) AND (tblLesson.languageId= ? ) ")
			.append(" AND ( tblLesson.sortNo >= ? )")
			.append(" AND ( tblLesson.sortNo <= ? )")
			.append(" AND (tblLessonData.lessonDataId%20 !=1)")
			.append(" AND (tblLessonData.lessonDataId%20 !=2)")
			.append(" ORDER BY RANDOM()");

			String[] selections = {
					nativeLanguageId,
					Integer.toString(start),
					Integer.toString(end)
			};

			Cursor cursor = rdb.rawQuery(qry.toString(), selections);
			ret = new Vector<String[]>();
			Vector<String[]> tempData = new Vector<String[]>();
			// The loop stops at ten accepted rows, so tempData holds only short rows read before
			// that point, not every short row in the block.
			while(cursor.moveToNext() && ret.size() < 10)
			{
				String[] data = new String[13];
				String[] tStrings = Utils.getTrancatedStings(cursor.getString(3));
				if(tStrings[0] != null && tStrings[0].indexOf('/') == -1 ) 
				{

					data[0] = cursor.getString(0);
					data[1] = cursor.getString(1);
					data[2] = cursor.getString(2);
					data[3] = tStrings[0];
					data[4] = cursor.getString(4);
					data[10] = tStrings[1];
					data[12] = "H";

					// These three codes use a character count instead of a word count; none of
					// them has a formatter in this class, so the row is added as read.
					if( ( "JA".equals(nativeLanguageCode)
							|| "ZH".equals(nativeLanguageCode) 
							|| "TH".equals(nativeLanguageCode) )
							&& data[3].length() > 5) 
					{
						ret.add(data);
					}
					else if(data[3].split(" ").length > 5)
					{

						if("AR".equals(nativeLanguageCode))
						{
							data[3] = ArabicHandler.formatArabic(data[3]);
						}
						else if("UR".equals(nativeLanguageCode))
						{
							data[3] = UrduHandler.formatUrdu2(data[3]);
						}
						else if("HE".equals(nativeLanguageCode))
						{
							data[3] = HebrewHandler.formatHebrew(data[3]);
						}
						else if("HI".equals(nativeLanguageCode))
						{
							data[3] = HindiHandler.formatHindi(data[3]);
						}
						else if("BN".equals(nativeLanguageCode))
						{
							data[3] = BanglaHandler.formatBangla(data[3]);
						}
						else if("MR".equals(nativeLanguageCode))
						{
							data[3] = MarathiHandler.formatMarathi(data[3]);
						}
						else if("TE".equals(nativeLanguageCode))
						{
							data[3] = TeluguHandler.format(data[3]);
						}
						ret.add(data);
					}
					else
					{
						// Short rows are kept unformatted; they are only formatted if a fallback
						// pass below takes them.
						tempData.add(data);
					}
				} 
			}
			cursor.close();

			// if fewer than 10 sentences were found,
			// take the remaining ones with more than 4 words
			int count = 0;
			// count advances only when a row stays in tempData, because removing at count shifts
			// the next row into that index. Example with ret at 8 and tempData word counts [3, 5,
			// 4]: the 3-word row is skipped, the 5-word row is taken (ret 9), and the 4-word row,
			// now at index 1, is skipped since 4 is not above 4.
			while(count < tempData.size() && ret.size() < 10) 
			{
				String[] data = tempData.get(count);
				if(data[3].split(" ").length > 4)
				{
					if("AR".equals(nativeLanguageCode))
					{
						data[3] = ArabicHandler.formatArabic(data[3]);
					}
					else if("UR".equals(nativeLanguageCode))
					{
						data[3] = UrduHandler.formatUrdu2(data[3]);
					}
					else if("HE".equals(nativeLanguageCode))
					{
						data[3] = HebrewHandler.formatHebrew(data[3]);
					}
					else if("HI".equals(nativeLanguageCode))
					{
						data[3] = HindiHandler.formatHindi(data[3]);
					}
					else if("BN".equals(nativeLanguageCode))
					{
						data[3] = BanglaHandler.formatBangla(data[3]);
					}
					else if("MR".equals(nativeLanguageCode))
					{
						data[3] = MarathiHandler.formatMarathi(data[3]);
					}
					else if("TE".equals(nativeLanguageCode))
					{
						data[3] = TeluguHandler.format(data[3]);
					}
					tempData.remove(count);
					ret.add(data);
				} 
				else
				{
					count++;
				}
			}  
			// if still fewer than 10 sentences,
			// take the remaining ones with more than 3 words
			count = 0;
			// Same scan with a threshold of more than three words; continuing the example, the
			// 4-word row left over is taken here and ret reaches 10.
			while(count < tempData.size() && ret.size() < 10) 
			{
				String[] data = tempData.get(count);
				if(data[3].split(" ").length > 3)
				{
					if("AR".equals(nativeLanguageCode))
					{
						data[3] = ArabicHandler.formatArabic(data[3]);
					}
					else if("UR".equals(nativeLanguageCode))
					{
						data[3] = UrduHandler.formatUrdu2(data[3]);
					}
					else if("HE".equals(nativeLanguageCode))
					{
						data[3] = HebrewHandler.formatHebrew(data[3]);
					}
					else if("HI".equals(nativeLanguageCode))
					{
						data[3] = HindiHandler.formatHindi(data[3]);
					}
					else if("BN".equals(nativeLanguageCode))
					{
						data[3] = BanglaHandler.formatBangla(data[3]);
					}
					else if("MR".equals(nativeLanguageCode))
					{
						data[3] = MarathiHandler.formatMarathi(data[3]);
					}
					else if("TE".equals(nativeLanguageCode))
					{
						data[3] = TeluguHandler.format(data[3]);
					}
					tempData.remove(count);
					ret.add(data);
				} 
				else
				{
					count++;
				}
			}
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Splits every sentence of the target language in the five-lesson block into pieces through
	 * StringUtils.getSplittedStrings, with no random order, no limit and no script formatting. The
	 * same id filter as the other block readers applies.
	 */
	public Vector<String[]> getTargetLanguageData(String targetLanguageId,
			String sortNo, String targetLanguageCode ) 
	{
		Vector<String[]> ret = null;
		try
		{
			int start = ((Integer.parseInt(sortNo) - 1) / 5) * 5 + 1;
			int end = start + 5 - 1;						
			if(start <= 1)
			{
				start = 2;
			}	
			
			StringBuilder qry = new StringBuilder();              
			qry.append("SELECT tblLessonData.lessonDataId, tblLessonData.lessonId,")
			.append(" tblLessonData.key, tblLessonData.value, tblLesson.sortNo")
			.append(" FROM tblLessonData,tblLesson")
			.append(" WHERE ")
			.append(" (tblLessonData.lessonId = tblLesson.lessonId) AND (tblLesson.languageId= ? ) ")
			.append(" AND ( tblLesson.sortNo >= ? )")
			.append(" AND ( tblLesson.sortNo <= ? )")
			.append(" AND (tblLessonData.lessonDataId%20 !=1)")
			.append(" AND (tblLessonData.lessonDataId%20 !=2)");
			
			String[] selections = {
					targetLanguageId,
					Integer.toString(start),
					Integer.toString(end)
			}; 
 			
			Cursor cursor = rdb.rawQuery(qry.toString(), selections);
			ret = new Vector<String[]>();
			while(cursor.moveToNext())
			{
				String text = Utils.getTrancatedStings(cursor.getString(3))[0];
				if( "JA".equals(targetLanguageCode)
						|| "ZH".equals(targetLanguageCode) ) 
				{	
					// JA and ZH text gets a space between every pair of characters so each
					// character becomes its own piece; a three-character text becomes five
					// characters long, with no trailing space because the last index is skipped.
					StringBuffer stBuf = new StringBuffer();
					for(int i=0; i<text.length(); i++) 
					{
						stBuf.append(text.charAt(i));
						if(i != text.length() - 1) 
						{
							stBuf.append(" ");
						}
					}
					text = stBuf.toString();
				}
				ret.add(StringUtils.getSplittedStrings(text, targetLanguageCode));
			}
			cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}

	/* Loads the target-language entry with the same key and lesson sort number as the native row */
	public void loadCorrespondingString(String[] row, String targetLanguageId, String targetLanguageCode) 
	{
		// Works on a 13-slot row from getWordOrderData or getFillInTheBlankData, taking the key
		// from slot 2 and the sortNo from slot 4. A row whose slot 8 is already set is left alone,
		// so repeat calls cost no query. On a match slots 5 to 9 and 11 get the target
		// lessonDataId, lessonId, key, first text part, isStored and second text part; with no
		// match the row is unchanged.
		try
		{
			if(row[8] == null)
			{
				String[] selections = {
						row[2],
						targetLanguageId,
						row[4]
				};
				StringBuilder qry = new StringBuilder();              
				qry.append("SELECT tblLessonData.lessonDataId, tblLessonData.lessonId,")
				.append(" tblLessonData.key, tblLessonData.value, tblLessonData.isStored")
				.append(" FROM tblLessonData")
				.append(" WHERE ")
				.append(" tblLessonData.key = ? ")
				.append(" AND tblLessonData.lessonId = ")
				.append(" (SELECT lessonId FROM tblLesson WHERE languageId= ? AND sortNo= ? )");
				Cursor cursor = rdb.rawQuery(qry.toString(), selections);

				if(cursor.moveToNext()) 
				{
					String[] tStrings = Utils.getTrancatedStings(cursor.getString(3));
					row[5] = cursor.getString(0);
					row[6] = cursor.getString(1);
					row[7] = cursor.getString(2);
					row[8] = tStrings[0];
					row[9] = cursor.getString(4);
					row[11] = tStrings[1];

					if("AR".equals(targetLanguageCode))
					{
						row[8] = ArabicHandler.formatArabic(row[8]);
					} 
					else if("UR".equals(targetLanguageCode)) 
					{
						row[8] = UrduHandler.formatUrdu2(row[8]);
					} 
					else if("HE".equals(targetLanguageCode)) 
					{
						row[8] = HebrewHandler.formatHebrew(row[8]);
					}
					else if("HI".equals(targetLanguageCode))
					{
						row[8] = HindiHandler.formatHindi(row[8]);
					}
					else if("BN".equals(targetLanguageCode)) 
					{
						row[8] = BanglaHandler.formatBangla(row[8]);
					}
					else if("MR".equals(targetLanguageCode))
					{
						row[8] = MarathiHandler.formatMarathi(row[8]);
					}
					else if("TE".equals(targetLanguageCode)) 
					{
						row[8] = TeluguHandler.format(row[8]);
					}
					else if( "JA".equals(targetLanguageCode)
							|| "ZH".equals(targetLanguageCode) ) 
					{
						String text = row[8];
						StringBuffer stBuf = new StringBuffer();
						for(int i=0; i<text.length(); i++) 
						{
							stBuf.append(text.charAt(i));
							if(i != text.length() - 1) 
							{
								stBuf.append(" ");
							}
						}
						row[8] = stBuf.toString();
					}
				}
				cursor.close();
			}
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Inserts one study-plan row; insertOrThrow raises on a failed insert, which is caught and
	 * printed, so the caller is not told whether the row was stored.
	 */
	public void addToStudyPlan(String targetCode, String nativeCode, String targetData, String nativeData, String lessonDataId) 
	{
		try 
		{
			ContentValues values = new ContentValues();
			values.put("targetCode", targetCode);
			values.put("nativeCode", nativeCode);
			values.put("targetData", targetData);
			values.put("nativeData", nativeData);
			values.put("lessonDataId", lessonDataId);
			wdb.insertOrThrow("tblStudyPlan", null, values);
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the lessonDataIds saved for a target/native pair, in no set order; the vector is
	 * created first, so it is empty rather than null when the query fails.
	 */
	public Vector<String> getStudyPlanLessonDataIds(String targetCode, String nativeCode)
	{
		Vector<String> ret = null;
		try 
		{
			ret = new Vector<String>();
			String[] selections = null;
			StringBuilder qry = new StringBuilder();              
			qry.append("SELECT lessonDataId from tblStudyPlan WHERE targetCode = ?")
			.append(" AND nativeCode = ?");
			selections = new String[]{ targetCode, nativeCode };
			Cursor cursor = rdb.rawQuery(qry.toString(), selections);
			while(cursor.moveToNext())
			{
				ret.add(cursor.getString(0));
			}
			cursor.close();
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return ret;  
	}

	/**
	 * Returns GRAMMAR_TITLE and GRAMMAR_URL from the first matching row, or an empty map. The
	 * native code binds to native_lan_code first and the target code second, the opposite of the
	 * parameter order.
	 */
	public Map<String, String> getGrammarData(String targetCode, String nativeCode)
	{
		Map<String, String> ret = new HashMap<String, String>();
		String[] selections = null;
		try 
		{			
			StringBuilder qry = new StringBuilder();              
			qry.append("SELECT grammar_title,grammar_url")
			.append(" FROM tblGrammarData WHERE native_lan_code = ?")
			.append(" ")
			.append("AND target_lan_code = ?");
			selections = new String[]{ nativeCode, targetCode };
			Cursor cursor = rdb.rawQuery(qry.toString(), selections);
			if(cursor.moveToNext())
			{
				ret.put("GRAMMAR_TITLE", cursor.getString(0));
				ret.put("GRAMMAR_URL", cursor.getString(1));
			}
			cursor.close();
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return ret;  
	}
	
	/**
	 * Lists study-plan entries newest first by id. Each row is [target text, lessonDataId, native
	 * text, lessonDataId]; the id appears in both slot 1 and slot 3, and both texts go through
	 * getTrancatedSting.
	 */
	public Vector<String[]> getStudyPlan(String targetCode, String nativeCode)
	{
		Vector<String[]> ret = null;
		try 
		{
			ret = new Vector<String[]>();
			String[] selections = null;
			StringBuilder qry = new StringBuilder();              
			qry.append("SELECT  targetData , nativeData , lessonDataId")
			.append(" from tblStudyPlan WHERE targetCode = ?")
			.append(" AND nativeCode = ? ORDER BY id DESC");
			
			String query = qry.toString();
			selections = new String[]{ targetCode, nativeCode };

			Cursor cursor = rdb.rawQuery(query, selections);
			while(cursor.moveToNext())
			{
				String[] row = new String[4];
				row[0] = Utils.getTrancatedSting(cursor.getString(0));
				row[1] = cursor.getString(2);
				row[2] = Utils.getTrancatedSting(cursor.getString(1));
				row[3] = row[1];
				ret.add(row);
			}
			cursor.close();
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return ret;  
	}

	/**
	 * A null lessonDataId deletes every study-plan entry for the language pair; otherwise only
	 * rows with that id are removed.
	 */
	public void deleteFromStudyPlan(String targetCode, String nativeCode, String lessonDataId) 
	{
		try 
		{
			if(lessonDataId != null) 
			{
				StringBuilder whereClause = new StringBuilder();
				whereClause.append(" targetCode = ?")
				.append(" AND nativeCode = ?")
				.append(" AND lessonDataId = ?");
				wdb.delete("tblStudyPlan", whereClause.toString(), new String[]{ targetCode, nativeCode, lessonDataId });
			}
			else 
			{
				StringBuilder whereClause = new StringBuilder();
				whereClause.append(" targetCode = ?")
				.append(" AND nativeCode = ?");
				wdb.delete("tblStudyPlan", whereClause.toString(), new String[]{ targetCode, nativeCode });
			}
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Picks up to ten random key/value rows from one lesson whose id is computed, not looked up,
	 * as targetLanguageId + lessonIndex*570 + listIndex*57. Example: id 1, lessonIndex 2 and
	 * listIndex 3 give 1 + 1140 + 171 = 1312. The languageId check makes the query return nothing
	 * when that lessonId belongs to another language. A non-numeric id throws before the vector
	 * exists, so null is returned.
	 */
	public Vector<String[]> getTestData(String nativeLanguageId, String targetLanguageId, int lessonIndex, int listIndex,
			String nativeLanguageCode, String targetLanguageCode) 
	{

		Vector<String[]> ret = null;
		try {
			StringBuilder qry = new StringBuilder();
			qry.append("SELECT  tblLessonData.key, tblLessonData.value")
			.append(" FROM tblLessonData")
			.append(" WHERE tblLessonData.lessonId = ( SELECT lessonId FROM tblLesson WHERE ").append("lessonId=")
			.append(Integer.toString(Integer.parseInt(targetLanguageId) + lessonIndex * 570 + listIndex *57))

			.append(" AND languageId=? ) ORDER BY RANDOM() LIMIT 10");  
			Cursor cursor = rdb.rawQuery(qry.toString(), new String[]{ targetLanguageId });
			ret = new Vector<String[]>();
			while(cursor.moveToNext())
			{
				// Only slots 0 (key) and 1 (formatted value) are filled; the other four stay null.
				String[] data = new String[6];
				data[0] = cursor.getString(0);
				data[1] = Utils.getTrancatedSting(cursor.getString(1));

				if("AR".equals(targetLanguageCode)) 
				{
					data[1] = ArabicHandler.formatArabic(data[1]);
				}
				else if("UR".equals(targetLanguageCode)) 
				{
					data[1] = UrduHandler.formatUrdu2(data[1]);
				}
				else if("HE".equals(targetLanguageCode))
				{
					data[1] = HebrewHandler.formatHebrew(data[1]);
				}
				else if("HI".equals(targetLanguageCode))
				{
					data[1] = HindiHandler.formatHindi(data[1]);
				}
				else if("BN".equals(targetLanguageCode))
				{
					data[1] = BanglaHandler.formatBangla(data[1]);
				}
				else if("MR".equals(targetLanguageCode))
				{
					data[1] = MarathiHandler.formatMarathi(data[1]);
				}
				else if("TE".equals(targetLanguageCode))
				{
					data[1] = TeluguHandler.format(data[1]);
				}
				ret.add(data);		
			}
			cursor.close();

		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Builds the distractor query: three random values from all lessons of one language whose key
	 * differs from the correct one and whose length lies in the inclusive range. Only the two
	 * length bounds are written into the text; the caller binds the language id and the key to the
	 * two placeholders in that order.
	 */
	private String getTestMCQQry(String lastChar, String nativeLanguageId, String key, int optionLengthMin, int optionLengthMax)
	{
		StringBuilder qry = new StringBuilder();
		qry.append("SELECT value");
		qry.append(" FROM tblLessonData WHERE lessonId IN ")
		.append("(")
		.append("SELECT lessonId FROM tblLesson WHERE languageId=?")
		.append(")");
		qry.append(" AND tblLessonData.key != ?")
		.append(" AND length(value)>=").append(optionLengthMin)
		.append(" AND length(value)<=").append(optionLengthMax)
		.append(" ORDER BY RANDOM() LIMIT 3");
		return qry.toString();
	}

	/**
	 * Returns four options: slot 0 is the correct value for key in lessonId, slots 1 to 3 are
	 * random values of other keys in the native language. When key and lessonId match no row,
	 * reading the first column throws, and the caught exception leaves all four slots null.
	 */
	public String[] getTestMCQ(String nativeLanguageId, String key, String lessonId, String nativeLanguageCode, String targetLanguageCode) 
	{
		String[] ret = new String[4];
		try {
			StringBuilder qry = new StringBuilder();
			qry.append("SELECT   tblLessonData.value")
			.append(" FROM tblLessonData")
			.append(" WHERE tblLessonData.key =?")
			.append(" AND tblLessonData.lessonId=?");

			Cursor cursor = rdb.rawQuery(qry.toString(), new String[]{ key, lessonId });
			cursor.moveToNext();
			String correctText  =  Utils.getTrancatedSting(cursor.getString(0));
			ret[0] = correctText;
			cursor.close();

			String lastChar = null;
			int optionLengthMin = 10;
			int optionLengthMax = 20;
			// The first try asks for distractors within five characters of the correct length; a
			// 12-character answer accepts lengths 7 to 17.
			if(correctText != null)
			{
				optionLengthMin = correctText.length() - 5;
				optionLengthMax = correctText.length() + 5;
				lastChar = correctText.substring(correctText.length() - 1);
			}
			qry = new StringBuilder();
			qry.append(getTestMCQQry(lastChar, nativeLanguageId, key, optionLengthMin, optionLengthMax));
			cursor = rdb.rawQuery(qry.toString(), new String[]{ nativeLanguageId, key });
			int count = 1;
			while(cursor.moveToNext())
			{
				ret[count] = Utils.getTrancatedSting(cursor.getString(0));
				count++;
			}
			cursor.close();

			// count is one past the last filled slot, so a value below 4 means fewer than three
			// distractors came back; the second try widens the range to 1 to 200 and refills from
			// slot 1.
			if(count < 4) 
			{
				optionLengthMin = 1;
				optionLengthMax = 200;
				qry = new StringBuilder();
				qry.append(getTestMCQQry(lastChar, nativeLanguageId, key, optionLengthMin, optionLengthMax));               
				cursor = rdb.rawQuery(qry.toString(), new String[]{ nativeLanguageId, key });
				count = 1;
				while(cursor.moveToNext())
				{
					ret[count] = Utils.getTrancatedSting(cursor.getString(0));
					count++;
				}
				cursor.close();
			}

			// Formatting covers all four slots, the correct answer included, using the native code
			// for every option.
			if("AR".equals(nativeLanguageCode))
			{
				for(int i=0; i<ret.length; i++)
				{
					ret[i] = ArabicHandler.formatArabic(ret[i]);
				}
			}
			else if("UR".equals(nativeLanguageCode)) 
			{
				for(int i=0; i<ret.length; i++) 
				{
					ret[i] = UrduHandler.formatUrdu2(ret[i]);
				}
			}
			else if("HE".equals(nativeLanguageCode))
			{
				for(int i=0; i<ret.length; i++)
				{
					ret[i] = HebrewHandler.formatHebrew(ret[i]);
				}
			}
			else if("HI".equals(nativeLanguageCode))
			{
				for(int i=0; i<ret.length; i++)
				{
					ret[i] = HindiHandler.formatHindi(ret[i]);
				}
			}
			else if("BN".equals(nativeLanguageCode))
			{
				for(int i=0; i<ret.length; i++)
				{
					ret[i] = BanglaHandler.formatBangla(ret[i]);
				}
			}
			else if("MR".equals(nativeLanguageCode))
			{
				for(int i=0; i<ret.length; i++)
				{
					ret[i] = MarathiHandler.formatMarathi(ret[i]);
				}
			}
			else if("TE".equals(nativeLanguageCode))
			{
				for(int i=0; i<ret.length; i++)
				{
					ret[i] = TeluguHandler.format(ret[i]);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Records that first start has passed by inserting a marker languageCode row into tblLicenses;
	 * the isFirstTime check keeps it to one marker row.
	 */
	public void markAsNotFirstTime()
	{
		try
		{
			if(isFirstTime())
			{
				ContentValues values = new ContentValues();
				values.put("languageCode", NOT_FIRSTTIME_INDICATOR_VALUE);
				wdb.insertOrThrow("tblLicenses", null, values);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * True unless tblLicenses holds a row with the marker value; a missing table or other query
	 * failure also yields true.
	 */
	public boolean isFirstTime()
	{
		boolean ret = true;
		try 
		{
			StringBuilder qry = new StringBuilder();
			qry.append("SELECT COUNT(*) FROM tblLicenses WHERE  languageCode=")
			.append("'")
			.append(NOT_FIRSTTIME_INDICATOR_VALUE)
			.append("'")
			.append(";");

			Cursor cursor = rdb.rawQuery(qry.toString(), null);
			if(cursor.moveToNext())
			{
				if(cursor.getInt(0) > 0)
					ret = false;
			}
			cursor.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Inserts one score with the current time formatted by SCORE_DATE_FORMAT; scoreId is left to
	 * the database.
	 */
	public void saveScore(String userName, String userScore, String languageCode, String lessonIndex)
	{
		try 
		{
			ContentValues values = new ContentValues();
			values.put("userName", userName);
			values.put("userScore", userScore);
			values.put("dateTime", SCORE_DATE_FORMAT.format(new Date()));
			values.put("languageCode", languageCode);
			values.put("lessonindex", lessonIndex);
			wdb.insertOrThrow("tblScore", null, values);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns [scoreId, userName, userScore, dateTime, languageCode, lessonindex] rows for one
	 * language, newest first; the vector is empty, not null, on failure.
	 */
	public Vector<String[]> getScore(String learningLanguageCode) 
	{
		Vector<String[]> ret = new Vector<String[]>();
		try 
		{
			String[] selections = null;
			StringBuilder qry = new StringBuilder();
			qry.append("SELECT scoreId, userName, userScore, dateTime, languageCode, lessonindex")
			.append(" FROM tblScore")
			.append(" WHERE tblScore.languageCode = ?")
			.append(" ORDER BY dateTime DESC");

			String query = qry.toString();
			selections = new String[]{ learningLanguageCode };
			Cursor cursor = rdb.rawQuery(query, selections);
			while(cursor.moveToNext())
			{
				String[] data = {
						cursor.getString(0),
						cursor.getString(1),
						cursor.getString(2) ,
						cursor.getString(3) ,
						cursor.getString(4),
						cursor.getString(5)
				};
				ret.add(data);
			}
			cursor.close();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret; 
	}

	/**
	 * A null scoreId deletes every score row for all languages; otherwise only that row.
	 */
	public void deleteScore(String scoreId)
	{
		try 
		{
			if(scoreId == null) 
			{
				wdb.delete("tblScore", null, null);
			}
			else 
			{
				StringBuilder whereClause = new StringBuilder();
				whereClause.append("scoreId = ?");
				wdb.delete("tblScore", whereClause.toString(), new String[]{ scoreId });
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Picks three wrong-answer countries for a quiz. filter lists the PT, FR, EN, ES and IT
	 * countries other than the ones named in it, and both branches exclude them. With isGroupBy
	 * the correct country and its language are excluded and GROUP BY mainLanguageCode keeps one
	 * row per language, so the three options name different languages; without it only the correct
	 * country is excluded and languages may repeat.
	 */
	public List<String[]> getLanguageQuizTestData(boolean isGroupBy,
			String corretCountryId, String correctLanguageCode,
			String continent) 
	{
		List<String[]> ret = null;
		String[] selections = null;
		try 
		{
			String filter = "(SELECT id FROM tblCountryLanguages WHERE "
					+ "( mainLanguageCode = 'PT' AND "
					+ "( countryName != 'Portugal' AND countryName != 'Brazil' ) )"
					+ " OR ( mainLanguageCode = 'FR' AND "
					+ "countryName != 'France')"
					+ " OR ( mainLanguageCode = 'EN' AND "
					+ "( countryName != 'United Kingdom' AND countryName != 'United States of America' ))"
					+ " OR ( mainLanguageCode = 'ES' AND "
					+ "( countryName != 'Spain' AND countryName != 'Argentina' ))"
					+ " OR ( mainLanguageCode = 'IT' AND "
					+ "countryName != 'Italy'))";

			String qry = null;
			if(isGroupBy) 
			{
				qry = "SELECT T.id,T.countryName,T.mainLanguageCode,T.allLanguageDesc,T.capital,T.mainLanguageName FROM  "
						+ "( SELECT id,countryName,mainLanguageCode,allLanguageDesc,capital,mainLanguageName FROM tblCountryLanguages"
						+ " WHERE (( id != ? )"
						+ " AND ( id NOT IN " + filter + " )"
						+ " AND ( mainLanguageCode != ? )"
						+ ") ORDER BY RANDOM()"
						+ ")"
						+ " T GROUP BY T. mainLanguageCode ORDER BY RANDOM() LIMIT 3";
				selections = new String[]{ corretCountryId, correctLanguageCode };
			}
			else 
			{
				qry = "SELECT id,countryName,mainLanguageCode,allLanguageDesc,capital,mainLanguageName"
						+ " FROM tblCountryLanguages WHERE ( id != ? )"
						+ " AND ( id NOT IN " + filter + " )"
						+ " ORDER BY RANDOM() LIMIT 3";
				selections = new String[]{ corretCountryId };
			}

			Cursor cursor = rdb.rawQuery(qry, selections);
			ret = new ArrayList<String[]>();

			while(cursor.moveToNext()) 
			{
				String[] data = {
						cursor.getString(0),
						cursor.getString(1),
						cursor.getString(2) ,
						cursor.getString(3) ,
						cursor.getString(4),
						cursor.getString(5)
				};
				ret.add(data);
			}
			cursor.close();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Ten random countries: all rows for "ALL", otherwise rows whose continent column contains the
	 * given text anywhere, since the bound value is wrapped in % on both sides.
	 */
	public List<String[]> getLanguageQuizData(String continent) 
	{
		List<String[]> ret = null;
		String[] selections = null;
		try
		{
			StringBuilder qry = new StringBuilder();

			if("ALL".equals(continent)) 
			{
				qry.append("SELECT id,countryName,mainLanguageCode,allLanguageDesc,capital,mainLanguageName")
				.append(" FROM tblCountryLanguages ")
				.append("ORDER BY RANDOM() LIMIT 10");
			}
			else
			{
				qry.append("SELECT id,countryName,mainLanguageCode,allLanguageDesc,capital,mainLanguageName")
				.append(" FROM tblCountryLanguages WHERE continent LIKE ?")
				.append(" ORDER BY RANDOM() LIMIT 10");
				selections = new String[]{ "%" + continent + "%" };
			}

			Cursor cursor = rdb.rawQuery(qry.toString(), selections);
			ret = new ArrayList<String[]>();
			while(cursor.moveToNext()) 
			{
				String[] data = {
						cursor.getString(0),
						cursor.getString(1),
						cursor.getString(2) ,
						cursor.getString(3) ,
						cursor.getString(4),
						cursor.getString(5)
				};
				ret.add(data);
			}
			cursor.close();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns one random formatted sentence in the given language, taken from the highest
	 * languageId with that code and skipping ids with remainder 1 or 2 mod 20; null when nothing
	 * matches.
	 */
	public String getTextOfLanguage(String languageCode) 
	{
		String ret = null;
		String[] selections = null;
		try 
		{
			StringBuilder qry = new StringBuilder ();
			qry.append("SELECT tblLessonData.value FROM tblLessonData,tblLesson WHERE ")
			.append("(tblLessonData.lessonId = tblLesson.lessonId) AND ")
			.append("(tblLesson.languageId = (SELECT MAX(languageId) FROM tblLanguage WHERE languageCode = ? )")
			.append(") AND (tblLessonData.lessonDataId%20 !=1) "
					+ "AND (tblLessonData.lessonDataId%20 !=2)  ORDER BY RANDOM() LIMIT 1");
			selections = new String[]{ languageCode };

			Cursor cursor = rdb.rawQuery(qry.toString(), selections);
			if(cursor.moveToNext())
			{
				ret = Utils.getTrancatedSting(cursor.getString(0));

				if("AR".equals(languageCode)) 
				{
					ret = ArabicHandler.formatArabic(ret);
				}
				else if("UR".equals(languageCode))
				{
					ret = UrduHandler.formatUrdu2(ret);
				}
				else if("HE".equals(languageCode))
				{
					ret = HebrewHandler.formatHebrew(ret);
				}
				else if("HI".equals(languageCode))
				{
					ret = HindiHandler.formatHindi(ret);
				}
				else if("BN".equals(languageCode)) 
				{
					ret = BanglaHandler.formatBangla(ret);
				}
				else if("MR".equals(languageCode))
				{
					ret = MarathiHandler.formatMarathi(ret);
				}
				else if("TE".equals(languageCode))
				{
					ret = TeluguHandler.format(ret);
				}
			}
			cursor.close();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Like getLanguageQuizData, but limited to countries whose main language code has a row in
	 * tblLanguage. Rows have seven slots, and slot 6 stays null.
	 */
	public List<String[]> getLanguageQuizDataWithSentence(String continent)
	{
		List<String[]> ret = null;
		String[] selections = null;
		try 
		{
			StringBuilder qry = new StringBuilder();

			if("ALL".equals(continent)) 
			{
				qry.append("SELECT id,countryName,mainLanguageCode,allLanguageDesc,capital,mainLanguageName")
				.append(" FROM tblCountryLanguages ")
				.append("WHERE (mainLanguageCode IN (")
				.append(" SELECT  languageCode FROM tblLanguage))")
				.append(" ORDER BY RANDOM() LIMIT 10");
			}
			else
			{
				qry.append("SELECT id,countryName,mainLanguageCode,allLanguageDesc,capital,mainLanguageName")
				.append(" FROM tblCountryLanguages ")
				.append("WHERE (mainLanguageCode IN (")
				.append(" SELECT  languageCode FROM tblLanguage))")
				.append(" AND")
				.append(" (continent LIKE ?)")
				.append(" ORDER BY RANDOM() LIMIT 10");
				selections = new String[]{ "%" + continent + "%" };
			}

			Cursor cursor = rdb.rawQuery(qry.toString(), selections);
			ret = new ArrayList<>();

			while(cursor.moveToNext())
			{
				String[] data = new String[7];
				data[0] = cursor.getString(0);
				data[1] = cursor.getString(1);
				data[2] = cursor.getString(2);
				data[3] = cursor.getString(3);
				data[4] = cursor.getString(4);
				data[5] = cursor.getString(5);
				ret.add(data);
			}
			cursor.close();
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Maps each main language code to its language name across all country rows; where several
	 * countries share a code, the last row read sets the name.
	 */
	public Map<String, String> getLanKey() 
	{
		Map<String, String> ret = null;
		String[] selections = null;
		try 
		{
			StringBuilder qry = new StringBuilder();
			qry.append("SELECT mainLanguageCode,mainLanguageName")
			.append(" FROM tblCountryLanguages");

			Cursor cursor = rdb.rawQuery(qry.toString(), selections);
			ret = new HashMap<String, String>();

			while(cursor.moveToNext())
			{
				String key = cursor.getString(0);
				String value = cursor.getString(1);
				ret.put(key, value);
			}
			cursor.close();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns 13-slot country rows, either all of them or those whose continent contains the given
	 * text. Slot 5 is the main language name, followed by a space and the text Utils.getLanguages
	 * builds from allLanguageDesc and the getLanKey map when that text is not null.
	 */
	public List<String[]> getCountryData(String continent) 
	{
		List<String[]> ret = null;
		try
		{
			Map<String, String> lanCodes = getLanKey();
			String[] selections = null;
			StringBuilder qry = new StringBuilder();

			if("ALL".equals(continent))
			{
				qry.append("SELECT id,countryName,mainLanguageCode,allLanguageDesc,capital,mainLanguageName")
				.append(",latitude,longitude,utc,daylightSavingTime,anthem,anthem_format,continent")
				.append(" FROM tblCountryLanguages ");
			}
			else 
			{
				qry.append("SELECT id,countryName,mainLanguageCode,allLanguageDesc,capital,mainLanguageName")
				.append(",latitude,longitude,utc,daylightSavingTime,anthem,anthem_format,continent")
				.append(" FROM tblCountryLanguages")
				.append(" WHERE continent LIKE ?");
				selections = new String[]{ "%" + continent + "%" };
			}

			Cursor cursor = rdb.rawQuery(qry.toString(), selections);
			ret = new ArrayList<String[]>();

			while(cursor.moveToNext()) 
			{
				String[] data = new String[13];
				data[0] = cursor.getString(0);
				data[1] = cursor.getString(1);
				data[2] = cursor.getString(2);
				data[3] = cursor.getString(3);
				data[4] = cursor.getString(4);
				data[5] = cursor.getString(5);

				String otherLanguages = Utils.getLanguages(cursor.getString(3), lanCodes);
				if(otherLanguages != null) 
				{
					data[5] = data[5] + " " + otherLanguages;
				}

				data[6] = cursor.getString(6);
				data[7] = cursor.getString(7);
				data[8] = cursor.getString(8);
				data[9] = cursor.getString(9);
				data[10] = cursor.getString(10);
				data[11] = cursor.getString(11);
				data[12] = cursor.getString(12);
				ret.add(data);
			}
			cursor.close();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns [id, anthem, anthem_format] for every country row.
	 */
	public List<String[]> getAnthemData() 
	{
		List<String[]> ret = null;
		String[] selections = null;
		try 
		{
			StringBuilder qry = new StringBuilder();
			qry.append("SELECT id,anthem,anthem_format")
			.append(" FROM tblCountryLanguages ");

			Cursor cursor = rdb.rawQuery(qry.toString(), selections);
			ret = new ArrayList<String[]>();

			while(cursor.moveToNext())
			{
				String[] data = {
						cursor.getString(0),
						cursor.getString(1),
						cursor.getString(2) 
				};
				ret.add(data);
			}
			cursor.close();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Pairs rows whose lessonDataId % 20 equals 1 across the target and native languages by
	 * position: slot 0 is the running index as text, slot 1 the formatted target text, slot 2 the
	 * formatted native text. The same SQL runs twice with different language ids and has no ORDER
	 * BY, so the pairing relies on both languages returning rows in matching order.
	 */
	public Vector<String[]> getNumberLessonData(String nativeLanguageId,	String targetLanguageId,
			String nativeLanguageCode, String targetLanguageCode)
			{
		Vector<String[]> ret = null;
		try
		{
			StringBuilder qry = new StringBuilder();              
			qry.append("SELECT tblLessonData.value")
			.append(" FROM tblLessonData ")
			.append(" WHERE tblLessonData.lessonId IN (SELECT lessonId FROM tblLesson WHERE ")
			.append(" languageId= ? )")
			.append(" AND (tblLessonData.lessonDataId%20 ==1)");

			String[] selections = {
					targetLanguageId
			};

			Cursor cursor = rdb.rawQuery(qry.toString(), selections);
			ret = new Vector<String[]>();
			int count = 0;
			while(cursor.moveToNext())
			{
				String[] data = new String[3];
				String original = cursor.getString(0);
				String data0 = Utils.getTrancatedStings(original)[0];
				data[0] = Integer.toString(count++);
				data[1] = data0;

				if("AR".equals(targetLanguageCode)) 
				{
					data[1] = ArabicHandler.formatArabic(data[1]);
				}
				else if("UR".equals(targetLanguageCode)) 
				{
					data[1] = UrduHandler.formatUrdu2(data[1]);
				}
				else if("HE".equals(targetLanguageCode)) 
				{
					data[1] = HebrewHandler.formatHebrew(data[1]);
				}
				else if("HI".equals(targetLanguageCode))
				{
					data[1] = HindiHandler.formatHindi(data[1]);
				}
				else if("BN".equals(targetLanguageCode)) 
				{
					data[1] = BanglaHandler.formatBangla(data[1]);
				} 
				else if("MR".equals(targetLanguageCode)) 
				{
					data[1] = MarathiHandler.formatMarathi(data[1]);
				}
				else if("TE".equals(targetLanguageCode)) 
				{
					data[1] = TeluguHandler.format(data[1]);
				}
				ret.add(data);
			}
			cursor.close();

			String[] selections1 = {
					nativeLanguageId
			};

			// A native row beyond the last target row makes ret.get throw; it is caught and the
			// pairs built so far are returned.
			cursor = rdb.rawQuery(qry.toString(), selections1);

			count = 0;
			while(cursor.moveToNext()) 
			{
				String[] data = ret.get(count++);
				String original = cursor.getString(0);
				String data0 = Utils.getTrancatedStings(original)[0];
				data[2] = data0;

				if("AR".equals(nativeLanguageCode))
				{
					data[2] = ArabicHandler.formatArabic(data[2]);
				}
				else if("UR".equals(nativeLanguageCode))
				{
					data[2] = UrduHandler.formatUrdu2(data[2]);
				}
				else if("HE".equals(nativeLanguageCode))
				{
					data[2] = HebrewHandler.formatHebrew(data[2]);
				}
				else if("HI".equals(nativeLanguageCode))
				{
					data[2] = HindiHandler.formatHindi(data[2]);
				}    
				else if("BN".equals(nativeLanguageCode))
				{
					data[2] = BanglaHandler.formatBangla(data[2]);
				}    
				else if("MR".equals(nativeLanguageCode)) 
				{
					data[2] = MarathiHandler.formatMarathi(data[2]);
				}    
				else if("TE".equals(nativeLanguageCode)) 
				{
					data[2] = TeluguHandler.format(data[2]);
				} 
			}
			cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
			}

	/**
	 * Returns up to 40 random rows whose lessonDataId % 20 equals 1 for the target language. Slot
	 * 0 is (lessonId - targetLanguageId) / 57 in integer division, slot 1 the first run of digits
	 * in the text, slot 2 the text inside the first square brackets. Example: lessonId 400 with
	 * language id 1 gives 399 / 57 = 7.
	 */
	public Vector<String[]> getNumberTestData(String targetLanguageId, 
			String targetLanguageCode) 
	{
		Vector<String[]> ret = null;
		try 
		{
			StringBuilder qry = new StringBuilder();
			qry.append("SELECT tblLessonData.value,tblLessonData.lessonId")
			.append(" FROM tblLessonData")
			.append(" WHERE tblLessonData.lessonId IN (SELECT lessonId FROM tblLesson WHERE ")
			.append(" languageId= ? )")
			.append(" AND (tblLessonData.lessonDataId%20 ==1)")
			.append(" ORDER BY RANDOM() LIMIT 40");

			String[] selections = {
					targetLanguageId
			};

			Cursor cursor = rdb.rawQuery(qry.toString(), selections);
			ret = new Vector<String[]>();

			// The vector already exists, so a non-numeric targetLanguageId yields an empty result
			// rather than null.
			int tLangId = Integer.parseInt(targetLanguageId);
			while(cursor.moveToNext()) 
			{
				String[] data = new String[3];
				String original = cursor.getString(0);
				String data0 = Utils.getTrancatedStings(original)[0];
				data[0] = Integer.toString((cursor.getInt(1) - tLangId) / 57);
				data[1] = getNumber(data0);
				data[2] = getInnerString(data0);

				// For HI, BN, MR and TE, slot 1 becomes the formatted first space-separated token
				// of the text instead of the digit run; AR, UR and HE are not formatted in this
				// method.
				if("HI".equals(targetLanguageCode))
				{
					data[1] = HindiHandler.formatHindi(data0.split(" ")[0]);
					data[2] = HindiHandler.formatHindi(data[2]);
				}
				else if("BN".equals(targetLanguageCode))
				{
					data[1] = BanglaHandler.formatBangla(data0.split(" ")[0]);
					data[2] = BanglaHandler.formatBangla(data[2]);
				}
				else if("MR".equals(targetLanguageCode))
				{
					data[1] = MarathiHandler.formatMarathi(data0.split(" ")[0]);
					data[2] = MarathiHandler.formatMarathi(data[2]);
				}
				else if("TE".equals(targetLanguageCode)) 
				{
					data[1] = TeluguHandler.format(data0.split(" ")[0]);
					data[2] = TeluguHandler.format(data[2]);
				}
				ret.add(data);                
			}
			cursor.close();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns the first run of ASCII digits, for example "12" from "page 12 of 30"; null for null
	 * text or text without such a digit.
	 */
	public String getNumber(String text)
	{
		String ret = null;
		if(text != null) 
		{
			Pattern p = Pattern.compile("([0-9]+)");
			Matcher m = p.matcher(text);
			if(m.find()) 
			{
				ret = m.group(1);
			}
		}
		return ret;
	}

	/**
	 * Returns the text between the first '[' and the next ']', for example "abc" from "x [abc] y";
	 * "[]" does not match because at least one character is required, so the search moves on to a
	 * later bracket pair or returns null.
	 */
	public String getInnerString(String text)
	{
		String ret = null;
		if(text != null) 
		{
			Pattern p = Pattern.compile("\\[([^\\]]+)]");
			Matcher m = p.matcher(text);
			if(m.find()) 
			{
				ret = m.group(1);
			}
		}
		return ret;
	}

	/**
	 * Joins topic names in two languages by topic_id. The first query builds a map of six-slot
	 * rows in languageCode1; the second fills slots 2 and 5 for languageCode2 and adds only topics
	 * already in the map, so the result holds topics present in both languages, in the order of
	 * the second query. Slots: 0 id, 1 first name, 2 second name, 3 image, 4 and 5 the text after
	 * '@' in each name, or null.
	 */
	public Vector<String[]> getVocabularyTopics(String languageCode1, String languageCode2) 
	{
		Vector<String[]> ret = new Vector<String[]>();
		try
		{
			Map<String, String[]> map = new HashMap<String, String[]>();
			StringBuilder qry = new StringBuilder();              
			qry.append("SELECT topic_id,topic,image")
			.append(" FROM tblTopicIds,tblTopics")
			.append(" WHERE (tblTopicIds.id = tblTopics.topic_id)")
			.append(" AND (lan_code = ?)");

			Cursor cursor = rdb.rawQuery(qry.toString(), new String[]{ languageCode1 });
			while(cursor.moveToNext())
			{
				String[] data = new String[6];
				data[0] = cursor.getString(0);
				data[1] = cursor.getString(1);
				data[3] = cursor.getString(2);

				// Splits at the first '@': "name@extra" leaves "name" in slot 1 and puts "extra"
				// in slot 4.
				if(data[1].contains("@")) 
				{
					int index = data[1].indexOf("@");
					data[4] = data[1].substring(index + 1);
					data[1] = data[1].substring(0, index);

				} 
				else 
				{
					data[4] = null;
				}

				if("AR".equals(languageCode1)) 
				{
					data[1] = ArabicHandler.formatArabic(data[1]);
				}
				else if("UR".equals(languageCode1)) {
					data[1] = UrduHandler.formatUrdu2(data[1]);
				}
				else if("HE".equals(languageCode1)) {
					data[1] = HebrewHandler.formatHebrew(data[1]);
				}
				else if("HI".equals(languageCode1)) {
					data[1] = HindiHandler.formatHindi(data[1]);
				} 
				else if("BN".equals(languageCode1)) {
					data[1] = BanglaHandler.formatBangla(data[1]);
				} 
				else if("MR".equals(languageCode1)) {
					data[1] = MarathiHandler.formatMarathi(data[1]);
				} 
				else if("TE".equals(languageCode1)) {
					data[1] = TeluguHandler.format(data[1]);
				} 
				map.put(data[0], data);
			}
			cursor.close();

			StringBuilder qry1 = new StringBuilder();              
			qry1.append("SELECT topic_id,topic")
			.append(" FROM tblTopicIds,tblTopics")
			.append(" WHERE (tblTopicIds.id = tblTopics.topic_id)")
			.append(" AND (lan_code = ?)");

			cursor = rdb.rawQuery(qry1.toString(), new String[]{ languageCode2 });

			while(cursor.moveToNext())
			{
				String id = cursor.getString(0);
				String[] data = map.get(id);

				if(data != null) 
				{
					data[2] = cursor.getString(1);

					if(data[2].contains("@")) 
					{
						int index = data[2].indexOf("@");
						data[5] = data[2].substring(index + 1);
						data[2] = data[2].substring(0, index);
					} 
					else 
					{
						data[5] = null;
					}

					if("AR".equals(languageCode2)) 
					{
						data[2] = ArabicHandler.formatArabic(data[2]);
					}
					else if("UR".equals(languageCode2)) 
					{
						data[2] = UrduHandler.formatUrdu2(data[2]);
					}
					else if("HE".equals(languageCode2)) 
					{
						data[2] = HebrewHandler.formatHebrew(data[2]);
					}
					else if("HI".equals(languageCode2)) 
					{
						data[2] = HindiHandler.formatHindi(data[2]);
					} 
					else if("BN".equals(languageCode2)) 
					{
						data[2] = BanglaHandler.formatBangla(data[2]);
					} 
					else if("MR".equals(languageCode2))
					{
						data[2] = MarathiHandler.formatMarathi(data[2]);
					} 
					else if("TE".equals(languageCode2)) 
					{
						data[2] = TeluguHandler.format(data[2]);
					}
					ret.add(data);
				}
			}
			cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns the words of one topic in one language ordered by word_id as [id, word before '@',
	 * image, text after '@' or null].
	 */
	public Vector<String[]> getVocabularyWords(String topicId, String languageCode)
	{
		Vector<String[]> ret = null;
		try
		{
			StringBuilder qry = new StringBuilder();              
			qry.append("SELECT word_id,word,image")
			.append(" FROM tblWordIds,tblWords")
			.append(" WHERE (tblWordIds.id =  tblWords.word_id)")
			.append(" AND (tblWords.word_id IN ( SELECT id FROM tblWordIds")
			.append(" WHERE topic_id = ?))")
			.append(" AND (lan_code = ?)")
			.append(" ORDER BY tblWords.word_id ASC");

			Cursor cursor = rdb.rawQuery(qry.toString(), new String[]{ topicId, languageCode });
			ret = new Vector<String[]>();
			while(cursor.moveToNext()) 
			{
				String[] data = new String[4];
				data[0] = cursor.getString(0);
				data[1] = cursor.getString(1);
				data[2] = cursor.getString(2);

				if(data[1].contains("@")) 
				{
					int index = data[1].indexOf("@");
					data[3] = data[1].substring(index + 1);
					data[1] = data[1].substring(0, index);

				} 
				else 
				{
					data[3] = null;
				}

				if("AR".equals(languageCode)) 
				{
					data[1] = ArabicHandler.formatArabic(data[1]);
				}
				else if("UR".equals(languageCode)) 
				{
					data[1] = UrduHandler.formatUrdu2(data[1]);
				} 
				else if("HE".equals(languageCode)) 
				{
					data[1] = HebrewHandler.formatHebrew(data[1]);
				} 
				else if("HI".equals(languageCode)) 
				{
					data[1] = HindiHandler.formatHindi(data[1]);
				} 
				else if("BN".equals(languageCode)) 
				{
					data[1] = BanglaHandler.formatBangla(data[1]);
				} 
				else if("MR".equals(languageCode))
				{
					data[1] = MarathiHandler.formatMarathi(data[1]);
				} 
				else if("TE".equals(languageCode)) 
				{
					data[1] = TeluguHandler.format(data[1]);
				} 
				ret.add(data);
			}
			cursor.close();    
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns up to count random words of one topic as [id, word, image]; any text from the first
	 * '@' on is dropped. count is appended into the SQL as a LIMIT number.
	 */
	public Vector<String[]> getVocabularyRandomWords(String topicId, String languageCode, int count)
	{
		Vector<String[]> ret = null;
		try
		{
			StringBuilder qry = new StringBuilder();              
			qry.append("SELECT word_id,word,image")
			.append(" FROM tblWordIds,tblWords")
			.append(" WHERE (id = word_id)")
			.append(" AND (word_id IN ( SELECT id FROM tblWordIds")
			.append(" WHERE topic_id = ?))")
			.append(" AND (lan_code = ?)")
			.append(" ORDER BY  RANDOM() LIMIT ").append(count);

			Cursor cursor = rdb.rawQuery(qry.toString(), new String[]{ topicId, languageCode });
			ret = new Vector<String[]>();

			while(cursor.moveToNext())
			{
				String[] data = new String[3];
				data[0] = cursor.getString(0);
				data[1] = cursor.getString(1);
				data[2] = cursor.getString(2);

				if(data[1].contains("@")) 
				{
					int index = data[1].indexOf("@");
					data[1] = data[1].substring(0, index);

				} 

				if("AR".equals(languageCode)) 
				{
					data[1] = ArabicHandler.formatArabic(data[1]);
				}
				else if("UR".equals(languageCode)) 
				{
					data[1] = UrduHandler.formatUrdu2(data[1]);
				} 
				else if("HE".equals(languageCode)) 
				{
					data[1] = HebrewHandler.formatHebrew(data[1]);
				} 
				else if("HI".equals(languageCode)) 
				{
					data[1] = HindiHandler.formatHindi(data[1]);
				} 
				else if("BN".equals(languageCode)) 
				{
					data[1] = BanglaHandler.formatBangla(data[1]);
				}
				else if("MR".equals(languageCode)) 
				{
					data[1] = MarathiHandler.formatMarathi(data[1]);
				}
				else if("TE".equals(languageCode)) 
				{
					data[1] = TeluguHandler.format(data[1]);
				}
				ret.add(data);
			}
			cursor.close();    
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;    
	}

	
	/**
	 * Draws count random word ids with their images, then fetches their words in both languages in
	 * a single query and files each word by its lan_code. Rows are [id, image, learning word,
	 * native word]; a word missing in a language leaves that slot null. The vector is created
	 * before the try, so it is empty rather than null on failure.
	 */
	public Vector<String[]> getGameRandomWords(String learningLangCode,	String nativeLangCode,
			int count) {
		Vector<String[]> ret = new Vector<String[]>();
		try
		{
			StringBuilder qry = new StringBuilder();              
			qry.append("SELECT id,image")
			.append(" FROM tblWordIds")
			.append(" ORDER BY RANDOM() LIMIT ").append(count);
			Cursor cursor = rdb.rawQuery(qry.toString(), null);
			Map<String, String[]> map = new HashMap<String, String[]>();
			String ids = null;
			while(cursor.moveToNext())
			{
				String[] data = new String[4];
				data[0] = cursor.getString(0);
				data[1] = cursor.getString(1);
				map.put(data[0], data);
				ret.add(data);
				// Builds the comma-separated id list for the IN clause below, for example
				// "4,17,23".
				if(ids == null)
				{
					ids = data[0];
				}
				else
				{
					ids = ids + "," + data[0];
				}	
			}
			cursor.close();

			qry = new StringBuilder();
			qry.append("SELECT word_id,word,lan_code")
			.append(" FROM tblWords")
			.append(" WHERE (word_id IN (").append(ids).append("))")
			.append(" AND (lan_code = ?")
			.append(" OR lan_code = ?)");
			cursor = rdb.rawQuery(qry.toString(), new String[]{ nativeLangCode, learningLangCode });
			while(cursor.moveToNext())
			{
				String[] data = map.get(cursor.getString(0));
				if(data != null) 
				{
					String code = cursor.getString(2);
					String text = cursor.getString(1);
					if(text.contains("@")) 
					{
						int index = text.indexOf("@");
						text = text.substring(0, index);
					}
					if("AR".equals(code)) 
					{
						text = ArabicHandler.formatArabic(text);
					}
					else if("UR".equals(code)) 
					{
						text = UrduHandler.formatUrdu2(text);
					}
					else if("HE".equals(code)) 
					{
						text = HebrewHandler.formatHebrew(text);
					}
					else if("HI".equals(code))
					{
						text = HindiHandler.formatHindi(text);
					}
					else if("BN".equals(code)) 
					{
						text = BanglaHandler.formatBangla(text);
					}
					else if("MR".equals(code)) 
					{
						text = MarathiHandler.formatMarathi(text);
					}
					else if("TE".equals(code)) 
					{
						text = TeluguHandler.format(text);
					}
					// When both codes are the same, the learning branch is checked first, so the
					// word lands in slot 2 and slot 3 stays null.
					if(learningLangCode.equals(code)) 
					{
						data[2] = text;
					}
					else if( nativeLangCode.equals(code))
					{
						data[3] = text;
					} 
				} 
			}
			cursor.close(); 
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return ret;    
	}
	
	/**
	 * Same as the three-argument overload, except the word whose id equals excludeId is left out
	 * of the random draw.
	 */
	public Vector<String[]> getVocabularyRandomWords(String topicId, String languageCode, String excludeId, int count)
	{
		Vector<String[]> ret = null;
		try
		{
			StringBuilder qry = new StringBuilder();              
			qry.append("SELECT word_id,word,image")
			.append(" FROM tblWordIds,tblWords")
			.append(" WHERE (id = word_id)")
			.append(" AND   (word_id != ? )")
			.append(" AND (word_id IN ( SELECT id FROM tblWordIds")
			.append(" WHERE topic_id = ?))")
			.append(" AND (lan_code = ?)")
			.append(" ORDER BY  RANDOM() LIMIT ").append(count);

			Cursor cursor = rdb.rawQuery(qry.toString(), new String[]{ excludeId, topicId, languageCode });
			ret = new Vector<String[]>();

			while(cursor.moveToNext())
			{
				String[] data = new String[3];
				data[0] = cursor.getString(0);
				data[1] = cursor.getString(1);
				data[2] = cursor.getString(2);

				if(data[1].contains("@")) 
				{
					int index = data[1].indexOf("@");
					data[1] = data[1].substring(0, index);

				} 

				if("AR".equals(languageCode)) 
				{
					data[1] = ArabicHandler.formatArabic(data[1]);
				}
				else if("UR".equals(languageCode)) 
				{
					data[1] = UrduHandler.formatUrdu2(data[1]);
				} 
				else if("HE".equals(languageCode)) 
				{
					data[1] = HebrewHandler.formatHebrew(data[1]);
				} 
				else if("HI".equals(languageCode)) 
				{
					data[1] = HindiHandler.formatHindi(data[1]);
				} 
				else if("BN".equals(languageCode))
				{
					data[1] = BanglaHandler.formatBangla(data[1]);
				}
				else if("MR".equals(languageCode)) 
				{
					data[1] = MarathiHandler.formatMarathi(data[1]);
				}
				else if("TE".equals(languageCode)) 
				{
					data[1] = TeluguHandler.format(data[1]);
				}
				ret.add(data);
			}
			cursor.close();    
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;    
	}

	/**
	 * Returns [id, word, image] for one word id in one language, with the word cut at the first
	 * '@'; all three slots stay null when no row matches.
	 */
	public String[] getVocabularyWord(String topicId, String languageCode, String includeId)
	{
		String[] ret = new String[3];
		try
		{
			StringBuilder qry = new StringBuilder();              
			qry.append("SELECT word_id,word,image")
			.append(" FROM tblWordIds,tblWords")
			.append(" WHERE (id = word_id)")
			.append(" AND (word_id = ? )")
			.append(" AND  (lan_code = ?) ");

			Cursor cursor = rdb.rawQuery(qry.toString(), new String[]{ includeId, languageCode });
			if(cursor.moveToNext())
			{
				ret[0] = cursor.getString(0);
				ret[1] = cursor.getString(1);
				ret[2] = cursor.getString(2);

				if(ret[1].contains("@")) 
				{
					int index = ret[1].indexOf("@");
					ret[1] = ret[1].substring(0, index);
				}

				if("AR".equals(languageCode)) 
				{
					ret[1] = ArabicHandler.formatArabic(ret[1]);
				}
				else if("UR".equals(languageCode)) 
				{
					ret[1] = UrduHandler.formatUrdu2(ret[1]);
				} 
				else if("HE".equals(languageCode)) 
				{
					ret[1] = HebrewHandler.formatHebrew(ret[1]);
				} 
				else if("HI".equals(languageCode)) 
				{
					ret[1] = HindiHandler.formatHindi(ret[1]);
				} 
				else if("BN".equals(languageCode)) 
				{
					ret[1] = BanglaHandler.formatBangla(ret[1]);
				}
				else if("MR".equals(languageCode))
				{
					ret[1] = MarathiHandler.formatMarathi(ret[1]);
				}
				else if("TE".equals(languageCode)) 
				{
					ret[1] = TeluguHandler.format(ret[1]);
				}
			}
			cursor.close();    
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * True only when both languages have more than ten rows in tblWords and more than ten in
	 * tblTopics. SQLite evaluates each COUNT(*)>10 to 0 or 1 and AND combines them, so the single
	 * column is 1 exactly when all four hold; false also covers query failure.
	 */
	public boolean hasVocabularyData(String languageCode1, String languageCode2) 
	{
		boolean ret = false;
		try
		{
			StringBuilder qry = new StringBuilder();              
			qry.append("SELECT ")
			.append("(")
			.append("( SELECT COUNT(*)>10 FROM tblWords WHERE lan_code = ? )")
			.append(" AND ")
			.append("( SELECT COUNT(*)>10 FROM tblWords WHERE lan_code = ?)")
			.append(" AND ")
			.append("( SELECT COUNT(*)>10 FROM tblTopics WHERE lan_code = ? )")
			.append(" AND ")
			.append("( SELECT COUNT(*)>10 FROM tblTopics WHERE lan_code = ?)")
			.append(")");
			Cursor cursor = rdb.rawQuery(qry.toString(), new String[]{ languageCode1, languageCode2, languageCode1, languageCode2 });
			if(cursor.moveToNext()) 
			{
				if(cursor.getInt(0) == 1)
				{
					ret = true;
				}
				else
				{
					ret = false;
				}
			}
			cursor.close();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Reads random opposite pairs of one part-of-speech type in the learning language and keeps
	 * them in a SparseArray keyed by couple_id. Rows are [word1, word2, native word1, native
	 * word2]; slots 2 and 3 start as copies of the learning words and are overwritten from a
	 * native-language query only when isNativeLanguaeDataAvailable is true. The vector exists
	 * before the try, so it is empty rather than null on failure.
	 */
	public Vector<String[]> getOppositesData(int type, int count, String learningLangCode, String nativeLangCode, boolean isNativeLanguaeDataAvailable)
	{
		Vector<String[]> ret = new Vector<String[]>();
		try
		{
			StringBuilder qry = new StringBuilder();              
			qry.append("SELECT couple_id,word1,word2")
			.append(" FROM tblOppositeCouple")
			.append(" WHERE ")
			.append(" (")
			.append(" couple_id IN (")
			.append(" SELECT serial FROM tblOppositeCoupleIds")
			.append(" WHERE part_of_speech_Id = %d")
			.append(" ORDER BY RANDOM() LIMIT %d")
			.append(")")
			.append(" AND (")
			.append(" lang_code = ?")
			.append("))");

			// type and count are written in by %d as integers; type 2 and count 5 give
			// part_of_speech_Id = 2 and LIMIT 5 in the subquery.
			String query = String.format(qry.toString(), type, count);
			Cursor cursor = rdb.rawQuery(query, new String[]{ learningLangCode });
			SparseArray<String[]> info = new SparseArray<String[]>();
			String coupleIds = null;
			while(cursor.moveToNext())
			{
				String[] data = new String[4];
				int coupleId = cursor.getInt(0);
				data[0] = cursor.getString(1);
				data[1] = cursor.getString(2);

				if(coupleIds == null)
				{
					coupleIds = Integer.toString(coupleId);
				}
				else
				{
					coupleIds = coupleIds + "," + Integer.toString(coupleId);
				}	

				if("AR".equals(learningLangCode))
				{
					data[0] = ArabicHandler.formatArabic(data[0]);
					data[1] = ArabicHandler.formatArabic(data[1]);
				}
				else if("UR".equals(learningLangCode))
				{
					data[0] = UrduHandler.formatUrdu2(data[0]);
					data[1] = UrduHandler.formatUrdu2(data[1]);
				}
				else if("HE".equals(learningLangCode))
				{
					data[0] = HebrewHandler.formatHebrew(data[0]);
					data[1] = HebrewHandler.formatHebrew(data[1]);
				}
				else if("HI".equals(learningLangCode))
				{
					data[0] = HindiHandler.formatHindi(data[0]);
					data[1] = HindiHandler.formatHindi(data[1]);
				}
				else if("BN".equals(learningLangCode))
				{
					data[0] = BanglaHandler.formatBangla(data[0]);
					data[1] = BanglaHandler.formatBangla(data[1]);
				}
				else if("MR".equals(learningLangCode))
				{
					data[0] = MarathiHandler.formatMarathi(data[0]);
					data[1] = MarathiHandler.formatMarathi(data[1]);
				}
				else if("TE".equals(learningLangCode))
				{
					data[0] = TeluguHandler.format(data[0]);
					data[1] = TeluguHandler.format(data[1]);
				}
				data[2] = data[0];
				data[3] = data[1];
				info.put(coupleId, data);
				ret.add(data);
			}
			cursor.close();

			if(isNativeLanguaeDataAvailable)
			{
				StringBuilder qry1 = new StringBuilder();              
				qry1.append("SELECT couple_id,word1,word2")
				.append(" FROM tblOppositeCouple")
				.append(" WHERE ")
				.append(" (")
				.append(" couple_id IN ( %s )")
				.append(" AND (")
				.append(" lang_code = ?")
				.append("))");

				// coupleIds is the comma-joined id list from the first read, for example "4,9,15",
				// so the native query fetches only couples already chosen.
				String query1 = String.format(qry1.toString(), coupleIds);
				cursor = rdb.rawQuery(query1, new String[]{ nativeLangCode });
				while(cursor.moveToNext()) 
				{
					int coupleId = cursor.getInt(0);
					String[] data = info.get(coupleId);
					data[2] = cursor.getString(1);
					data[3] = cursor.getString(2);

					if("AR".equals(nativeLangCode))
					{
						data[2] = ArabicHandler.formatArabic(data[2]);
						data[3] = ArabicHandler.formatArabic(data[3]);
					}
					else if("UR".equals(nativeLangCode))
					{
						data[2] = UrduHandler.formatUrdu2(data[2]);
						data[3] = UrduHandler.formatUrdu2(data[3]);
					}
					else if("HE".equals(nativeLangCode))
					{
						data[2] = HebrewHandler.formatHebrew(data[2]);
						data[3] = HebrewHandler.formatHebrew(data[3]);
					}
					else if("HI".equals(nativeLangCode))
					{
						data[2] = HindiHandler.formatHindi(data[2]);
						data[3] = HindiHandler.formatHindi(data[3]);
					}
					else if("BN".equals(nativeLangCode))
					{
						data[2] = BanglaHandler.formatBangla(data[2]);
						data[3] = BanglaHandler.formatBangla(data[3]);
					}
					else if("MR".equals(nativeLangCode))
					{
						data[2] = MarathiHandler.formatMarathi(data[2]);
						data[3] = MarathiHandler.formatMarathi(data[3]);
					}
					else if("TE".equals(nativeLangCode))
					{
						data[2] = TeluguHandler.format(data[2]);
						data[3] = TeluguHandler.format(data[3]);
					}
				}
				cursor.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns up to limit random topics in one language, taking at most one topic from each of the
	 * nine hard-coded id groups; ids in no group are always accepted. founds[i] marks group i as
	 * already used. Rows are [topic_id, name before '@', text after '@' or null].
	 */
	public List<String[]> getRandomTopics(String targetLanguageCode, int limit)
	{
		Vector<String[]> ret = null;
		try
		{
			List<String[]> groupList = new ArrayList<String[]>();
			groupList.add(new String[]{ "13", "20", "22", "30" });
			groupList.add(new String[]{ "5", "23", "32", "33" });
			groupList.add(new String[]{ "12", "17", "18", "35" });
			groupList.add(new String[]{ "3", "14" });
			groupList.add(new String[]{ "2", "41", "42" });
			groupList.add(new String[]{ "37", "40" });
			groupList.add(new String[]{ "9", "26" });
			groupList.add(new String[]{ "25", "34" });
			groupList.add(new String[]{ "7", "21" });

			boolean[] founds = { false, false, false, false, false, false, false, false, false };

			String qry =  "SELECT topic_id, topic FROM tblTopics WHERE lan_code = ? "
					+ " ORDER BY RANDOM()";

			String query = qry;
			Cursor cursor = rdb.rawQuery(query , new String[]{ targetLanguageCode });
			ret = new Vector<String[]>();

			String topicId; 
			boolean isInTheList;
			while(cursor.moveToNext() && ret.size() < limit)
			{                                                   
				topicId = cursor.getString(0);
				isInTheList = false;
				for(int i=0; i<groupList.size(); i++)
				{
					// The first topic drawn from a group is kept and marks the group; for example,
					// if 20 comes first it is kept, and a later 13, 22 or 30 is skipped.
					if(Arrays.asList(groupList.get(i)).contains(topicId))
					{
						if(founds[i])
						{
							isInTheList = true;
						}
						else
						{
							founds[i] = true;
						}
						break;
					}
				}

				if(!isInTheList)
				{
					String[] data = new String[3];
					data[0] = cursor.getString(0);
					data[1] = cursor.getString(1);

					if(data[1].contains("@"))
					{
						int index = data[1].indexOf("@");
						data[2] = data[1].substring(index + 1);
						data[1] = data[1].substring(0, index);
					}

					if("AR".equals(targetLanguageCode))
					{
						data[1] = ArabicHandler.formatArabic(data[1]);
					}
					else if("UR".equals(targetLanguageCode))
					{
						data[1] = UrduHandler.formatUrdu2(data[1]);
					}
					else if("HE".equals(targetLanguageCode))
					{
						data[1] = HebrewHandler.formatHebrew(data[1]);
					}
					else if("HI".equals(targetLanguageCode))
					{
						data[1] = HindiHandler.formatHindi(data[1]);
					}
					else if("BN".equals(targetLanguageCode))
					{
						data[1] = BanglaHandler.formatBangla(data[1]);
					}
					else if("MR".equals(targetLanguageCode))
					{
						data[1] = MarathiHandler.formatMarathi(data[1]);
					}
					else if("TE".equals(targetLanguageCode))
					{
						data[1] = TeluguHandler.format(data[1]);
					}
					ret.add(data);
				}
			}
			cursor.close();

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns up to limit random words from a comma-separated list of topic ids in one language,
	 * as [topic_id, word before '@', image, word_id, text after '@' or null].
	 */
	public List<String[]> getRandomWords(String topicIds, String targetLanguageCode, int limit)
	{
		Vector<String[]> ret = null;
		try
		{
			String qry =  "SELECT topic_id,word,image,word_id FROM tblWordIds,tblWords "
					+ "WHERE ( tblWordIds.topic_id IN (%s)  ) "
					+ "AND ( tblWords.lan_code = ? ) "
					+ "AND (tblWordIds.id = tblWords.word_id) "
					+ "ORDER BY RANDOM() LIMIT %d";

			// Each id gets its own ? placeholder and is trimmed before binding: "3, 14" becomes IN
			// (?,?) bound to "3" and "14", with the language code bound last to match the order of
			// the placeholders.
			String[] ids = topicIds.split(",");
			String[] selections = new String[ids.length + 1];
			StringBuilder placeholders = new StringBuilder();
			for(int i=0; i<ids.length; i++)
			{
				if(i > 0)
				{
					placeholders.append(",");
				}
				placeholders.append("?");
				selections[i] = ids[i].trim();
			}
			selections[ids.length] = targetLanguageCode;

			// %s takes the placeholder list and %d the limit, so no topic id text is written into
			// the SQL itself.
			String query = String.format(qry, placeholders.toString(), limit);
			Cursor cursor = rdb.rawQuery(query , selections);

			ret = new Vector<String[]>();
			while(cursor.moveToNext()) 
			{
				String[] data = new String[5];
				data[0] = cursor.getString(0);
				data[1] = cursor.getString(1);
				data[2] = cursor.getString(2);
				data[3] = cursor.getString(3);

				if(data[1].contains("@"))
				{
					int index = data[1].indexOf("@");
					data[4] = data[1].substring(index + 1);
					data[1] = data[1].substring(0, index);
				}

				if("AR".equals(targetLanguageCode))
				{
					data[1] = ArabicHandler.formatArabic(data[1]);
				}
				else if("UR".equals(targetLanguageCode))
				{
					data[1] = UrduHandler.formatUrdu2(data[1]);
				}
				else if("HE".equals(targetLanguageCode))
				{
					data[1] = HebrewHandler.formatHebrew(data[1]);
				} 
				else if("HI".equals(targetLanguageCode))
				{
					data[1] = HindiHandler.formatHindi(data[1]);
				} 
				else if("BN".equals(targetLanguageCode)) 
				{
					data[1] = BanglaHandler.formatBangla(data[1]);
				} 
				else if("MR".equals(targetLanguageCode)) 
				{
					data[1] = MarathiHandler.formatMarathi(data[1]);
				}
				else if("TE".equals(targetLanguageCode))
				{
					data[1] = TeluguHandler.format(data[1]);
				} 
				ret.add(data);
			}
			cursor.close();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns a JSON object with count, images, imagesUrl and audiosUrl from the first row for the
	 * language, or null when there is none or the query fails.
	 */
	public JSONObject getAlphabetInfo(String languageCode)
	{
		JSONObject ret = null;
		try 
		{
			StringBuilder qry =  new StringBuilder();
			qry.append("SELECT charCount,imageCount,images,audios")
			.append(" FROM tblAlphabetInfo WHERE langageCode = ?");

			String query = qry.toString();
			Cursor cursor = rdb.rawQuery(query, new String[]{ languageCode });
			if(cursor.moveToNext())
			{
				ret = new JSONObject();
				ret.put("count", cursor.getInt(0));
				ret.put("images", cursor.getInt(1));
				ret.put("imagesUrl", cursor.getString(2));
				ret.put("audiosUrl", cursor.getString(3));
			}
			cursor.close();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns the phonetics of each letter for one language ordered by alphabet_number; empty on
	 * failure.
	 */
	public List<String> getAlphabetPhonetics(String languageCode) 
	{
		List<String> ret = new ArrayList<String>();
		try 
		{
			StringBuilder qry =  new StringBuilder();
			qry.append("SELECT phonetics")
			.append(" FROM tblAlphabets WHERE languageCode = ?")
			.append(" ORDER BY alphabet_number ASC");

			String query = qry.toString();
			Cursor cursor = rdb.rawQuery(query, new String[]{ languageCode });
			while(cursor.moveToNext())
			{
				ret.add(cursor.getString(0));
			}
			cursor.close();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Each of these eight setters stores a score for one fixed tblActivityLog column by passing
	 * that column's name to setActivityLogValue.
	 */
	public void setWorldListValue(String languageCode, String sortNo, int value)
	{
		setActivityLogValue(languageCode, sortNo, "word_list", value);
	}

	public void setFlashCardValue(String languageCode, String sortNo, int value)
	{
		setActivityLogValue(languageCode, sortNo, "flash_card", value);
	}

	public void setWrittenTestValue(String languageCode, String sortNo, int value)
	{
		setActivityLogValue(languageCode, sortNo, "written_test", value);
	}

	public void setMultipleChoiceValue(String languageCode, String sortNo, int value)
	{
		setActivityLogValue(languageCode, sortNo, "multiple_choice", value);
	}

	public void setBubbleGameValue(String languageCode, String sortNo, int value)
	{
		setActivityLogValue(languageCode, sortNo, "bubble_game", value);
	}

	public void setFillInTheBlankValue(String languageCode, String sortNo, int value)
	{
		setActivityLogValue(languageCode, sortNo, "fill_in_the_blank", value);
	}

	public void setWordOrderValue(String languageCode, String sortNo, int value)
	{
		setActivityLogValue(languageCode, sortNo, "word_order", value);
	}

	public void setDidYouKnowValue(String languageCode, String sortNo, int value)
	{
		setActivityLogValue(languageCode, sortNo, "did_you_know", value);
	}

	// stores the value if it is higher than the existing one.
	// creates the row if it doesn't exist. 
	public void setActivityLogValue(String languageCode, String sortNo, String fieldName, int value)
	{
		// fieldName is formatted into the SELECT as a column name, so it must be one of
		// tblActivityLog's score columns, as the setters above pass. With several rows for the
		// same language and lesson, the last one read decides. Example: stored 40 and value 55
		// update the row to 55 with a new log_time; value 30 changes nothing.
		try 
		{
			StringBuilder qry =  new StringBuilder();
			qry.append("SELECT log_id,%s")
			.append(" FROM tblActivityLog WHERE languageCode = ?")
			.append(" AND  lesson_no = ? ");

			String query = String.format(Locale.ENGLISH, qry.toString(), fieldName);
			boolean exists = false;
			Cursor cursor = rdb.rawQuery(query, new String[]{ languageCode, sortNo });
			int logId = 0, flashCard = 0;
			while(cursor.moveToNext())
			{
				logId = cursor.getInt(0);
				flashCard = cursor.getInt(1);
				exists = true;
			}
			cursor.close();                       
			if(exists)
			{
				if(flashCard < value)
				{
					ContentValues values = new ContentValues();
					values.put("log_time", System.currentTimeMillis());
					values.put(fieldName, value);
					wdb.update("tblActivityLog", values, " log_id = " + logId + " ", null);
				}
			}
			else
			{
				ContentValues values = new ContentValues();
				values.put("languageCode", languageCode);
				values.put("log_time", System.currentTimeMillis());
				// sortNo is parsed to an int for the new row; a non-numeric sortNo throws here and
				// no row is created.
				values.put("lesson_no", Integer.parseInt(sortNo));
				values.put(fieldName, value);
				wdb.insertOrThrow("tblActivityLog", null, values);
			}
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns one activity column for one lesson; 0 when no row exists or the query fails, and the
	 * last row read when there are several. fieldName must be a column name, as in
	 * setActivityLogValue.
	 */
	public int getActivityLogValue(String languageCode, String sortNo, String fieldName)
	{
		int ret = 0;
		try 
		{
			StringBuilder qry =  new StringBuilder();
			qry.append("SELECT %s")
			.append(" FROM tblActivityLog WHERE languageCode = ?")
			.append(" AND  lesson_no = ? ");

			String query = String.format(Locale.ENGLISH, qry.toString(), fieldName);
			Cursor cursor = rdb.rawQuery(query, new String[]{ languageCode, sortNo });
			while(cursor.moveToNext())
			{
				ret = cursor.getInt(0);
			}
			cursor.close();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns [word_list, flash_card, averaged test score, did_you_know] for one lesson, with NULL
	 * columns counted as 0. The five test columns are summed and divided by 5, or by 4 when the
	 * code is bn in any letter case, in integer division; a sum of 300 gives 60, or 75 for bn.
	 */
	public int[] getWordListFlashCardTakeTestDidYouKnowProgressValue(
			String languageCode, String sortNo) 
	{
		int[] ret = new int[4];
		try 
		{
			StringBuilder qry =  new StringBuilder();
			qry.append("SELECT ")
			.append("word_list, flash_card, written_test, ")
			.append("multiple_choice, bubble_game, fill_in_the_blank, ")
			.append("word_order, did_you_know")
			.append(" FROM tblActivityLog WHERE languageCode = ? AND  lesson_no = ? ");

			String query = qry.toString();
			Cursor cursor = rdb.rawQuery(query, new String[]{ languageCode, sortNo });
			int wordList = 0, flashCard = 0, allTests = 0, didYouKnow = 0;
			if(cursor.moveToNext())
			{
				try 
				{
					if(!cursor.isNull(0)) 
					{
						wordList = cursor.getInt(0);
					}
					if(!cursor.isNull(1)) 
					{
						flashCard = cursor.getInt(1);
					}
					if(!cursor.isNull(2)) 
					{
						allTests += cursor.getInt(2);
					}
					if(!cursor.isNull(3)) 
					{
						allTests += cursor.getInt(3);
					}
					if(!cursor.isNull(4)) 
					{
						allTests += cursor.getInt(4);
					}
					if(!cursor.isNull(5)) 
					{
						allTests += cursor.getInt(5);
					}
					if(!cursor.isNull(6)) 
					{
						allTests += cursor.getInt(6);
					}
					if(!cursor.isNull(7)) 
					{
						didYouKnow = cursor.getInt(7);
					}

					ret[0] = wordList;
					ret[1] = flashCard;

					// for bangla
					if("bn".equalsIgnoreCase(languageCode)) 
					{
						ret[2] = allTests/4;
					} 
					else 
					{
						ret[2] = allTests/5;
					}
					ret[3] = didYouKnow;
				} 
				catch(Exception e) 
				{
					e.printStackTrace();
				} 
			}
			cursor.close();
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns one lesson's test scores as [written_test, multiple_choice, word_order, bubble_game,
	 * fill_in_the_blank]; the array order differs from the SELECT, where word_order is the fifth
	 * column. NULL columns and a missing row give 0.
	 */
	public int[] getWrittenMultipleOrderBubbleFillProgressValue(
			String languageCode, String sortNo) 
	{
		int[] ret = new int[5];
		try 
		{
			StringBuilder qry =  new StringBuilder();
			qry.append("SELECT ")
			.append("written_test, multiple_choice, bubble_game, fill_in_the_blank, word_order")
			.append(" FROM tblActivityLog WHERE languageCode = ? AND  lesson_no = ? ");

			String query = qry.toString();
			Cursor cursor = rdb.rawQuery(query, new String[]{ languageCode, sortNo });
			int writtenTest = 0, mcq = 0, bubble = 0, fill = 0, word = 0;
			if(cursor.moveToNext())
			{
				try 
				{
					if(!cursor.isNull(0)) 
					{
						writtenTest = cursor.getInt(0);
					}
					if(!cursor.isNull(1)) 
					{
						mcq = cursor.getInt(1);
					}
					if(!cursor.isNull(2)) 
					{
						bubble = cursor.getInt(2);
					}
					if(!cursor.isNull(3)) 
					{
						fill = cursor.getInt(3);
					}
					if(!cursor.isNull(4)) 
					{
						word = cursor.getInt(4);
					}

					ret[0] = writtenTest;
					ret[1] = mcq;
					ret[2] = word;
					ret[3] = bubble;
					ret[4] = fill;
				} 
				catch(Exception e) 
				{
					e.printStackTrace();
				} 
			}
			cursor.close();
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Fills PROGRESS[0] to PROGRESS[9] with one value per block of ten lessons, so PROGRESS must
	 * hold at least ten ints. The eight column sums of a block are added and divided by div*10,
	 * where div is 7, one less for bn and one more when the user's native language is in
	 * Constants.DID_YOU_KONOW_LANGUAGES. Example: a block sum of 3500 with div 7 gives 3500 / 70 =
	 * 50.
	 */
	public void getAllProgressValue(String languageCode, int[] PROGRESS) 
	{
		try 
		{
			StringBuilder qryTemplete =  new StringBuilder();
			qryTemplete.append("SELECT ")
			.append("SUM(word_list), ")
			.append("SUM(flash_card),")
			.append("SUM(written_test), ")
			.append("SUM(multiple_choice), ")
			.append(" SUM(bubble_game), SUM(fill_in_the_blank), SUM(word_order), SUM(did_you_know)")
			.append(" FROM tblActivityLog WHERE languageCode = ? ")
			.append("AND  lesson_no >= %d AND lesson_no <= %d ");

			for(int i=0; i<10; i++) 
			{
				// Block i covers lesson_no 10i+1 to 10i+10; i = 0 gives 1 to 10 and i = 9 gives 91
				// to 100.
				int start = (i * 10) + 1; 
				int end = (i * 10) + 10;
				int val = 0;

				// Locale.ENGLISH keeps the %d bounds in ASCII digits whatever the device locale,
				// so SQLite reads them as numbers.
				String qry = String.format(Locale.ENGLISH, qryTemplete.toString(), start, end);
				Cursor cursor = rdb.rawQuery(qry, new String[]{ languageCode });
				if(cursor.moveToNext())
				{
					if(!cursor.isNull(0)) 
					{
						val += cursor.getInt(0);
					}
					if(!cursor.isNull(1)) 
					{
						val += cursor.getInt(1);
					}
					if(!cursor.isNull(2)) 
					{
						val += cursor.getInt(2);
					}
					if(!cursor.isNull(3)) 
					{
						val += cursor.getInt(3);
					}
					if(!cursor.isNull(4))
					{
						val += cursor.getInt(4);
					}
					if(!cursor.isNull(5)) 
					{
						val += cursor.getInt(5);
					}
					if(!cursor.isNull(6)) 
					{
						val += cursor.getInt(6);
					}
					if(!cursor.isNull(7)) 
					{
						val += cursor.getInt(7);
					}
				}
				cursor.close();
				// for bangla
				int div = 7;
				if("bn".equalsIgnoreCase(languageCode)) 
				{
					--div;
				}

				if(Arrays.asList(Constants.DID_YOU_KONOW_LANGUAGES).contains(Utils.getUserNativeLanguageCode())) 
				{
					++div;
				}
				PROGRESS[i] = val/(div*10);
			}
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * For each log row with lesson_no between startSortNo and endSortNo, finds the caller's array
	 * by the lesson number as text and writes into its slot 5 the sum of the eight activity
	 * columns divided by div, using the same 7, bn and did-you-know rule as getAllProgressValue.
	 * Rows whose lesson number is not a map key are skipped. Example: columns summing to 420 with
	 * div 7 give "60".
	 */
	public void loadAllProgressValue(Map<String, String[]> map, String languageCode, int startSortNo, int endSortNo) 
	{
		try 
		{
			StringBuilder qry =  new StringBuilder();
			qry.append("SELECT ")
			.append("lesson_no,word_list, flash_card, written_test, ")
			.append("multiple_choice, bubble_game, fill_in_the_blank, ")
			.append("word_order, did_you_know FROM tblActivityLog ")
			.append("WHERE languageCode = ? AND  lesson_no >= %d AND lesson_no <= %d");

			String query = String.format(Locale.ENGLISH, qry.toString(), startSortNo, endSortNo);
			int val = 0;
			Cursor cursor = rdb.rawQuery(query, new String[]{ languageCode });
			while(cursor.moveToNext()) 
			{
				String[] strs = map.get(cursor.getString(0));
				if(strs != null) 
				{
					val = 0;
					try  
					{					
						if(!cursor.isNull(1)) 
						{
							val += cursor.getInt(1);
						}
						if(!cursor.isNull(2)) 
						{
							val += cursor.getInt(2);
						}
						if(!cursor.isNull(3)) 
						{
							val += cursor.getInt(3);
						}
						if(!cursor.isNull(4)) 
						{
							val += cursor.getInt(4);
						}
						if(!cursor.isNull(5)) 
						{
							val += cursor.getInt(5);
						}
						if(!cursor.isNull(6)) 
						{
							val += cursor.getInt(6);
						}
						if(!cursor.isNull(7)) 
						{
							val += cursor.getInt(7);
						}
						if(!cursor.isNull(8)) 
						{
							val += cursor.getInt(8);
						}

						// for bangla
						int div = 7;
						if("bn".equalsIgnoreCase(languageCode)) 
						{
							--div;
						}

						if(Arrays.asList(Constants.DID_YOU_KONOW_LANGUAGES).contains(Utils.getUserNativeLanguageCode())) 
						{
							++div;
						}
						val = val / div;
						strs[5] = Integer.toString(val);		
					} 
					catch(Exception e)
					{
						e.printStackTrace();			 
					}
				}
			}
			cursor.close();
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes tblStudyPlan, tblScore and tblActivityLog as JSON arrays under the keys st, sc and
	 * pr, compresses the UTF-8 bytes with Utils.compress and writes them over the file. Each table
	 * is read in its own try, so a table that fails is left out while the others are still saved.
	 */
	public final void backupFile(File file)
	{
		try
		{
			JSONObject jo = new JSONObject();
			StringBuilder qry;
			String[] selections = null;
			Cursor cursor;

			try
			{
				// studyPlan
				JSONArray ja = new JSONArray();
				qry = new StringBuilder();
				qry.append("SELECT id,targetCode,nativeCode,targetData,nativeData,lessonDataId FROM tblStudyPlan ");
				cursor = rdb.rawQuery(qry.toString(), selections);
				while(cursor.moveToNext())
				{
					JSONObject jWord = new JSONObject();
					jWord.put("id", cursor.getLong(0));
					jWord.put("targetCode", cursor.getString(1));
					jWord.put("nativeCode", cursor.getString(2));
					jWord.put("targetData", cursor.getString(3));
					jWord.put("nativeData", cursor.getString(4));
					jWord.put("lessonDataId", cursor.getLong(5));
					ja.put(jWord);
				}
				cursor.close();
				jo.put("st", ja);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				// scores
				qry = new StringBuilder();
				qry.append("SELECT scoreId,userName,userScore,dateTime,languageCode,lessonindex FROM tblScore");
				cursor = rdb.rawQuery(qry.toString(), selections);
				JSONArray ja1 = new JSONArray();

				while(cursor.moveToNext())
				{
					JSONObject jWord = new JSONObject();
					jWord.put("scoreId", cursor.getLong(0));
					jWord.put("userName", cursor.getString(1));
					jWord.put("userScore", cursor.getInt(2));
					jWord.put("dateTime", cursor.getString(3));
					jWord.put("languageCode", cursor.getString(4));
					jWord.put("lessonindex", cursor.getInt(5));
					ja1.put(jWord);
				}
				cursor.close();
				jo.put("sc", ja1);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				// progress
				qry = new StringBuilder();
				qry.append("SELECT log_id, languageCode, log_time, lesson_no, word_list, flash_card, ")
				.append("written_test, multiple_choice, bubble_game, fill_in_the_blank, ")
				.append("word_order, did_you_know")
				.append(" FROM tblActivityLog");

				cursor = rdb.rawQuery(qry.toString(), selections);
				JSONArray ja1 = new JSONArray();
				while(cursor.moveToNext())
				{
					JSONObject jProgress = new JSONObject();
					jProgress.put("log_id", cursor.getLong(0));
					jProgress.put("languageCode", cursor.getString(1));  
					jProgress.put("log_time", cursor.getLong(2));
					jProgress.put("lesson_no", cursor.getLong(3)); 

					jProgress.put("word_list", cursor.getLong(4));
					jProgress.put("flash_card", cursor.getLong(5));
					jProgress.put("written_test", cursor.getLong(6));
					jProgress.put("multiple_choice", cursor.getLong(7)); 

					jProgress.put("bubble_game", cursor.getLong(8));
					jProgress.put("fill_in_the_blank", cursor.getLong(9));
					jProgress.put("word_order", cursor.getLong(10));
					jProgress.put("did_you_know", cursor.getLong(11)); 
					ja1.put(jProgress);
				}
				cursor.close();
				jo.put("pr", ja1);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			String data = jo.toString();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(Utils.compress( data.getBytes("UTF-8") ));
			fos.flush();
			fos.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole file, decompresses it with Utils.decompress and inserts the st, sc and pr
	 * arrays with insertOrThrow, adding to the existing rows without clearing them first. Each row
	 * is in its own try, so a row whose insert fails, for example on a duplicate key, is skipped
	 * and the rest continue. Study-plan and log rows keep their saved ids; score rows get new ids
	 * because scoreId is not restored. A missing file does nothing.
	 */
	public final void restoreFile(FiftyLanguagesActivity dictionaryActivity, File file) throws Exception
	{
		try
		{
			if(file.exists())
			{
				FileInputStream foStream = new FileInputStream(file);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Reads the file in 2048-byte chunks until read returns -1, collecting everything
				// before decompressing.
				byte[] data = new byte[2048];
				int read;
				while((read = foStream.read(data)) != -1)
				{
					baos.write(data, 0, read);
				}
				foStream.close();
				data = Utils.decompress(baos.toByteArray());
				baos.close();

				// Decompressed data of zero length restores nothing.
				if(data.length > 0)
				{
					JSONObject jo = new JSONObject(new String(data , "UTF-8"));
					JSONArray jStudyPlan, jScores, jProgresses;
					JSONObject jStPl, jScore, jProgress;
					int len;
					if(!jo.isNull("st"))
					{
						// studyPlan
						jStudyPlan = jo.getJSONArray("st");
						len = jStudyPlan.length();
						for(int i=0; i<len; i++)
						{
							jStPl = jStudyPlan.getJSONObject(i);
							try
							{
								ContentValues values = new ContentValues();
								values.put("id", jStPl.getLong("id"));
								values.put("targetCode", jStPl.getString("targetCode"));
								values.put("nativeCode", jStPl.getString("nativeCode"));
								values.put("targetData", jStPl.getString("targetData"));
								values.put("nativeData", jStPl.getString("nativeData"));
								values.put("lessonDataId", jStPl.getString("lessonDataId"));
								wdb.insertOrThrow("tblStudyPlan", null, values);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}

					if(!jo.isNull("sc"))
					{
						// Score
						jScores = jo.getJSONArray("sc");
						len = jScores.length();
						for(int i=0; i<len; i++)
						{
							jScore = jScores.getJSONObject(i);                                                       
							try
							{
								ContentValues values = new ContentValues();
								values.put("userName", jScore.getString("userName"));
								// userScore and lessonindex were saved as ints by backupFile;
								// getString reads them back as their text form for the insert.
								values.put("userScore", jScore.getString("userScore"));
								values.put("dateTime", jScore.getString("dateTime"));
								values.put("languageCode", jScore.getString("languageCode"));
								values.put("lessonindex", jScore.getString("lessonindex"));
								wdb.insertOrThrow("tblScore", null, values);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}                                                          
						}
					}

					if(!jo.isNull("pr"))
					{
						// Progress
						jProgresses = jo.getJSONArray("pr");
						len = jProgresses.length();
						for(int i=0; i<len; i++)
						{
							jProgress = jProgresses.getJSONObject(i);

							try
							{
								ContentValues values = new ContentValues();
								values.put("log_id", jProgress.getLong("log_id"));
								values.put("languageCode", jProgress.getString("languageCode"));
								values.put("log_time", jProgress.getLong("log_time"));
								values.put("lesson_no", jProgress.getLong("lesson_no"));
								values.put("word_list", jProgress.getLong("word_list"));

								values.put("flash_card", jProgress.getLong("flash_card"));
								values.put("written_test", jProgress.getLong("written_test"));
								values.put("multiple_choice", jProgress.getLong("multiple_choice"));
								values.put("bubble_game", jProgress.getLong("bubble_game"));

								values.put("fill_in_the_blank", jProgress.getLong("fill_in_the_blank"));
								values.put("word_order", jProgress.getLong("word_order"));
								values.put("did_you_know", jProgress.getLong("did_you_know"));
								wdb.insertOrThrow("tblActivityLog", null, values);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}                                                    
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
}
