/*
 * Static helpers shared across the app. init loads the default shared preferences, the saved
 * learning and native language codes, the display density and list padding, registers a volume
 * listener, and empties the app's private files directory. Many other members read this static
 * state, so init must run before the preference accessors, volume helpers or language-code
 * getters, which otherwise throw, return null or fall back to defaults. Audio playback keeps one
 * MediaPlayer in mediaPlayerRec: playFile stops the previous player before starting a new one and,
 * on the first play after init, may warn about a low or high system volume. The remaining members
 * are independent conversions: fonts and text gravity by language code, file-name patterns for
 * downloaded audio and zips, gzip helpers, random letter positions for a written test, JSON
 * comparison, help URL and banner lookups, and native ad view binding.
 */
package com.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.miletor.zh.R;
import com.miletor.zh.VolumePreferencesActivity2;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and there is no instance state, so the fields act as process-wide values:
 * a value set by one screen is seen by every other caller.
 */
public class Utils {
   /**
    * Display density stored by init; it stays 1 until init runs, so anything computed from it
    * earlier uses a factor of 1.
    */
   public static float scale = 1;
   /**
    * Pixel padding computed in init from the list_content_padding dimension times scale, rounded
    * by adding 0.5 before truncation; only initListItemBackground applies it.
    */
   public static int padding;
   
   /**
    * Default shared preferences set by init; every getValue and putValue overload dereferences it,
    * so they throw NullPointerException if called before init.
    */
   public static SharedPreferences sharedPreference;
   /**
    * Kept in a static field so init registers the listener only once; the preferences object holds
    * registered listeners only weakly, so this field is what keeps the listener alive.
    */
   public static OnSharedPreferenceChangeListener ospcl;
   /**
    * Obtained once in init; while it is still null, the volume helpers catch the resulting
    * exception and return their fallback.
    */
   public static AudioManager audioManager;
   /**
    * Reset to false by each init and set on the first playFile call afterwards, so the volume
    * warning is considered at most once per init.
    */
   public static boolean isPlayed;
   
   public static final void init(Context ctx) {
      try {
         
         // Must come first, because the getValue calls below read through this field.
         sharedPreference = PreferenceManager.getDefaultSharedPreferences(ctx);
         // Either code may be null here when nothing has been saved yet, since getValue(String)
         // defaults to null.
         learningLanCode  = getValue(Constants.KEY_LEARNING_LANGUAGE_CODE);
         nativeLanCode    = getValue(Constants.KEY_USERS_SELECTED_LANGUAGE_CODE);
         scale            = ctx.getResources().getDisplayMetrics().density;
         
         // Example: a 10 px dimension on a density of 2 gives (int)(10 * 2 + 0.5) = 20.
         padding = (int) (ctx.getResources().getDimension(R.dimen.list_content_padding) * scale + 0.5f);
         
         isPlayed = false;
         try {
            // Reused across init calls, so only the first call looks up the audio service.
            if(audioManager == null) {
               audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            }
         }
         catch(Exception e) {
            e.printStackTrace();
         }
         
         try {
            if(ospcl == null) {
               // On a change of volumePreference, and only while KEY_IS_VOLUME_PRE_ON is true,
               // converts the stored percentage into a step of the music stream. Example: a stored
               // 50 with a stream maximum of 15 gives 50 * 15 / 100 = 7 after integer division; a
               // missing value defaults to 100, which maps to the maximum.
               ospcl = new OnSharedPreferenceChangeListener() {
                  
                  @Override
                  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                        String key) {
                     if("volumePreference".equals(key)) {
                        // The switch is read from the static field while the volume comes from the
                        // callback argument; since the listener is registered only on
                        // sharedPreference, both are the same preferences object.
                        boolean isVolumePreOn = sharedPreference.getBoolean("KEY_IS_VOLUME_PRE_ON", false);
                        
                        if(isVolumePreOn) {
                           int vol = sharedPreferences.getInt("volumePreference", 100);
                           int currentStreamMaxVolume = Utils.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                           vol = (vol * currentStreamMaxVolume) / 100;
                           Utils.setStreamVolume(AudioManager.STREAM_MUSIC, vol);
                        }
                     }
                  }
               };
               sharedPreference.registerOnSharedPreferenceChangeListener(ospcl);
               // Invoked once by hand right after registration, so the saved volume is applied at
               // start-up and not only on the next change.
               ospcl.onSharedPreferenceChanged(sharedPreference, "volumePreference");
            }
         }
         catch(Exception e) {
            e.printStackTrace();
         }
         
         // Deletes every file in the app's private files directory on each init, so files kept
         // there do not persist from one init to the next; a null or empty list skips the loop.
         String[] fileList = ctx.fileList();
         if(fileList != null && fileList.length > 0) {
            int len = fileList.length;
            for(int i = 0; i < len; i++) {
               ctx.deleteFile(fileList[i]);
            }
         }
      }
      catch(Exception e) {
         // An exception outside the inner try blocks aborts the remaining steps; for example, if
         // the preferences lookup throws, scale, padding and the listener are not set up.
         e.printStackTrace();
      }
   }
   
   /**
    * Delegates with a volume argument of 1.
    */
   public static synchronized android.media.MediaPlayer playFile(File aFile,
         final Context ctx,
         OnCompletionListener onCompletionListener) {
      return playFile(aFile, ctx, onCompletionListener, 1F);
   }
   
   /**
    * Synchronized on the class together with stopPlaying, so two callers cannot interleave
    * stopping and replacing mediaPlayerRec. Returns the started player, or null on any failure; in
    * that case the completion listener is called with null, so callers waiting for completion
    * still continue.
    */
   public static synchronized android.media.MediaPlayer playFile(File aFile,
         final Context ctx,
         OnCompletionListener onCompletionListener,
         float volume) {
      
      MediaPlayer mp = null;
      try {
         // Releases the previous player first, so at most one player started here is tracked at a
         // time.
         stopPlaying();
         mp = new MediaPlayer();
         
         // set-up the listener
         if(onCompletionListener != null) {
            mp.setOnCompletionListener(onCompletionListener);
         }
         mp.setDataSource(aFile.getAbsolutePath());
         // Volume check on the first play after init. Example with a maximum of 15: low means
         // below 15 / 2 = 7 and high means above 15 * 2 / 3 = 10, so only steps 7 to 10 show no
         // dialog.
         if(!isPlayed) {
            isPlayed = true;
            try {
               final int systemMaxVolume = getStreamMaxVolume(AudioManager.STREAM_MUSIC);
               final int systemVolume = getStreamVolume(AudioManager.STREAM_MUSIC);
               boolean isLow = systemVolume < systemMaxVolume / 2;
               boolean isHigh = systemVolume > systemMaxVolume * 2 / 3;
               // The dialog needs an Activity; with any other context the check runs but nothing
               // is shown.
               if((isLow || isHigh) && ctx instanceof Activity) {
                  final Activity activity = ((Activity) ctx);
                  DialogUtils.showAlertMessage(activity,
                        activity.getString(isLow ? R.string.system_volume_is_low
                        : R.string.system_volume_is_high),
                        new DialogUtils.OnDialogButtonClickListener() {
                           
                           @Override
                           public void onClick(Dialog dialog) {
                              dialog.dismiss();
                              try {
                                 // Stores the current step as a percentage before opening the
                                 // volume screen, e.g. step 5 of 15 becomes 5 * 100 / 15 = 33;
                                 // this write goes through the preferences ospcl listens to.
                                 sharedPreference.edit()
                                       .putInt("volumePreference",
                                             systemVolume * 100
                                                   / systemMaxVolume)
                                       .commit();
                                 Intent i = new Intent(activity,
                                       VolumePreferencesActivity2.class);
                                 activity.startActivity(i);
                              }
                              catch(Exception e) {
                                 e.printStackTrace();
                              }
                           }
                        }, new DialogUtils.OnDialogButtonClickListener() {
                           
                           @Override
                           public void onClick(Dialog dialog) {
                              dialog.dismiss();
                           }
                        });
                  
               }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
         }
         // prepare() is the blocking variant and runs on the caller's thread before start(); the
         // player is recorded in mediaPlayerRec only after it has started, so a failed call leaves
         // the field null after the earlier stopPlaying.
         mp.prepare();
         mp.start();
         mediaPlayerRec = mp;
         return mp;
      }
      catch(Exception e) {
         // Signals completion with a null player; listeners passed here must accept a null
         // argument.
         if(onCompletionListener != null) {
            onCompletionListener.onCompletion(null);
         }
         e.printStackTrace();
      }
      return null;
   }
   
   /**
    * Falls back to 1 when the call throws, for example while audioManager is still null before
    * init.
    */
   public static int getStreamMaxVolume(int streamType) {
      int max = 1;
      try {
         max = audioManager.getStreamMaxVolume(streamType);
      }
      catch(Exception e) {
         e.printStackTrace();
      }
      return max;
   }
   
   /**
    * Returns the current volume step of the stream despite the local name, with the same fallback
    * of 1.
    */
   public static int getStreamVolume(int streamType) {
      int max = 1;
      try {
         max = audioManager.getStreamVolume(streamType);
      }
      catch(Exception e) {
         e.printStackTrace();
      }
      return max;
   }
   
   public static final void setStreamVolume(int streamType, int index) {
      try {
         // Clamps the step to 0..max, e.g. 20 on a stream with maximum 15 becomes 15 and -3
         // becomes 0; flags of 0 change the volume without showing the system volume panel.
         index = Math.max(0, Math.min(index, audioManager.getStreamMaxVolume(streamType)));
         audioManager.setStreamVolume(streamType, index, 0);
      }
      catch(Exception e) {
         e.printStackTrace();
      }
   }
   
   // ////////////////////////
   // //Media Playback code ///
   // ////////////////////////
   public static MediaPlayer mediaPlayerRec;
   
   /**
    * stop() is wrapped on its own because MediaPlayer throws when stopping is not allowed in its
    * current state; release() and clearing the field still run in that case.
    */
   public static synchronized void stopPlaying() {
      try {
         if(mediaPlayerRec != null) {
            try {
               mediaPlayerRec.stop();
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            mediaPlayerRec.release();
            mediaPlayerRec = null;
         }
      }
      catch(Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * True only when there is an active network that reports both connected and available; false
    * when no network is active.
    */
   public static boolean isDeviceOnline(Context context) {
      ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
      return (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable());
   }
   
   /**
    * Checks the Wi-Fi network specifically, so a device that is online only through mobile data
    * returns false here.
    */
   public static boolean isConnectedWifi(Context context) {
      ConnectivityManager connManager = (ConnectivityManager) context
                                            .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      return (mWifi != null && mWifi.isConnected());
   }
   
   // ////////////////////////
   // //Shared PReference code ///
   // ////////////////////////
   public static final int getValue(String key, int defValue) {
      // Like every accessor below, this goes through the static preferences set by init; the
      // setters use commit, which writes synchronously and returns whether the write succeeded.
      return sharedPreference.getInt(key, defValue);
   }
   
   /**
    * The Boolean default is unboxed, so passing null throws NullPointerException.
    */
   public static final boolean getValue(String key, Boolean defValue) {
      return sharedPreference.getBoolean(key, defValue);
   }
   
   public static final boolean putValue(String key, long value) {
      return sharedPreference.edit().putLong(key, value).commit();
   }
   
   public static final boolean putValue(String key, int value) {
      return sharedPreference.edit().putInt(key, value).commit();
   }
   
   public static final String getValue(String key) {
      // Returns null when the key has never been stored.
      return sharedPreference.getString(key, null);
   }
   
   public static final boolean putValue(String key, String value) {
      return sharedPreference.edit().putString(key, value).commit();
   }
   
   public static final boolean putValue(Context ctx, String key, Boolean value) {
      return sharedPreference.edit().putBoolean(key, value).commit();
   }
   
   /**
    * Cuts at the first '@': "abc@def" gives "abc", and a string without '@' is returned unchanged.
    * Throws on null.
    */
   public static final String getTrancatedSting(String str) {
      int nIdx = str.indexOf("@");
      return nIdx >= 0 ? str.substring(0, nIdx) : str;
   }
   
   /**
    * Returns {head, tail} split at the first '@'. The tail is filled only when bCopyRemaining is
    * true and keeps any later '@', so "a@b@c" gives {"a", "b@c"}; no '@' gives {str, ""}.
    */
   public static final String[] getTrancatedStings(String str, boolean bCopyRemaining) {
      String[] pair = { str, "" };
      int nIdx = str.indexOf("@");
      if(nIdx >= 0) {
         pair[0] = str.substring(0, nIdx);
         if(bCopyRemaining) {
            pair[1] = str.substring(nIdx + 1);
         }
      }
      return pair;
   }
   
   ///////////////////////////
   ///// Typeface stuffs start
   ///////////////////////////
   public static Typeface typeFace = Typeface.DEFAULT;
   /**
    * Each font field here is filled lazily by its getter on the first call and then reused;
    * nothing clears them afterwards.
    */
   public static Typeface arialTypeface   = null;
   public static Typeface bengaliTypeface = null;
   public static Typeface hindiTypeface   = null;
   public static Typeface marathiTypeface = null;
   public static Typeface teluguTypeface  = null;
   public static Typeface arabicTypeface  = null;
   public static Typeface persianTypeface = null;
   public static Typeface georgianTypeface = null;
   public static Typeface thaiTypeface = null;
   public static Typeface urduTypeface = null;
   public static Typeface punjabiTypeface = null;
      
   /**
    * Sets the process-wide value returned by getTypeface(), which starts as Typeface.DEFAULT.
    */
   public static void setTypeface(Typeface typeFace) {
      Utils.typeFace = typeFace;
   }
   
   public static Typeface getTypeface() {
      return typeFace;
   }
   
   public static Typeface getArialFont(Context context) {
      if(arialTypeface == null) {
         AssetManager am = context.getAssets();
         arialTypeface = Typeface.createFromAsset(am, "fonts/arial.ttf");
      }
      
      return arialTypeface;
   }
   
   public static Typeface getBengaliFont(Context context) {
      if(bengaliTypeface == null) {
         AssetManager am = context.getAssets();
         bengaliTypeface = Typeface.createFromAsset(am, "fonts/SutonnyMJ.ttf");
      }
      
      return bengaliTypeface;
   }
   
   public static Typeface getHindiFont(Context context) {
      if(hindiTypeface == null) {
         AssetManager am = context.getAssets();
         hindiTypeface = Typeface.createFromAsset(am, "fonts/droid_hindi.ttf");
      }
      
      return hindiTypeface;
   }
   
   public static Typeface getMarathiFont(Context context) {
      if(marathiTypeface == null) {
         AssetManager am = context.getAssets();
         // Loads the same asset as the Hindi getter but caches it in its own field, so the two are
         // separate Typeface objects.
         marathiTypeface = Typeface.createFromAsset(am, "fonts/droid_hindi.ttf");
      }
      
      return marathiTypeface;
   }
   
   public static Typeface getTeluguFont(Context context) {
      if(teluguTypeface == null) {
         AssetManager am = context.getAssets();
         teluguTypeface = Typeface.createFromAsset(am, "fonts/Telugu.ttf");
      }
      
      return teluguTypeface;
   }
   
   public static Typeface getArabicFont(Context context) {
      if(arabicTypeface == null) {
         AssetManager am = context.getAssets();
         arabicTypeface = Typeface.createFromAsset(am, "fonts/DroidSansArabic.ttf");
      }
      
      return arabicTypeface;
   }
   
   public static Typeface getPersianFont(Context context) {
      if(persianTypeface == null) {
         AssetManager am = context.getAssets();
         persianTypeface = Typeface.createFromAsset(am, "fonts/nazaninb.ttf");
      }
      
      return persianTypeface;
   }
   
   public static Typeface getGeorgianFont(Context context) {
      if(georgianTypeface == null) {
         AssetManager am = context.getAssets();
         georgianTypeface = Typeface.createFromAsset(am, "fonts/droid_sans_georgian.ttf");
      }
      
      return georgianTypeface;
   }
   
   public static Typeface getThaiFont2(Context context) {
      if(thaiTypeface == null) {
         AssetManager am = context.getAssets();
         thaiTypeface = Typeface.createFromAsset(am, "fonts/droid_sans_thai.ttf");
      }
      
      return thaiTypeface;
   }
   
   public static Typeface getUrduFont(Context context) {
      if(urduTypeface == null) {
         AssetManager am = context.getAssets();
         urduTypeface = Typeface.createFromAsset(am, "fonts/urdu.ttf");
      }
      
      return urduTypeface;
   }
   
   public static Typeface getPunjabiFont(Context context) {
      if(punjabiTypeface == null) {
         AssetManager am = context.getAssets();
         punjabiTypeface = Typeface.createFromAsset(am, "fonts/punjabi.ttf");
      }
      
      return punjabiTypeface;
   }
   
   /**
    * Maps an upper-case language code to its font. Arial is loaded first and kept for any unlisted
    * or null code, and the comparisons are case-sensitive, so "hi" also gets Arial. Hebrew shares
    * the Arabic font.
    */
   public static Typeface getTypeface(Context context, String languageCode) {
      Typeface tf = getArialFont(context);
      if("KA".equals(languageCode)) {
         tf = getGeorgianFont(context);
      } else if("HI".equals(languageCode)) {
         tf = getHindiFont(context);
      } else if("BN".equals(languageCode)) {
         tf = getBengaliFont(context);
      } else if("MR".equals(languageCode)) {
         tf = getMarathiFont(context);
      } else if("TE".equals(languageCode)) {
         tf = getTeluguFont(context);
      } else if("AR".equals(languageCode) || "HE".equals(languageCode)) {
         tf = getArabicFont(context);
      } else if("FA".equals(languageCode)) {
         tf = getPersianFont(context);
      } else if("UR".equals(languageCode)) {
         tf = getUrduFont(context);
      } else if("TH".equals(languageCode)) {
         tf = getThaiFont2(context);
      } else if("PA".equals(languageCode)) {
         tf = getPunjabiFont(context);
      }
      return tf;
   }
   ///////////////////////////
   ///// Typeface stuffs end
   ///////////////////////////
   
   public static String learningLanCode;
   /**
    * Cached copies of the two saved language codes, loaded in init and kept in step with storage
    * by the setters below.
    */
   public static String nativeLanCode;
   
   public static void setUserNativeLanguageCode(String nativeLanCode) {
      // The cached field and the stored value are updated together, so getUserNativeLanguageCode
      // and the next init agree.
      Utils.nativeLanCode = nativeLanCode;
      putValue(Constants.KEY_USERS_SELECTED_LANGUAGE_CODE, nativeLanCode);
   }
   
   public static String getUserNativeLanguageCode() {
      return nativeLanCode;
   }
   
   public static void setLearingLanguageCode(String learningLanCode) {
      Utils.learningLanCode = learningLanCode;
      putValue(Constants.KEY_LEARNING_LANGUAGE_CODE, learningLanCode);
   }
   
   public static void setLearingLanguageName(String learningLanName) {
      // Only storage is written; there is no cached field for the name, so getLearingLanguageName
      // reads preferences on every call.
      putValue(Constants.KEY_LEARNING_LANGUAGE_NAME, learningLanName);
   }
   
   public static String getLearingLanguageCode() {
      return learningLanCode;
   }
   
   public static String getLearingLanguageName() {
      return getValue(Constants.KEY_LEARNING_LANGUAGE_NAME);
   }
   
   /**
    * Text gravity chosen by the last setGravity call; starts as LEFT.
    */
   public static int gravity = Gravity.LEFT;
   
   /**
    * The right-to-left codes AR, FA, HE and UR give RIGHT; anything else, including null or
    * lower-case codes, gives LEFT. getGravity(Context, String) computes the same value without
    * touching the shared field.
    */
   public static void setGravity(Context ctx, String uniqueCode) {
      gravity = Gravity.LEFT;
      if("AR".equals(uniqueCode) || "FA".equals(uniqueCode) || "HE".equals(uniqueCode) || "UR".equals(uniqueCode)) {
         gravity = Gravity.RIGHT;
      }
   }
   
   public static int getGravity() {
      return gravity;
   }
   
   public static int getGravity(Context ctx, String uniqueCode) {
      int gravity = Gravity.LEFT;
      if("AR".equals(uniqueCode) || "FA".equals(uniqueCode) || "HE".equals(uniqueCode) || "UR".equals(uniqueCode)) {
         gravity = Gravity.RIGHT;
      }
      return gravity;
   }
   
   /**
    * Throws if the asset is missing; BitmapFactory returns null when the data cannot be decoded.
    */
   public static Bitmap getBitmapFromAsset(Context ctx, String strName) throws Exception {
      AssetManager assetManager = ctx.getAssets();
      
      InputStream istr = assetManager.open(strName);
      Bitmap bitmap = BitmapFactory.decodeStream(istr);
      
      return bitmap;
   }
   
   /**
    * Applies the init-computed padding to all four sides only when isTacticsTestScreen is true;
    * otherwise the view is left untouched.
    */
   public static void initListItemBackground(final View view, int left, int right,
         boolean isTacticsTestScreen) {
      if(isTacticsTestScreen) {
         try {
            view.setPadding(padding, padding, padding, padding);
         }
         catch(Exception e) {
            e.printStackTrace();
         }
      }
   }
   
   /**
    * Example: "DE" gives "language_de". Lower-casing uses the default locale, and a null code
    * throws.
    */
   public static final String getProductId(String languageCode) {
      return "language_" + languageCode.toLowerCase();
   }
   
   /**
    * Reads the density of the activity's default display at call time; it is the same quantity
    * init stores in scale.
    */
   public static float getDPIFactor(Activity context) {
      DisplayMetrics metrics = new DisplayMetrics();
      context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      return metrics.density;
   }
   
   /**
    * Turns whitespace-separated codes into a bracketed list of names. Example: "de xx fr" with de
    * mapped to A and fr to B gives "[A, B]", and unknown codes are skipped. Returns null for null
    * inputs, a blank string, or when no code is found.
    */
   public static String getLanguages(String strLangCodes, Map<String, String> langCodes2names) {
      String strLangNames = null;
      try {
         if(strLangCodes != null && langCodes2names != null) {
            strLangCodes = strLangCodes.trim();
            if(strLangCodes.length() > 0) {
               // Splits on each single whitespace character, so two spaces in a row produce an
               // empty code, which the lookup skips unless the map has an empty key.
               String[] codes = TextUtils.split(strLangCodes, "\\s");
               int i = 0, nLen = codes.length;
               for(; i < nLen; i++) {
                  String strLangName = langCodes2names.get(codes[i]);
                  if(strLangName != null) {
                     strLangNames = (strLangNames == null) ? strLangName : strLangNames + ", "
                           + strLangName;
                  }
               }
               if(strLangNames != null) {
                  // Add [ and ] around languages
                  strLangNames = "[" + strLangNames + "]";
               }
            }
         }
      }
      catch(Exception e) {
         e.printStackTrace();
      }
      return strLangNames;
   }

	/**
	 * Returns each run of digits as a string in order of appearance, e.g. "a12b3" gives {"12",
	 * "3"}. Null or digit-free text gives an empty array; the result is never null.
	 */
	public static final String[] findNumbers(final String text) {
		String[] numbers = null;
		if (text != null) {
			Pattern pattern = Pattern.compile("(\\d+)");
			Matcher matcher = pattern.matcher(text);
			List<String> withOutJoinList = new ArrayList<String>();
			while (matcher.find()) {
				String string = matcher.group(1);
				withOutJoinList.add(string);

			}
			numbers = new String[withOutJoinList.size()];
			withOutJoinList.toArray(numbers);
		} else {
			numbers = new String[0];
		}
		return numbers;
	}
	
	
	
   
   /**
    * Draws the whole source onto a new ARGB_8888 bitmap of exactly width by height, so the aspect
    * ratio is not kept: 100 by 50 into 200 by 200 doubles the width and quadruples the height. The
    * source bitmap is left as it is.
    */
   public static final Bitmap getResizeImage(final Bitmap bmp, int width, int height) {
      
      Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      
      Canvas canvas = new Canvas(result);
      Rect syRect = new Rect(0, 0, width, height);
      Rect mdpiRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
      canvas.drawBitmap(bmp, mdpiRect, syRect, null);
      canvas.save();
      
      return result;
      
   }
   
   /**
    * Overwrites the download record for lessonPrefix with a JSON object whose keys "0" to "9" are
    * all false, i.e. {"0":false, ... ,"9":false}.
    */
   public static final void markLessonsNotInSDCard(SharedPreferences sp, String lessonPrefix) {
      try {
         JSONObject jsonDownloads = new JSONObject();
         for(int i = 0; i < 10; i++) {
            jsonDownloads.put(Integer.toString(i), false);
         }
         sp.edit().putString("DOWNLOADED_FILES_PREFIX2_" + lessonPrefix, jsonDownloads.toString())
               .commit();
      }
      catch(Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * Stores false in the single boolean flag under KEY_VOCAB_AUDIO_FILES_DOWNLOAD plus the prefix.
    */
   public static final void markVocabularyAudioNotInSDCard(SharedPreferences sp,
         String vocabularyPrefix) {
      try {
         JSONObject jsonDownloads = new JSONObject();
         for(int i = 0; i < 10; i++) {
            jsonDownloads.put(Integer.toString(i), false);
         }
         sp.edit().putBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + vocabularyPrefix, false).commit();
         
      }
      catch(Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * File-name shapes for downloaded content; with matches() the whole name must fit. Example
    * names: "DE-B0001.mp3" for lessons, "DEvocab_0001.mp3" and "DEvocab_x01.mp3" for vocabulary.
    */
   public static final Pattern AUDIO_LESSON_PATTERN          = Pattern.compile("[A-Z]{2,2}\\-B[0-9]{4,4}\\.mp3"); 
   public static final Pattern AUDIO_VOCABULARY_1_PATTERN    = Pattern.compile("[A-Z]{2,2}vocab\\_[0-9]{4,4}\\.mp3"); 
   public static final Pattern AUDIO_VOCABULARY_2_PATTERN    = Pattern.compile("[A-Z]{2,2}vocab\\_x[0-9]{2,2}\\.mp3"); 
   /**
    * Example names: "LESSONS_ENDE001.mp3" and "alphabet_DE01.mp3".
    */
   public static final Pattern AUDIO_BILINGUAL_PATTERN       = Pattern.compile("LESSONS_[A-Z]{4,4}[0-9]{3,3}\\.mp3"); 
   public static final Pattern AUDIO_ALPHABET_PATTERN        = Pattern.compile("alphabet_[A-Z]{2,2}[0-9]{2,2}\\.mp3"); 
   /**
    * Zip examples: "DE05.zip", "DEmp3.zip", "ENDE-001.zip" and "ENDE-all.zip"; the letters must be
    * upper case.
    */
   public static final Pattern ZIP_LESSON_PATTERN            = Pattern.compile("[A-Z]{2,2}[0-9]{2,2}\\.zip"); 
   public static final Pattern ZIP_VOCABULARY_PATTERN        = Pattern.compile("[A-Z]{2,2}mp3\\.zip"); 
   public static final Pattern ZIP_BILINGUAL_1_PATTERN       = Pattern.compile("[A-Z]{4,4}\\-[0-9]{3,3}\\.zip");
   public static final Pattern ZIP_BILINGUAL_2_PATTERN       = Pattern.compile("[A-Z]{4,4}\\-all\\.zip");
   /**
    * Local part of 1 to 256 allowed characters, then '@', a first domain label of 1 to 65
    * characters and one or more dot-separated labels of 1 to 26 characters each.
    */
   public static final Pattern EMAIL_ADDRESS_PATTERN         = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
   
   /**
    * Returns {@code true} if the given file belongs to learning language.
    * 
    * @param fileName Without any path. Just the file name.
    * @return Returns {@code true} if the given file belongs to learning language, else return {@code false}.
    */
   public static boolean isLanguageDependingZipFile(final String fileName) {
      // Uses matches(), so a path or any trailing text makes it fail; any upper-case letters are
      // accepted as the code, unlike the overload below.
      return ZIP_LESSON_PATTERN.matcher(fileName).matches()
            || ZIP_VOCABULARY_PATTERN.matcher(fileName).matches()
            || ZIP_BILINGUAL_1_PATTERN.matcher(fileName).matches()
            || ZIP_BILINGUAL_2_PATTERN.matcher(fileName).matches();
   }
   
   /**
    * Returns {@code true} if the given file belongs to learning language.
    *
    * @param fileName Without any path. Just the file name.
    * @param languageCode The code of the language to be checked.
    * @return Returns {@code true} if the given file belongs to learning language, else return {@code false}.
    */
   public static boolean isLanguageDependingZipFile(final String fileName, final String languageCode) {
      // Compiles four new patterns per call with the code inserted verbatim, so the code must be
      // plain letters. A code of "DE" accepts "DE05.zip" and "ENDE-all.zip" but not "FR05.zip"; in
      // the bilingual patterns the code is the second pair of letters.
      return getLessonZipPattern(languageCode).matcher(fileName).matches()
            || getVocabularyZipPattern(languageCode).matcher(fileName).matches()
            || getBilingual1ZipPattern(languageCode).matcher(fileName).matches()
            || getBilingual2ZipPattern(languageCode).matcher(fileName).matches();
   }
   
   public static final Pattern getLessonZipPattern(final String languageCode) {
      return Pattern.compile(String.format(Locale.ENGLISH, "%s[0-9]{2,2}\\.zip", languageCode));
   }
   
   public static final Pattern getVocabularyZipPattern(final String languageCode) {
      return Pattern.compile(String.format(Locale.ENGLISH, "%smp3\\.zip", languageCode));
   }
   
   public static final Pattern getBilingual1ZipPattern(final String languageCode) {
      // Example with "DE": matches "ENDE-123.zip" but not "DEEN-123.zip".
      return Pattern.compile(String.format(Locale.ENGLISH, "[A-Z]{2,2}%s\\-[0-9]{3,3}\\.zip", languageCode));
   }
   
   public static final Pattern getBilingual2ZipPattern(final String languageCode) {
      return Pattern.compile(String.format(Locale.ENGLISH, "[A-Z]{2,2}%s\\-all\\.zip", languageCode));
   }

   /**
    * Returns byte[] of the file in assets.
    *
    * @param context The activity context.
    * @param fileName The name of the file. The file must be in assets.
    * @return byte[] of the file in assets.
    */
   public static byte[] getAssetsFileData(final Context context, final String fileName) throws Exception {
      // Reads in 2 KB chunks until read returns -1. Any exception, such as a missing asset, is
      // caught and null is returned, so callers must check for null despite the throws clause.
      byte[] fileData = null;
      try {
         InputStream in = context.getAssets().open(fileName);

         byte[] buffer = new byte[2 * 1024];
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         int bytesRead = 0;
         while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
         }
         in.close();
         
         fileData = out.toByteArray();
         out.close();

      }
      catch(Exception e) {
         e.printStackTrace();
      }

      return fileData;
   }
   
   /**
    * Renders the stack trace into a string. The PrintWriter is closed before the bytes are read so
    * its buffered text is flushed into baos; the bytes are decoded with the platform default
    * charset. Returns null if anything fails.
    */
   public static final String getException(Exception ex) {
      String strStackTrace = null;
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         PrintWriter pw = new PrintWriter(baos);
         ex.printStackTrace(pw);
         pw.close();
         
         byte[] buffer = baos.toByteArray();
         baos.close();
         strStackTrace = new String(buffer);
      }
      catch(Exception e) {
      
      }
      return strStackTrace;
   }
   
   /**
    * Runs once per installation: the INSTALLED flag lives in preferences named after the package
    * and is set before the broadcast, so a failed broadcast is not retried on later calls. The
    * broadcast asks the launcher for a shortcut named app_name, with the icon drawable, that opens
    * activityClass; the duplicate extra is false.
    */
   public static void createShortCut(Context ctx, Class<?> activityClass) {
      try {
         SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
         if(!sp.getBoolean("INSTALLED", false)) {
            sp.edit().putBoolean("INSTALLED", true).commit();

            Intent shortCut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortCut.putExtra("duplicate", false);
            shortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, ctx.getString(R.string.app_name));

            Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
                  ctx.getApplicationContext(), R.drawable.icon);
            shortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

            Intent shortCutIntent = new Intent(ctx.getApplicationContext(), activityClass);
            shortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent);

            ctx.sendBroadcast(shortCut);
         }
      }
      catch(Exception ex) {
         ex.printStackTrace();
      }
   }
   
   public static byte[] compress(byte[] data) throws IOException {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      GZIPOutputStream gzip = new GZIPOutputStream(baos);
      // close() must come before toByteArray because it writes the remaining deflated data and the
      // gzip trailer; reading earlier would give an incomplete stream.
      gzip.write(data);
      gzip.close();
      byte[] compressedData = baos.toByteArray();
      baos.close();
      return compressedData;
   }
   
   /**
    * Throws IOException when the input is not gzip data; reads 32 bytes at a time and returns all
    * decompressed bytes in one array.
    */
   public static byte[] decompress(byte[] compressed) throws IOException {
      ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
      GZIPInputStream gzip = new GZIPInputStream(bis, 32);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buffer = new byte[32];
      int len;
      while((len = gzip.read(buffer)) != -1) {
         bos.write(buffer, 0, len);
      }
      gzip.close();
      bis.close();
      byte[] decompressedData = bos.toByteArray();
      bos.close();
      return decompressedData;
   }

   /**
    * Returns count distinct values from min..max in ascending order, chosen by shuffling the whole
    * range and keeping the first count. count is lowered to the range size, so min 3, max 7, count
    * 9 returns 3, 4, 5, 6, 7; with count 3 a possible result is {4, 5, 7}. The full range is built
    * as a list, so cost grows with max - min.
    */
   public static int[] uniqueNumberGeneratorSorted(final int min, final int max, int count) throws Exception {
      int size = max - min + 1;
      if(size < count) {
         count = size;
      }

      int[] numbers = new int[count];
      List<Integer> list = new ArrayList<Integer>();
      List<Integer> list2 = new ArrayList<Integer>();
      for(int i = min; i <= max; i++) {
         list.add(new Integer(i));
      }
      Collections.shuffle(list);
      
      for(int i = 0; i < count; i++) {
         list2.add(list.get(i));
      }
      Collections.sort(list2);
      for(int i = 0; i < count; i++) {
         numbers[i] = list2.get(i).intValue();
      }
      return numbers;
   }

   /**
    * Picks random letter positions in str and returns their char indices. The count is bounded by
    * half the number of letters and is at least 2: with 6 letters, min 1 and max 5, min2 = max(2,
    * min(1, 3)) = 2 and max2 = max(2, min(5, 3)) = 3. Returns null if an exception occurs, e.g.
    * for a null str.
    */
   public static int[] getWrittenTestPostions(String str, final int min, final int max) {
      int[] positions = null;
      try {
         int len = str.length();
         char ch;
         
         int nLetterCount = 0;

         for(int i = 0; i < len; i++) {
            ch = str.charAt(i);
            if(Character.isLetter(ch)) {
               nLetterCount++;
            }
         }
         
         int min2 = Math.max(2, Math.min(min, nLetterCount / 2));
         int max2 = Math.max(min2, Math.min(max, nLetterCount / 2));
         // Because Math.random() is below 1, the cast yields a value from min2 up to max2 - 1, or
         // min2 when the two are equal; with min2 = 2 and max2 = 3 this is always 2.
         int nPositions = min2 + (int) ((max2 - min2) * Math.random());

         // Indices count letters only, skipping spaces and punctuation; with fewer letters than
         // requested, the generator returns fewer numbers, and zero letters give an empty result.
         int[] numbers = uniqueNumberGeneratorSorted(0, nLetterCount - 1, nPositions);
         positions = new int[numbers.length];

         // Walks the string again to translate each chosen letter index into its char index.
         // Example: "cat dog" with chosen letters {1, 4} gives positions {1, 5}, because the space
         // at index 3 is not counted.
         int nNumbersIndex = 0;
         int nIdx = 0;
         for(int i = 0; i < len; i++) {
            ch = str.charAt(i);
            if(Character.isLetter(ch)) {
               if(nNumbersIndex >= numbers.length) {
                  break;
               }
               if(numbers[nNumbersIndex] == nIdx) {
                  nNumbersIndex++;
                  positions[nNumbersIndex - 1] = i;
               }
               nIdx++;
            }
         }
      } catch(Exception e) {
         e.printStackTrace();
      }
      return positions;
   }

   /**
    * Compares arrays of {"k", "v"} objects as key-value maps, so order does not matter: a then b
    * equals b then a. The lengths must match, and with repeated keys the last value wins. A key
    * present in only one array gives false, either through the equals check or through the caught
    * exception, as do null arguments or elements lacking k or v.
    */
   public static boolean isEqualJSONArrays(JSONArray aArray1, JSONArray aArray2) {
      boolean isEqual = false;
      try {
         if(aArray1 != null && aArray2 != null) {
            if(aArray1.length() == aArray2.length()) {
               isEqual = true;
               
               Map<String, String> map1 = new HashMap<String, String>();
               Map<String, String> map2 = new HashMap<String, String>();
               
               for(int i = 0; i < aArray1.length(); i++) {
                  JSONObject jsonObj = aArray1.getJSONObject(i);
                  map1.put(jsonObj.getString("k"), jsonObj.getString("v"));
               }

               for(int i = 0; i < aArray2.length(); i++) {
                  JSONObject jsonObj = aArray2.getJSONObject(i);
                  map2.put(jsonObj.getString("k"), jsonObj.getString("v"));
               }
               
               Set<String> keys1 = new TreeSet<String>(map1.keySet());
               Set<String> keys2 = new TreeSet<String>(map2.keySet());

               for(String key : keys1) {
                  if(!map1.get(key).equals(map2.get(key))) {
                     isEqual = false;
                     break;
                  }
               }
               if(isEqual) {
                  for(String key : keys2) {
                     if(!map1.get(key).equals(map2.get(key))) {
                        isEqual = false;
                        break;
                     }
                  }
               }
            }
         }
      } catch(Exception e) {
         isEqual = false;
         e.printStackTrace();
      }
      return isEqual;
   }
   
   /**
    * Picks the help-file language from the default locale: the last ONLINE_HELP entry equal to the
    * locale language, ignoring case, wins, and "en" is used when none matches. An entry of exactly
    * "PT" becomes "pt_br" for country BR and "pt" otherwise. The scheme is https on API 21 and
    * above, http below.
    */
   public static final String getHelpURL() {
      String strLang = "en";
      try {
         Locale current = Locale.getDefault();
         String strCurrentLang = current.getLanguage();
         
         for(int i = 0; i < Constants.ONLINE_HELP.length; i++) {
            if(Constants.ONLINE_HELP[i].equalsIgnoreCase(strCurrentLang)) {
               if(Constants.ONLINE_HELP[i].equals("PT")) {
                  if("BR".equalsIgnoreCase(current.getCountry())) {
                     strLang = Constants.ONLINE_HELP[i].toLowerCase() + "_br";
                  }
                  else {
                     strLang = Constants.ONLINE_HELP[i].toLowerCase();
                  }
               }
               else {
                  strLang = Constants.ONLINE_HELP[i].toLowerCase();
               }
            }
         }
      }
      catch(Exception e) {
         e.printStackTrace();
      }
      
      return String.format(Locale.ENGLISH, Constants.FIFTY_LANGUAGES_HELP_FILE_URL,
            isAbove4() ? "https" : "http", strLang);
   }
   
   /**
    * Upper-cases the default locale's language and returns false only when it appears in
    * RTL_CODES; on any exception the result stays true.
    */
   public static final boolean isSystemLanguageLTR() {
      boolean isLTR = true;
      try {
         String code = Locale.getDefault().getLanguage().toUpperCase();
         isLTR = !Arrays.asList(Constants.RTL_CODES).contains(code);
      } catch(Exception e) {
         e.printStackTrace();
      }
      return isLTR;
   }
   
   /**
    * Case-insensitive lookup from a language code to its banner drawable; null or unlisted codes
    * keep banner_def.
    */
   public static final int getBannerResourceID(String strLocale) {
      int selectedBannerResourceId = R.drawable.banner_def;
      try {
         if("ad".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_ad;
         } else if("af".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_af;
         } else if("am".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_am;
         } else if("ar".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_ar;
         } else if("be".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_be;
         } else if("bg".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_bg;
         } else if("bn".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_bn;
         } else if("bs".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_bs;
         } else if("ca".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_ca;
         } else if("cs".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_cs;
         } else if("da".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_da;
         } else if("de".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_de;
         } else if("el".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_el;
         } else if("em".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_em;
         } else if("eo".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_eo;
         } else if("es".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_es;
         } else if("et".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_et;
         } else if("fa".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_fa;
         } else if("fi".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_fi;
         } else if("fr".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_fr;
         } else if("he".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_he;
         } else if("hi".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_hi;
         } else if("hr".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_hr;
         } else if("hu".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_hu;
         } else if("hy".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_hy;
         } else if("id".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_id;
         } else if("it".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_it;
         } else if("ja".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_ja;
         } else if("ka".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_ka;
         } else if("kn".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_kn;
         } else if("ko".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_ko;
         } else if("lt".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_lt;
         } else if("lv".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_lv;
         } else if("mk".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_mk;
         } else if("mr".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_mr;
         } else if("nl".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_nl;
         } else if("nn".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_nn;
         } else if("no".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_no;
         } else if("pa".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_pa;
         } else if("pl".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_pl;
         } else if("pt".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_pt;
         } else if("px".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_px;
         } else if("ro".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_ro;
         } else if("ru".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_ru;
         } else if("sk".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_sk;
         } else if("sl".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_sl;
         } else if("sq".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_sq;
         } else if("sr".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_sr;
         } else if("sv".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_sv;
         } else if("ta".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_ta;
         } else if("te".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_te;
         } else if("th".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_th;
         } else if("ti".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_ti;
         } else if("tr".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_tr;
         } else if("uk".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_uk;
         } else if("ur".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_ur;
         } else if("vi".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_vi;
         } else if("zh".equalsIgnoreCase(strLocale)) {
            selectedBannerResourceId = R.drawable.banner_zh;
         }
      } catch(Exception e) {
         e.printStackTrace();
      }
      return selectedBannerResourceId;
   }
   
   /**
    * @return {@code true} if the SDK version is {@link Build.VERSION_CODES#LOLLIPOP} or above,
    *          otherwise {@code false}.
    */
   public static final boolean isAbove4() {
      // The threshold is API level 21 despite the method name; getHelpURL uses this result to
      // choose the URL scheme.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
   }
   
   /**
    * On API 24 and above the two-argument form with FROM_HTML_MODE_LEGACY gives the same block
    * spacing as the one-argument call kept for earlier versions; the annotation silences the
    * deprecation warning for that older call.
    */
   @SuppressWarnings("deprecation")
   public static Spanned fromHtml(String html){
      Spanned result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
      } else {
          result = Html.fromHtml(html);
      }
      return result;
    }
   
   /**
    * Sets or clears FLAG_KEEP_SCREEN_ON on this activity's window only; the flag affects the
    * screen while that window is shown.
    */
   public static void keepScreenOn(final Activity activity, boolean keepScreenOn) {
      try {
         if(keepScreenOn) { 
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         }
      }
      catch(Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * Lists the codes in Constants.OTHER_LANGUAGES in their order, after swapping each through the
    * k-to-v map stored as a JSON array under KEY_OTHER_LANG_PREF, and drops the learning and
    * native languages, compared ignoring case. Example: a stored [{"k":"AA","v":"BB"}] turns AA
    * into BB, which is then dropped if BB is the learning language.
    */
   public static String[] getOtherLanguagesCodes(SharedPreferences sp) {
      try {
         String dipLangPref = sp.getString("KEY_OTHER_LANG_PREF", null);
         Map<String, String> delLang2comLangMap = new HashMap<String, String>();
         if(dipLangPref != null) {
            JSONArray jsonLangsArr = new JSONArray(dipLangPref);
            JSONObject jsonLangsObj;
            String strDeprecatedLangCode, strCommonlyUsedLangCode;
            int nLen = jsonLangsArr.length();
            for(int i = 0; i < nLen; i++) {
               jsonLangsObj = jsonLangsArr.getJSONObject(i);
               // optString gives an empty string for a missing field, so an entry without v maps
               // its code to "", which is then listed as is.
               strDeprecatedLangCode = jsonLangsObj.optString("k");
               strCommonlyUsedLangCode = jsonLangsObj.optString("v");
               delLang2comLangMap.put(strDeprecatedLangCode, strCommonlyUsedLangCode);
            }
         }
         
         String strLearningLanguage = getLearingLanguageCode();
         String strNativeLanguage   = getUserNativeLanguageCode();
         
         List<String> laguageCodes = new ArrayList<>();
         String strLagaguageCode;
         for(int i = 0; i < Constants.OTHER_LANGUAGES.length; i++) {
            strLagaguageCode = Constants.OTHER_LANGUAGES[i];
            // A code with no mapping returns null here and falls back to the original code below.
            strLagaguageCode = delLang2comLangMap.get(strLagaguageCode);
            if(strLagaguageCode == null) {
               strLagaguageCode = Constants.OTHER_LANGUAGES[i];
            }
            // Both cached codes must be set; a null code throws here and the method returns null.
            if(strLearningLanguage.equalsIgnoreCase(strLagaguageCode)
               || strNativeLanguage.equalsIgnoreCase(strLagaguageCode)) {
               continue;
            }
            laguageCodes.add(strLagaguageCode);
         }
         // Gives an empty array when every code was filtered out; null is returned only after an
         // exception.
         return laguageCodes.toArray(new String[laguageCodes.size()]);
      }
      catch(Exception e) {
         e.printStackTrace();
      }
      return null;
   }
   
   /**
    * Binds the ad's assets to child views found by id, hiding each optional view whose asset is
    * null and showing it otherwise, then attaches the ad last. Any exception, such as a missing
    * view id, skips the rest and leaves the ad unattached.
    */
   public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
      try {
         // Set the media view. Media content will be automatically populated in the media view once
         // adView.setNativeAd() is called.
         MediaView mediaView = adView.findViewById(R.id.ad_media);
         adView.setMediaView(mediaView);
         
         // Set other ad assets.
         adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
         adView.setBodyView(adView.findViewById(R.id.ad_body));
         adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
         adView.setIconView(adView.findViewById(R.id.ad_icon));
         adView.setPriceView(adView.findViewById(R.id.ad_price));
         adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
         adView.setStoreView(adView.findViewById(R.id.ad_store));
         adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
         
         ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
   
         ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

         if(nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
         } else {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            adView.getBodyView().setVisibility(View.VISIBLE);
         }
   
         NativeAd.Image icon = nativeAd.getIcon();
         if(icon == null) {
            adView.getIconView().setVisibility(View.GONE);
         } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
         }

         View helperView = adView.findViewById(R.id.tv_helper);
         if(helperView != null) {
            // With no icon the helper view becomes INVISIBLE, keeping its layout space; when an
            // icon is shown it is set to GONE.
            helperView.setVisibility((icon == null) ? View.INVISIBLE : View.GONE);
         }
         
         if(nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
         } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
         }
   
         if(nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
         } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
         }
   
         if(nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
         } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
         }
   
         if(nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
         } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
         }
         
         // This method tells the Google Mobile Ads SDK that you have finished populating your
         // native ad view with this native ad.
         adView.setNativeAd(nativeAd);
      }
      catch(Exception e) {
         e.printStackTrace();
      }
   }
}
