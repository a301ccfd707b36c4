/*
 * Static helper class that holds app-wide state and small utilities. init must run first: it
 * caches the default SharedPreferences that every getValue and putValue overload reads, computes
 * list padding from display density, registers a listener that maps the volume preference onto the
 * shared media player, restores the stored language codes and deletes the app's internal files.
 * playFile, setVolume and stopPlaying share one MediaPlayer reference under the class lock, so
 * starting a new file stops the previous one. The other methods are independent: lazily cached
 * typefaces chosen by language code, file-name patterns for downloads, JSON download status in
 * preferences, screen metrics, GZIP, hashing and random letter positions for written tests.
 */
package com.miletor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Parcelable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.miletor.zh.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Every member is static, so all state here is process-wide; only the three playback methods
 * synchronize on the class, and the other fields are read and written without locking.
 */
public class Utils {

    /**
     * Stays null until init runs; every getValue and putValue overload dereferences it, so calling
     * any of them before init throws NullPointerException.
     */
    private static SharedPreferences sharedPreference = null;
    /**
     * Kept in a static field for two reasons: its non-null value marks that registration already
     * happened, and the preference store holds change listeners only weakly, so this reference
     * keeps the listener from being garbage collected.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener ospcl = null;

    // maintain lesson wise audio files download status
    private static final String KEY_DOWNLOADED_FILES_PREFIX = "DOWNLOADED_FILES_PREFIX2_";

    /**
     * Shared by getProductId and getLanguageCode so the two stay inverse, e.g. "DE" becomes
     * "language_de" and back to "DE".
     */
    private static final String PRODUCT_KEY_PREFIX = "language_";

    /**
     * Charset used on both sides of the Base64 helpers, so a string encoded by getEncodedString
     * decodes with the same charset.
     */
    private static final String ENCODING_TYPE = "UTF-8";

    /**
     * Padding in pixels for list items, computed in init; it is 0 until then, so list items get no
     * padding if init has not run.
     */
    private static int padding = 0;

    /**
     * Playback volume on the 0.0 to 1.0 scale MediaPlayer.setVolume expects, derived from a 0 to
     * 100 percentage preference.
     */
    private static float volume = 1.0f;

    /**
     * Display density captured in init and used only to compute padding.
     */
    private static float scale = 1.0f;
    /**
     * The player started by the last successful playFile, or null; replaced by playFile and
     * released by stopPlaying, both under the class lock.
     */
    private static MediaPlayer mediaPlayerRec = null;
    /**
     * Holds whatever setTypeface stored; it is independent of the per-language caches below.
     */
    private static Typeface typeFace = Typeface.DEFAULT;

    // fonts for other languages
    private static Typeface arialTypeface = null;
    /**
     * Each font field below starts null and is filled on first request by its getter, so an asset
     * is loaded at most once per process unless two threads race on the first call.
     */
    private static Typeface bengaliTypeface = null;
    private static Typeface hindiTypeface = null;
    private static Typeface marathiTypeface = null;
    private static Typeface teluguTypeface = null;
    private static Typeface arabicTypeface = null;
    private static Typeface persianTypeface = null;
    private static Typeface georgianTypeface = null;
    private static Typeface thaiTypeface = null;
    private static Typeface urduTypeface = null;
    private static Typeface punjabiTypeface = null;


    /**
     * Text gravity last chosen by setGravity; LEFT until that is called.
     */
    private static int gravity = Gravity.LEFT;

    /**
     * In mono-lingual builds init presets "ZH" and only replaces it when a learning-language code
     * is already stored.
     */
    private static String learningLanCode = null;

    private static String nativeLanCode = null;

    private static String nativeLanId = null;

    /**
     * Splits the trimmed input on whitespace, looks up each token in the map, drops tokens without
     * an entry and joins the found names with ", " inside brackets. Example: input " 3 7 9 " with
     * map {3=French, 9=German} gives "[French, German]", because 7 has no entry. Returns null for
     * null input or map, for input that is blank after trimming and when no token matches; any
     * exception is logged and also yields null.
     */
    public static String getLanguages(String input, Map<String, String> map) {
        String ret = null;
        if (input != null && map != null) {
            try {
                String s = input.trim();
                if (s.length() > 0) {
                    // The pattern matches single whitespace characters, so two spaces in a row
                    // yield an empty token, which is just looked up like any other id.
                    String[] ids = TextUtils.split(s, "\\s");
                    for (int i = 0; i < ids.length; i++) {
                        String name = map.get(ids[i]);
                        if (name != null) {
                            if (ret == null) {
                                ret = name;
                            } else {
                                ret += (", " + name);
                            }
                        }
                    }
                    // Brackets are added only when at least one name was found, so the caller can
                    // test for null instead of "[]".
                    if (ret != null) {
                        ret = "[" + ret + "]";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Must be called before any preference access in this class. Order matters: the mono-lingual
     * preset comes first so a stored code can override it, and the preference store is fetched
     * before the listener and getValue calls that read it. Every call refreshes density, padding
     * and deletes internal files, while listener registration and language restoration happen only
     * on the first call; any failure is logged and leaves init partly done.
     */
    public static final void init(Context context) {
        try {
            if (Constants.IS_MONO_LINGUAL) {
                learningLanCode = "ZH";
            }

            Utils.sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);

            // text padding
            Utils.scale = context.getResources().getDisplayMetrics().density;
            // getDimension is multiplied by density and 0.5 is added before the int cast to round
            // to the nearest pixel: a dimension of 8.0 at density 2.0 gives 8 * 2 + 0.5 = 16.5,
            // which truncates to 16.
            Utils.padding = (int) (context.getResources().getDimension(R.dimen.list_content_padding) * scale + 0.5f);

            // This guard stops repeated init calls from registering the listener twice or
            // reloading the language codes over values set later through the setters.
            if (ospcl == null) {
                ospcl = new SharedPreferences.OnSharedPreferenceChangeListener() {

                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                        // Only the volume key is handled; the stored percentage becomes a
                        // fraction, e.g. 40 becomes 0.4, and is pushed straight to any player that
                        // is currently active.
                        if ("volumePreference".equals(key)) {
                            int value = prefs.getInt("volumePreference", 100);
                            volume = value / 100.0f;
                            setVolume();
                        }
                    }
                };
                sharedPreference.registerOnSharedPreferenceChangeListener(ospcl);
                // Multi-lingual builds always take the stored code, which may be null;
                // mono-lingual builds keep "ZH" unless a code has been stored.
                if (!Constants.IS_MONO_LINGUAL || Utils.getValue("LEARNING_LANGUAGE_CODE") != null) {
                    learningLanCode = Utils.getValue("LEARNING_LANGUAGE_CODE");
                }
                nativeLanCode = Utils.getValue("SELECTED_LANGUAGE_CODE");
                // Invoking the listener by hand loads the initial volume, since the store only
                // calls it on later changes; with no stored value the default 100 gives full
                // volume.
                ospcl.onSharedPreferenceChanged(sharedPreference, "volumePreference");
            }

            // delete all the files from internal storage
            String[] files = context.fileList();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    context.deleteFile(files[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getPadding() {
        return padding;
    }

    /**
     * Stops and releases the previous player, then creates, prepares and starts a new one at the
     * current volume. prepare is synchronous, so the caller blocks until the file is ready. On any
     * failure, including a null file, the completion listener is invoked with a null player so
     * callers waiting for completion still move on, and null is returned; listeners must therefore
     * accept a null argument.
     */
    public synchronized static MediaPlayer playFile(File file, Context context, MediaPlayer.OnCompletionListener ocl) {
        MediaPlayer mp = null;

        try {
            stopPlaying();

            mp = new MediaPlayer();

            if (ocl != null) {
                mp.setOnCompletionListener(ocl);
            }

            mp.setDataSource(file.getAbsolutePath());

            mp.prepare();
            mp.setVolume(volume, volume);
            mp.start();
            // Recorded only after start succeeds, so stopPlaying and setVolume never see a player
            // that failed to prepare.
            mediaPlayerRec = mp;
        } catch (Exception e) {
            if (ocl != null) {
                ocl.onCompletion(null);
            }
            e.printStackTrace();
            mp = null;
        }
        return mp;
    }

    /**
     * Applies the current volume field to the active player, if any; the preference listener calls
     * it after updating volume, so a change takes effect during playback.
     */
    public synchronized static void setVolume() {
        try {
            if (mediaPlayerRec != null) {
                try {
                    mediaPlayerRec.setVolume(volume, volume);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stop is wrapped on its own because it can throw in some player states; catching it there
     * still lets release run and the reference be cleared.
     */
    public synchronized static void stopPlaying() {
        try {
            if (mediaPlayerRec != null) {
                try {
                    mediaPlayerRec.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaPlayerRec.release();
                mediaPlayerRec = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports false when there is no active network or when it is not both connected and
     * available; otherwise true.
     */
    public static boolean isDeviceOnline(Context context) {
        boolean ret = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo i = cm.getActiveNetworkInfo();
        if (i == null || !i.isConnected() || !i.isAvailable()) {
            ret = false;
        }
        return ret;
    }

    /**
     * True for API level LOLLIPOP (21) and higher.
     */
    public static boolean isAbove4() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Looks only at the Wi-Fi network info, so a device online over mobile data returns false.
     */
    public static boolean isConnectedWifi(Context context) {
        boolean ret = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo i = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (i != null && i.isConnected()) {
            ret = true;
        }
        return ret;
    }

    /**
     * Reads from the store cached by init; the default is returned when the key is absent.
     */
    public static final int getValue(String name, int defaultValue) {
        return sharedPreference.getInt(name, defaultValue);
    }

    /**
     * The Boolean default is unboxed for getBoolean, so passing null throws NullPointerException.
     */
    public static final boolean getValue(String name, Boolean defaultValue) {
        return sharedPreference.getBoolean(name, defaultValue);
    }

    /**
     * Returns null when the key is absent, which callers such as init use to detect an unset
     * value.
     */
    public static final String getValue(String name) {
        return sharedPreference.getString(name, null);
    }

    /**
     * Every putValue overload writes with commit, which persists synchronously and returns whether
     * the write succeeded.
     */
    public static final boolean putValue(Context context, String name, Boolean value) {
        return sharedPreference.edit().putBoolean(name, value).commit();
    }

    public static final boolean putValue(String name, long value) {
        return sharedPreference.edit().putLong(name, value).commit();
    }

    public static final boolean putValue(String name, int value) {
        return sharedPreference.edit().putInt(name, value).commit();
    }

    public static final boolean putValue(String name, String value) {
        return sharedPreference.edit().putString(name, value).commit();
    }

    /**
     * Returns the text before the first '@', or the whole string when there is none: "a@b@c" gives
     * "a". Null input throws.
     */
    public static final String getTrancatedSting(String input) {
        String s = input;
        int index = input.indexOf("@");
        if (index >= 0) {
            s = input.substring(0, index);
        }
        return s;
    }

    /**
     * Splits at the first '@' only: "abc@de@f" gives ["abc", "de@f"]; without '@' the result is
     * [input, ""], so the array always has two elements.
     */
    public static final String[] getTrancatedStings(String input) {
        String[] ret = new String[] { input, "" };

        int index = input.indexOf("@");
        if (index >= 0) {
            ret[0] = input.substring(0, index);
            ret[1] = input.substring(index + 1);
        }
        return ret;
    }

    public static void setTypeface(Typeface tFace) {
        Utils.typeFace = tFace;
    }

    public static Typeface getTypeface() {
        return typeFace;
    }

    /**
     * Each font getter creates its typeface from the assets on first call and returns the cached
     * instance afterwards; createFromAsset throws if the asset cannot be loaded, and nothing is
     * cached in that case.
     */
    public static Typeface getArialFont(Context context) {
        if (Utils.arialTypeface == null) {
            Utils.arialTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        }

        return Utils.arialTypeface;
    }

    public static Typeface getBengaliFont(Context context) {
        if (Utils.bengaliTypeface == null) {
            Utils.bengaliTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SutonnyMJ.ttf");
        }
        return Utils.bengaliTypeface;
    }

    public static Typeface getHindiFont(Context context) {
        if (Utils.hindiTypeface == null) {
            Utils.hindiTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/droid_hindi.ttf");
        }
        return Utils.hindiTypeface;
    }

    /**
     * Uses the same asset as getHindiFont but has its own cache field, so the file is loaded into
     * two separate typeface instances when both are requested.
     */
    public static Typeface getMarathiFont(Context context) {
        if (Utils.marathiTypeface == null) {
            Utils.marathiTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/droid_hindi.ttf");
        }
        return Utils.marathiTypeface;
    }

    public static Typeface getTeluguFont(Context context) {
        if (Utils.teluguTypeface == null) {
            Utils.teluguTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Telugu.ttf");
        }
        return Utils.teluguTypeface;
    }

    public static Typeface getArabicFont(Context context) {
        if (Utils.arabicTypeface == null) {
            Utils.arabicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansArabic.ttf");
        }
        return Utils.arabicTypeface;
    }

    public static Typeface getPersianFont(Context context) {
        if (Utils.persianTypeface == null) {
            Utils.persianTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/nazaninb.ttf");
        }
        return Utils.persianTypeface;
    }

    public static Typeface getGeorgianFont(Context context) {
        if (Utils.georgianTypeface == null) {
            Utils.georgianTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/droid_sans_georgian.ttf");
        }
        return Utils.georgianTypeface;
    }

    public static Typeface getThaiFont2(Context context) {
        if (Utils.thaiTypeface == null) {
            Utils.thaiTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/droid_sans_thai.ttf");
        }
        return Utils.thaiTypeface;
    }

    public static Typeface getUrduFont(Context context) {
        if (Utils.urduTypeface == null) {
            Utils.urduTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/urdu.ttf");
        }
        return Utils.urduTypeface;
    }

    public static Typeface getPunjabiFont(Context context) {
        if (Utils.punjabiTypeface == null) {
            Utils.punjabiTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/punjabi.ttf");
        }
        return Utils.punjabiTypeface;
    }

    /**
     * Chooses a font by an exact, case-sensitive match on the code; null or unknown codes fall
     * back to the Arial font. The Arial font is loaded first on every call, even when another
     * branch replaces it, so it is cached after the first call whatever the code. "AR" and "HE"
     * share one font.
     */
    public static Typeface getTypeface(Context context, String nativeLanCode) {
        Typeface tf = getArialFont(context);

        if ("KA".equals(nativeLanCode)) {
            tf = getGeorgianFont(context);
        } else if ("HI".equals(nativeLanCode)) {
            tf = getHindiFont(context);
        } else if ("BN".equals(nativeLanCode)) {
            tf = getBengaliFont(context);
        } else if ("MR".equals(nativeLanCode)) {
            tf = getMarathiFont(context);
        } else if ("TE".equals(nativeLanCode)) {
            tf = getTeluguFont(context);
        } else if ("AR".equals(nativeLanCode) || "HE".equals(nativeLanCode)) {
            tf = getArabicFont(context);
        } else if ("FA".equals(nativeLanCode)) {
            tf = getPersianFont(context);
        } else if ("UR".equals(nativeLanCode)) {
            tf = getUrduFont(context);
        } else if ("TH".equals(nativeLanCode)) {
            tf = getThaiFont2(context);
        } else if ("PA".equals(nativeLanCode)) {
            tf = getPunjabiFont(context);
        }
        return tf;
    }

    /**
     * Updates the in-memory code and persists it; the persisted value is what init restores on the
     * next launch, so both setters require init to have run.
     */
    public static void setUserNativeLanguageCode(String code) {
        Utils.nativeLanCode = code;
        Utils.putValue("SELECTED_LANGUAGE_CODE", code);
    }

    public static String getUserNativeLanguageCode() {
        return Utils.nativeLanCode;
    }

    public static void setLearingLanguageCode(String code) {
        Utils.learningLanCode = code;
        Utils.putValue("LEARNING_LANGUAGE_CODE", code);
    }

    /**
     * The name is stored only in preferences, so getLearingLanguageName reads the store on each
     * call.
     */
    public static void setLearingLanguageName(String name) {
        Utils.putValue("LEARNING_LANGUAGE_NAME", name);
    }

    public static String getLearingLanguageCode() {
        return Utils.learningLanCode;
    }

    public static String getNativeLanId() {
        return Utils.nativeLanId;
    }

    public static String getLearingLanguageName() {
        return Utils.getValue("LEARNING_LANGUAGE_NAME");
    }

    /**
     * Sets RIGHT for "AR", "FA", "HE" and "UR" and LEFT for every other code, null included; the
     * result is kept for getGravity().
     */
    public static void setGravity(Context context, String languageCode) {
        Utils.gravity = Gravity.LEFT;
        if ("AR".equals(languageCode) || "FA".equals(languageCode) || "HE".equals(languageCode)
                || "UR".equals(languageCode)) {
            Utils.gravity = Gravity.RIGHT;
        }
    }

    public static int getGravity() {
        return Utils.gravity;
    }

    /**
     * Same rule as setGravity but returns the value without touching the shared gravity field.
     */
    public static int getGravity(Context context, String languageCode) {
        int ret = Gravity.LEFT;
        if ("AR".equals(languageCode) || "FA".equals(languageCode) || "HE".equals(languageCode)
                || "UR".equals(languageCode)) {
            ret = Gravity.RIGHT;
        }
        return ret;
    }

    /**
     * Throws if the asset cannot be opened; decodeStream returns null when the data is not a
     * decodable image.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) throws Exception {
        AssetManager assetManager = context.getAssets();
        InputStream istr = assetManager.open(strName);
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        return bitmap;
    }

    /**
     * Lowercases the code and adds the prefix, e.g. "FR" gives "language_fr"; a null code throws.
     */
    public static final String getProductId(String languageCode) {
        return PRODUCT_KEY_PREFIX + languageCode.toLowerCase();
    }

    /**
     * Drops the first nine characters, the prefix length, without checking that they are the
     * prefix, and uppercases the rest: "language_fr" gives "FR". Strings shorter than the prefix
     * or null input are caught and yield null.
     */
    public static final String getLanguageCode(String productId) {
        String ret = null;

        try {
            // removing the PRODUCT_KEY_PREFIX
            ret = productId.substring(PRODUCT_KEY_PREFIX.length()).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Recurses depth-first so a directory's children are removed before the directory itself,
     * since a non-empty directory cannot be deleted. listFiles returns null on an I/O error and
     * then only the delete of the directory is attempted; failed deletes are not reported.
     */
    public static final void deleteAll(File target) {
        try {
            if (target.exists()) {
                if (target.isDirectory()) {
                    File[] files = target.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            deleteAll(files[i]);
                        }
                    }
                }
                target.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the logical density factor, e.g. 1.5 or 2.0, of the activity's default display.
     */
    public static float getDPIFactor(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    /**
     * Returns the default display height in pixels, or 0 when any call fails; API level 11 and
     * above use getSize, older levels the deprecated getHeight.
     */
    @SuppressLint("NewApi")
    public static int getScreenHeight(Activity activity) {
        int measuredHeight = 0;
        try {
            Point size = new Point();
            WindowManager w = activity.getWindowManager();
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                w.getDefaultDisplay().getSize(size);
                measuredHeight = size.y;
            } else {
                @SuppressWarnings("deprecation")
                Display d = w.getDefaultDisplay();
                measuredHeight = d.getHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return measuredHeight;
    }

    /**
     * Width counterpart of getScreenHeight with the same fallbacks and the same 0 on failure.
     */
    @SuppressLint("NewApi")
    public static int getScreenWidth(Activity activity) {
        int measuredwidth = 0;
        try {
            Point size = new Point();
            WindowManager w = activity.getWindowManager();
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                w.getDefaultDisplay().getSize(size);
                measuredwidth = size.x;
            } else {
                @SuppressWarnings("deprecation")
                Display d = w.getDefaultDisplay();
                measuredwidth = d.getWidth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return measuredwidth;
    }

    /**
     * Duration is in milliseconds; a missing vibrator service or a refused permission is caught
     * and logged, so the call does nothing.
     */
    public static final void vibrate(Context content, long time) {
        try {
            Vibrator vibrator = (Vibrator) content.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects every maximal run of ASCII digits in order, keeping leading zeros: "Lesson 07 of
     * 30" gives ["07", "30"]. Null input yields an empty array, never null.
     */
    public static final String[] findNumbers(String input) {
        String[] ret = null;

        if (input != null) {
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(input);
            List<String> ls = new ArrayList<String>();
            while (m.find()) {
                ls.add(m.group(1));
            }
            ret = new String[ls.size()];
            ls.toArray(ret);
        } else {
            ret = new String[0];
        }
        return ret;
    }

    /**
     * Scales the whole source into a new ARGB_8888 bitmap of the requested size; the aspect ratio
     * is not kept, so differing proportions stretch the image. The caller owns both bitmaps.
     */
    public static final Bitmap getResizeImage(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap ret = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(ret);

        Rect r1 = new Rect(0, 0, newWidth, newHeight);
        Rect r2 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        comboImage.drawBitmap(bitmap, r2, r1, null);
        comboImage.save();
        return ret;
    }

    /**
     * Only applies padding, and only when enabled; before init the padding is 0, so the call
     * changes nothing visible.
     */
    public static void initListItemBackground(View listItem, int position, int totalList, boolean defaultPaddingEnabled) {
        if (defaultPaddingEnabled) {
            try {
                listItem.setPadding(padding, padding, padding, padding);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the selected background by position: index 0 gets the single shape when the list has
     * one item and the top shape otherwise; the last index gets bottom and the rest mid. For three
     * items: 0 top, 1 mid, 2 bottom. The index 0 check comes first so a one-item list never gets
     * the bottom shape.
     */
    public static void initListItemBackgroundSelected(View listItem, int position, int totalList, boolean defaultPaddingEnabled) {
        try {
            if (position == 0) {
                if (totalList == 1) {
                    listItem.setBackgroundResource(R.drawable.listitem_bg_single_selected);
                } else {
                    listItem.setBackgroundResource(R.drawable.listitem_bg_top_selected);
                }
            } else if (position == totalList - 1) {
                listItem.setBackgroundResource(R.drawable.listitem_bg_bottom_selected);
            } else {
                listItem.setBackgroundResource(R.drawable.listitem_bg_mid_selected);
            }

            if (defaultPaddingEnabled) {
                listItem.setPadding(padding, padding, padding, padding);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the UTF-8 bytes of s with this package's Base64 class; null input or any exception
     * gives null.
     */
    public static String getEncodedString(String s) {
        String ret = null;
        try {
            ret = Base64.encode(s.getBytes(ENCODING_TYPE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Inverse of getEncodedString: decodes s and reads the bytes as UTF-8; returns null when
     * decoding throws.
     */
    public static String getDecodedString(String s) {
        String ret = null;
        try {
            ret = new String(Base64.decode(s), ENCODING_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the ANDROID_ID value from secure settings.
     */
    public static final String getUniqueID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds a JSON object of Build fields under the keys os, brand, manufacturer, device, build
     * and model; a failed put is logged and the partial object is still returned.
     */
    public static final JSONObject getDeviceInfo() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("os", Build.VERSION.RELEASE);
            jo.put("brand", Build.BRAND);
            jo.put("manufacturer", Build.BOARD);
            jo.put("device", Build.DEVICE);
            jo.put("build", Build.DISPLAY);
            jo.put("model", Build.MODEL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jo;
    }

    /**
     * Reads the JSON status stored under the prefix plus code in the given preferences, whose keys
     * are lesson indexes as strings mapped to booleans. Missing, empty or unparsable data all give
     * an empty object, never null.
     */
    public static final JSONObject getDownloadedLessonsStatus(SharedPreferences sp, String code) {
        JSONObject jo = new JSONObject();
        try {
            String status = sp.getString(KEY_DOWNLOADED_FILES_PREFIX + code, null);
            if (status != null && status.length() > 0) {
                jo = new JSONObject(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Read-modify-write of the stored status: stored {"0":false,"1":true} with index 0 becomes
     * {"0":true,"1":true}. If the stored text does not parse, the exception skips the write and
     * the old value stays. Concurrent callers can overwrite each other's changes, since nothing
     * locks between read and commit.
     */
    public static final void markLessonInSDCard(SharedPreferences sp, String code, int index) {
        JSONObject jo = new JSONObject();
        try {
            String status = sp.getString(KEY_DOWNLOADED_FILES_PREFIX + code, null);
            if (status != null && status.length() > 0) {
                jo = new JSONObject(status);
            }
            jo.put(Integer.toString(index), true);
            sp.edit().putString(KEY_DOWNLOADED_FILES_PREFIX + code, jo.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same read-modify-write as markLessonInSDCard but sets the index to false.
     */
    public static final void markLessonNotInSDCard(SharedPreferences sp, String code, int index) {
        JSONObject jo = new JSONObject();
        try {
            String status = sp.getString(KEY_DOWNLOADED_FILES_PREFIX + code, null);
            if (status != null && status.length() > 0) {
                jo = new JSONObject(status);
            }
            jo.put(Integer.toString(index), false);
            sp.edit().putString(KEY_DOWNLOADED_FILES_PREFIX + code, jo.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole status with keys "0" to "9" set to false, so any other keys previously
     * stored, such as "12", are dropped.
     */
    public static final void markLessonsNotInSDCard(SharedPreferences sp, String code) {
        try {
            JSONObject jo = new JSONObject();
            for (int i = 0; i < 10; i++) {
                jo.put(Integer.toString(i), false);
            }

            sp.edit().putString(KEY_DOWNLOADED_FILES_PREFIX + code, jo.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists false under the vocabulary-audio key for this code with commit.
     */
    public static final void markVocabularyAudioNotInSDCard(SharedPreferences sp, String code) {
        try {
            JSONObject jo = new JSONObject();
            for (int i = 0; i < 10; i++) {
                jo.put(Integer.toString(i), false);
            }

            sp.edit().putBoolean("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2" + code, false).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // for mp3 files
    private static final Pattern AUDIO_LESSON_PATTERN = Pattern.compile("[A-Z]{2,2}\\-B[0-9]{4,4}\\.mp3");

    /**
     * Vocabulary mp3 names: two uppercase letters, then "vocab_" and four digits, or "vocab_x" and
     * two digits, e.g. "ABvocab_0012.mp3" or "ABvocab_x07.mp3".
     */
    private static final Pattern AUDIO_VOCABULARY_1_PATTERN = Pattern.compile("[A-Z]{2,2}vocab\\_[0-9]{4,4}\\.mp3");
    private static final Pattern AUDIO_VOCABULARY_2_PATTERN = Pattern.compile("[A-Z]{2,2}vocab\\_x[0-9]{2,2}\\.mp3");

    /**
     * Four uppercase letters and three digits after the fixed prefix, e.g. "LESSONS_ABCD001.mp3".
     */
    private static final Pattern AUDIO_BILINGUAL_PATTERN = Pattern.compile("LESSONS_[A-Z]{4,4}[0-9]{3,3}\\.mp3");

    /**
     * Two uppercase letters and two digits after the prefix, e.g. "alphabet_AB01.mp3".
     */
    private static final Pattern AUDIO_ALPHABET_PATTERN = Pattern.compile("alphabet_[A-Z]{2,2}[0-9]{2,2}\\.mp3");

    // for zip files
    private static final Pattern ZIP_LESSON_PATTERN = Pattern.compile("[A-Z]{2,2}[0-9]{2,2}\\.zip");

    /**
     * Two uppercase letters followed by "mp3.zip", e.g. "ABmp3.zip".
     */
    private static final Pattern ZIP_VOCABULARY_PATTERN = Pattern.compile("[A-Z]{2,2}mp3\\.zip");

    /**
     * Four uppercase letters, a hyphen and three digits or "all", e.g. "ABCD-001.zip" or
     * "ABCD-all.zip".
     */
    private static final Pattern ZIP_BILINGUAL_1_PATTERN = Pattern.compile("[A-Z]{4,4}\\-[0-9]{3,3}\\.zip");
    private static final Pattern ZIP_BILINGUAL_2_PATTERN = Pattern.compile("[A-Z]{4,4}\\-all\\.zip");

    /**
     * Every checker below uses matches, so the whole string must fit: pass a bare file name, since
     * a path with directories never matches, and letter case must agree.
     */
    public static boolean isAudioLessonFile(String fileName) {
        return (AUDIO_LESSON_PATTERN.matcher(fileName).matches());
    }

    public static boolean isAudioVocabularyFile(String fileName) {
        return (AUDIO_VOCABULARY_1_PATTERN.matcher(fileName).matches() || AUDIO_VOCABULARY_2_PATTERN.matcher(fileName).matches());
    }

    public static boolean isAudioBilingualFile(String fileName) {
        return (AUDIO_BILINGUAL_PATTERN.matcher(fileName).matches());
    }

    public static boolean isAudioAlphabetFile(String fileName) {
        return (AUDIO_ALPHABET_PATTERN.matcher(fileName).matches());
    }

    /**
     * Accepts any of the four zip name shapes for any language code.
     */
    public static boolean isLanguageDependingZipFile(String fileName) {
        return (ZIP_LESSON_PATTERN.matcher(fileName).matches() || ZIP_VOCABULARY_PATTERN.matcher(fileName).matches()
                || ZIP_BILINGUAL_1_PATTERN.matcher(fileName).matches() || ZIP_BILINGUAL_2_PATTERN.matcher(fileName).matches());
    }

    /**
     * Compiles the four code-specific patterns on every call. With code "FR" it accepts
     * "FR03.zip", "FRmp3.zip", "ABFR-012.zip" and "ABFR-all.zip"; the code is inserted into the
     * regex unescaped, so it should contain only letters.
     */
    public static boolean isLanguageDependingZipFile(String fileName, String code) {
        return (getLessonZipPattern(code).matcher(fileName).matches() || getVocabularyZipPattern(code).matcher(fileName).matches()
                || getBilingual1ZipPattern(code).matcher(fileName).matches() || getBilingual2ZipPattern(code).matcher(fileName).matches());
    }

    public static final Pattern getLessonZipPattern(String code) {
        return Pattern.compile(String.format(Locale.ENGLISH, "%s[0-9]{2,2}\\.zip", code));
    }

    public static final Pattern getVocabularyZipPattern(String code) {
        return Pattern.compile(String.format(Locale.ENGLISH, "%smp3\\.zip", code));
    }

    /**
     * Here the code is the second pair of the four letters, after any two uppercase letters.
     */
    public static final Pattern getBilingual1ZipPattern(String code) {
        return Pattern.compile(String.format(Locale.ENGLISH, "[A-Z]{2,2}%s\\-[0-9]{3,3}\\.zip", code));
    }

    public static final Pattern getBilingual2ZipPattern(String code) {
        return Pattern.compile(String.format(Locale.ENGLISH, "[A-Z]{2,2}%s\\-all\\.zip", code));
    }

    public static boolean isMatchingFile(Pattern filePattern, String fileName) {
        return filePattern.matcher(fileName).matches();
    }

    /**
     * Copies the asset in 2 KB chunks into memory; despite the throws clause, failures are caught
     * and return null.
     */
    public static byte[] getAssetsFileData(Context context, String fileName) throws Exception {
        byte[] ret = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            byte[] data = new byte[2048];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int read = -1;
            while ((read = is.read(data)) != -1) {
                baos.write(data, 0, read);
            }
            is.close();
            ret = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Clears the layout's children but keeps the layout itself; null is ignored.
     */
    public static void hideAd(LinearLayout l) {
        if (l != null) {
            try {
                l.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders the stack trace into a string using the platform default charset; returns null if
     * that fails.
     */
    public static final String getException(Exception ex) {
        String s = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintWriter pr = new PrintWriter(baos);
            ex.printStackTrace(pr);
            // Closing the writer flushes its buffer into the byte stream; without it toByteArray
            // could return an incomplete trace.
            pr.close();
            byte[] ret = baos.toByteArray();
            baos.close();
            s = new String(ret);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Broadcasts a launcher install-shortcut intent for entryClass, named and iconed from app
     * resources. The flag is written before the broadcast, so a failed broadcast is not retried on
     * later calls.
     */
    public static void createShortCut(Context context, Class entryClass) {
        try {
            // the shortcut is created only once
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            boolean isExists = sp.getBoolean("INSTALLED", false);
            if (!isExists) {
                sp.edit().putBoolean("INSTALLED", true).commit();
                Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                shortcutintent.putExtra("duplicate", false); // should not duplicate
                shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
                Parcelable icon = Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.drawable.icon);
                shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
                shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), entryClass));
                context.sendBroadcast(shortcutintent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses an empty Criteria with enabledOnly false, so the chosen provider may be disabled and
     * its last fix may be stale. Returns null when there is no fix or when any call throws, such
     * as a denied location permission.
     */
    public static LatLng getLastKnownLatLng(Context context) {
        LatLng latLng = null;
        try {
            // get last known location
            Criteria criteria = new Criteria();
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
            if (location != null) {
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return latLng;
    }

    /**
     * Closing the GZIP stream before toByteArray is required because close writes the remaining
     * deflated data and the trailer.
     */
    public static byte[] compress(byte[] data) throws IOException {
        byte[] ret = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(data);
        gos.close();
        ret = os.toByteArray();
        os.close();
        return ret;
    }

    /**
     * Uses a 32-byte buffer both inside the GZIP stream and for the copy loop. Throws IOException
     * when the data is not GZIP or is truncated.
     */
    public static byte[] decompress(byte[] compressed) throws IOException {
        byte[] ret = null;
        ByteArrayInputStream is = new ByteArrayInputStream(compressed);
        GZIPInputStream gis = new GZIPInputStream(is, 32);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] data = new byte[32];
        int bytesRead = 0;
        while ((bytesRead = gis.read(data)) != -1) {
            baos.write(data, 0, bytesRead);
        }
        gis.close();
        is.close();
        ret = baos.toByteArray();
        baos.close();
        return ret;
    }

    /**
     * Fills a list with every value from min to max, shuffles it, keeps the first n and sorts
     * them, so memory grows with the range size. With min 0, max 9 and n 3 a result could be [2,
     * 5, 8]. Returns null when the range holds fewer than n values; a negative n passes the check
     * and makes the array allocation throw.
     */
    public static int[] uniqueNumberGeneratorSorted(int min, int max, int noOfElements) {
        int[] res = null;
        if ((max - min + 1) >= noOfElements) {
            res = new int[noOfElements];
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (int i = min; i <= max; i++) {
                list.add(new Integer(i));
            }
            Collections.shuffle(list);

            ArrayList<Integer> newList = new ArrayList<Integer>();
            for (int i = 0; i < noOfElements; i++) {
                newList.add(list.get(i));
            }
            Collections.sort(newList);
            for (int i = 0; i < noOfElements; i++) {
                res[i] = newList.get(i).intValue();
            }
        }
        return res;
    }

    /**
     * Same selection as the sorted variant but keeps the shuffled order; null when the range is
     * too small.
     */
    public static int[] uniqueNumberGenerator(int min, int max, int noOfElements) {
        int[] res = null;
        if ((max - min + 1) >= noOfElements) {
            res = new int[noOfElements];
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (int i = min; i <= max; i++) {
                list.add(new Integer(i));
            }
            Collections.shuffle(list);
            for (int i = 0; i < noOfElements; i++) {
                res[i] = list.get(i).intValue();
            }
        }
        return res;
    }

    /**
     * Picks random letter positions to blank out. It counts letters, caps min at letters / 4 and
     * max at letters / 2, picks a count, chooses that many sorted letter ordinals, then walks the
     * string turning each ordinal into its character index. For "Hello world" (10 letters) with
     * min 2 and max 8: min 2, max 5; ordinals [1, 4] map to indexes 1 and 4. Returns null when
     * input is null.
     */
    public static int[] getWrittenTestPostions(String input, int min, int max) {
        int[] ret = null;
        try {
            int len = input.length();
            int noOfCharacters = 0;
            for (int i = 0; i < len; i++) {
                if (Character.isLetter(input.charAt(i))) {
                    noOfCharacters++;
                }
            }

            min = Math.min(min, (noOfCharacters / 4));
            max = Math.min(max, (noOfCharacters / 2));
            // The cast truncates, so the count lies in [min, max) and max itself is reached only
            // when min equals max: with min 2 and max 5 it is 2, 3 or 4.
            int noOfElements = min + (int) (Math.random() * (max - min));

            // selecting randomly letter positions of the input string
            int[] alphabetPositions = uniqueNumberGeneratorSorted(0, noOfCharacters - 1, noOfElements);

            ret = new int[alphabetPositions.length];

            int count = 0;
            int lastAlphabetIndex = 0;
            for (int i = 0; i < len; i++) {
                if (Character.isLetter(input.charAt(i))) {
                    // Stops once every chosen ordinal has been mapped, so the rest of the string
                    // is not scanned.
                    if (lastAlphabetIndex >= alphabetPositions.length) {
                        break;
                    }
                    if (alphabetPositions[lastAlphabetIndex] == count) {
                        ret[lastAlphabetIndex] = i;
                        lastAlphabetIndex++;
                    }
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Local part of 1 to 256 letters, digits or + . _ % -, then '@', a domain label starting with
     * a letter or digit, and at least one dot-separated label; a domain with no dot fails.
     */
    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    /**
     * Whole-string match; a null argument throws.
     */
    public static boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * Adding 0x100 to each byte makes toHexString return three digits, and substring(1, 3) keeps
     * the last two, which pads to two digits: 0x0A becomes "10a" and then "0a". The result is 32
     * lowercase hex characters, or null if MD5 is unavailable.
     */
    public static String getMD5(String textToHash) {
        String ret = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(textToHash.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) + 0x100).substring(1, 3));
            }
            ret = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits, prefixing '0' to
     * single-digit values, for 64 characters; any failure returns null.
     */
    public static String getSHA256(String text) {
        String ret = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                String hex = Integer.toHexString(0xff & hash[i]);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            ret = hexString.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }
}
