/*
 * Holds the app's fixed settings in static fields: asset folder names and file prefixes, build and
 * feature switches, string keys for stored values and extras, timing and count values, remote
 * address templates, per-language feature lists and Base64 licensing keys. Most fields are
 * compile-time constants, so they are inlined into the classes that read them, and those classes
 * must be recompiled when a value changes. A few fields are computed once, when the class
 * initializes: IS_MONO_LINGUAL from a string comparison and SZ_DEVICE_ID from android.os.Build
 * fields. Two static helpers do work at run time. One fills the private vocabulary-image template
 * with a density name taken from the activity. The other picks a licensing key by matching the
 * package name.
 */
package com.miletor.utils;

import android.app.Activity;
import android.os.Build;

import com.miletor.zh.FiftyLanguagesActivity;

import java.util.Locale;

/**
 * Every member is static, so callers read values as Constants.NAME and never need an instance.
 */
public class Constants {
	/**
	 * A plain literal, not derived from the length of any language array below, so it has to be
	 * kept in step with them by hand.
	 */
	public static final int NUMBER_OF_LANGUAGE = 57;
	/**
	 * These asset folder names end with a slash so a file name can be appended directly: "html/"
	 * plus "a.htm" gives "html/a.htm". ANTHEM_FOLDER and VOCAB_IMAGE_FOLDER further down have no
	 * trailing slash, so code that joins those must add its own separator.
	 */
	public static final String HTML_FILE_FOLDER_NAME = "html/";

	public final static String DATABSE_FILE_FOLDER_NAME = "db/";
	public static final String FONTS_FILE_FOLDER_NAME = "fonts/";
	public static final String LESSON_IMG_FOLDER_NAME = "lesson/";
	public final static String PRONUNCIATAION_FILE_FOLDER_NAME = "pronunciataion/";
	/**
	 * The two prefixes differ in case, lower-case "vocab_" against upper-case "LESSONS_", so each
	 * must be used exactly as written when building or matching names.
	 */
	public final static String VOCAB_FILE_PREFIX = "vocab_";
	public final static String LESSON_FILE_PREFIX = "LESSONS_";
	/**
	 * An interval of 3 paired with ascending lists of counter values; final fixes only the array
	 * references, so the elements of the public arrays on the next lines can still be reassigned
	 * by any caller.
	 */
	public static final int PURCHASE_POPUP_INTERVAL = 3;
	public static final int[] SHARING_POPUP_INDEXES = new int[] { 9, 18, 27 };
	public static final int[] RATING_PROMPT_INDEXES = new int[] { 5, 12 };

	/**
	 * BULD_TYPE selects one of the three TYPE_*_BULD values. Because it is a compile-time
	 * constant, comparisons against it in other classes are resolved when those classes are
	 * compiled, so switching store targets means editing this line and rebuilding.
	 */
	public static final int TYPE_PLAY_STORE_BULD = 0;
	public static final int TYPE_AMAZON_BULD = 1;
	public static final int TYPE_ANDROID_PIT_BULD = 2;
	public static final int BULD_TYPE = TYPE_PLAY_STORE_BULD;
	/**
	 * Build-wide switches; as constants, an if on one of them in a caller can be reduced at
	 * compile time, leaving the disabled branch with no run-time effect.
	 */
	public static final boolean IS_PAID_APP = false;
	public static final boolean IS_LICENSING_ENABLED = false;
	public static final boolean IS_LOCATION_AVAILABLE = true;
	public static final int AD_FREE_START_COUNT = 4;

	/**
	 * Codes are upper-case two-letter strings, the same form used in the language arrays below,
	 * and String comparisons on them are case-sensitive.
	 */
	public static final String LEARNING_LANGUAGE_CODE = "ZH";
	public static final String LANGUAGE_CODE_FOR_ALL_LANGUAGES = "ALL";
	/**
	 * Not a compile-time constant because it calls equals, so it is evaluated at class
	 * initialization instead of being inlined. With "ZH" against "ALL" it is true; setting
	 * LEARNING_LANGUAGE_CODE to "ALL" makes it false.
	 */
	public static final boolean IS_MONO_LINGUAL = !LANGUAGE_CODE_FOR_ALL_LANGUAGES.equals(LEARNING_LANGUAGE_CODE);
	public static final String THIRD_PARTY_TEXT = "";
	public static final String THIRD_PARTY_URL = "";
	/**
	 * Set on its own, not derived from whether THIRD_PARTY_URL is empty, so text, URL and flag
	 * have to be changed together.
	 */
	public static final boolean IS_3RD_PARTY_URL_AVAILABLE = false;
	public static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";

	public static final String FACEBOOK_PERMISSION = "publish_stream";
	public static final int INTERSTIAL_AD_DELAY = 100000;
	/**
	 * Each DEFAULT_FONT_FACTOR_* value pairs with the KEY_FONT_FACTOR_* string of the same suffix;
	 * 1.0f is the neutral multiplier, leaving a base size unchanged.
	 */
	public static final float DEFAULT_FONT_FACTOR_NATIVE_LANGUAGE = 1.0f;
	public static final float DEFAULT_FONT_FACTOR_LEARNING_LANGUAGE = 1.0f;
	public static final float DEFAULT_FONT_FACTOR_OTHETRS = 1.0f;
	public static final String KEY_FONT_FACTOR_NATIVE_LANGUAGE = "KEY_FONT_FACTOR_NATIVE_LANGUAGE";
	public static final String KEY_FONT_FACTOR_LEARNING_LANGUAGE = "KEY_FONT_FACTOR_LEARNING_LANGUAGE";
	public static final String KEY_FONT_FACTOR_OTHETRS = "KEY_FONT_FACTOR_OTHETRS";
	public static final String BUY_BOOK_URL = "http://publisher.example/book2/buybook.htm";
	public static final String DISCLAIMER_URL = "http://www.disclaimer.de/disclaimer.htm";
	public static final String MEMOGAME_URL = "http://learn.example/games/";
	public static final String TESTS_URL = "http://learn.example/tests/";
	public static final String GOOGLE_TRANSLATE_URL = "http://translate.google.com/";
	public static final String CORSSWORD_PUZZLES_URL = "http://www.publisher.example/tests/index2.htm";
	public static final String RADIO_STATIONS_URL = "http://www.lingua.example/radiostations";
	/**
	 * Format template: %s takes a language code and %03d a number zero-padded to three digits, so
	 * "ZH" with 7 gives ".../did_you_know/ZH007.HTM", and 123 gives "ZH123.HTM".
	 */
	public static final String DID_YOU_KNOW_URL = "http://content.example/50languages/did_you_know/%s%03d.HTM";
	/**
	 * The code is placed directly before "mp3.zip" with no separator, so "ZH" yields "ZHmp3.zip".
	 */
	public static final String VOCABULARY_AUDIO_URL = "http://content.example/50languages/vocabulary/%smp3.zip";
	/**
	 * Private, so it is reachable only through getVocabImgUrl, which fills %s with a density name.
	 */
	private static final String VOCAB_IMG_URL = "http://media.example/voc_images/images_%s.zip";
	public static final String MSG = "check this out http://share.example";
	/**
	 * An array even though it holds one address, so it can be passed wherever a list of recipients
	 * is expected.
	 */
	public static final String[] RECIPIENTS = { "apps@publisher.example" };
	/**
	 * Callers look values up by the quoted string, not by the constant name, and the two often
	 * differ: KEY_USERS_SELECTED_LANGUAGE_CODE maps to "SELECTED_LANGUAGE_CODE". Renaming a
	 * constant is harmless, but editing a string leaves anything saved under the old string
	 * unreachable.
	 */
	public static final String KEY_CONTINENT_NAME = "CONTINENT_NAME";
	public static final String KEY_CONTINENT_INDEX = "CONTINENT_INDEX";
	public static final String KEY_LAN_QUIZ_MENU1_SELECTED_INDEX = "LAN_QUIZ_MENU1_SELECTED_INDEX";
	public static final String KEY_LAN_QUIZ_MENU2_SELECTED_INDEX = "LAN_QUIZ_MENU2_SELECTED_INDEX";

	public static final String KEY_USERS_SELECTED_LANGUAGE_CODE = "SELECTED_LANGUAGE_CODE";
	public static final String KEY_USERS_SELECTED_LANGUAGE_ID = "SELECTED_LANGUAGE_ID";

	public static final String KEY_LEARNING_LANGUAGE_CODE = "LEARNING_LANGUAGE_CODE";
	public static final String KEY_LEARNING_LANGUAGE_NAME = "LEARNING_LANGUAGE_NAME";

	public static final String KEY_TYPE_WEBVIEW = "WEB_VIEW_TYPE";
	public static final String KEY_GRAMMAR_TITLE = "GRAMMAR_TITLE";
	public static final String KEY_GRAMMAR_URL = "GRAMMAR_URL";
	public static final String KEY_TOPICS_NAME = "KEY_TOPICS_NAME";
	public static final String KEY_TOPICS_ID = "KEY_TOPICS_ID";
	public static final String KEY_LESSON_PREFIX = "KEY_LESSON_PREFIX";
	public static final String KEY_LESSON_OPTION_INDEX = "KEY_LESSON_OPTION_INDEX";
	public static final String KEY_SOUND_FILE_INDEX = "KEY_SOUND_FILE_INDEX";
	public static final String KEY_IS_PAID = "IS_PAID";
	public static final String KEY_APP_START_COUNTER = "KEY_APP_START_COUNTER";
	public static final String KEY_PREVIOUS_CODE_VERSION = "KEY_PREVIOUS_CODE_VERSION";
	public static final String KEY_RATING_ENABLED = "KEY_RATING_ENABLED";
	public static final String KEY_NUMBER_OF_FILES_DOWNLOADED = "FILES_DOWNLOADED";
	public static final String KEY_SHOULD_DOWNLOAD_FILES = "SHOULD_DOWNLOAD_FILES";
	public static final String KEY_SHOULD_DOWNLOAD_ANTHEM_FILES = "SHOULD_DOWNLOAD_ANTHEM_FILES";
	/**
	 * The quoted strings end in "_2" while the constant names do not; lookups go by the string, so
	 * values stored under the names without the suffix are not read through these keys.
	 */
	public static final String KEY_VOCAB_FILES_DOWNLOAD = "KEY_VOCAB_FILES_DOWNLOAD_2";
	public static final String KEY_VOCAB_AUDIO_FILES_DOWNLOAD = "KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2";
	/**
	 * The two CHANGED_TIME keys are separate, so score data and study-plan data are tracked
	 * independently.
	 */
	public static final String KEY_SCORE_DATA_CHANGED_TIME = "SCORE_DATA_CHANGED_TIME";
	public static final String KEY_STUDY_PLAN_DATA_CHANGED_TIME = "STUDY_PLAN_DATA_CHANGED_TIME";
	public static final String KEY_LEARN_ABOUT_WORLD_SHOW_COUNTER = "LEARN_ABOUT_WORLD_SHOW_COUNTER";
	public static final String BACKUP_FILE_NAME = "backup.txt";
	/**
	 * Fixed sizes for exercises: five word-ordering lessons, three pair circles, ten words per
	 * exercise.
	 */
	public static final int NUMBER_OF_LESSONS_IN_WORD_ORDERING = 5;
	public static final int NUMBER_OF_PAIR_CIRCLE = 3;
	public static final int NUMBER_OF_WORDS_IN_EXERCISE = 10;
	/**
	 * The two EXERCISE_* durations are int while the durations after them are long; an int widens
	 * to long without a cast, so both kinds can go to the same long-typed call.
	 */
	public static final int EXERCISE_CORRECT_SLEEP_TIME = 3000;
	public static final int EXERCISE_INCORRECT_SLEEP_TIME = 100;
	/**
	 * Zero, so any wait driven by this value is empty.
	 */
	public static final long FILL_IN_THE_BLANK_SLEEP_TIME = 0L;
	/**
	 * For the language quiz a correct answer waits longer than a wrong one (3000 against 1000),
	 * while the MCQ pair below is the other way round (2000 against 4000).
	 */
	public static final long LANGUAGE_QUIZ_CORRECT_SLEEP_TIME = 3000L;
	public static final long LANGUAGE_QUIZ_WRONG_SLEEP_TIME = 1000L;
	public static final long LEARN_ABOUT_THE_WORLD_INSTRUCTION_TIME = 2000L;
	public static final long MCQ_INTERVAL_CORRECT = 2000L;
	public static final long MCQ_INTERVAL_INCORRECT = 4000L;
	public static final long VIBRATION_DURATION = 100L;
	public static final long WORD_LIST_PAUSE_DURATION = 800L;
	public static final String KEY_LANG_INFO = "KEY_LANG_INFO";
	public static final String KEY_IS_ACTIVATED = "KEY_IS_ACTIVATED ";
	/**
	 * Default for the value stored under KEY_SEARCHING_RADIOUS on the next line, used while
	 * nothing has been saved there.
	 */
	public static final int DEFAULT_SEARCHING_RADIOUS = 5000;
	public static final String KEY_SEARCHING_RADIOUS = "KEY_SEARCHING_RADIOUS";
	public static final String KEY_SELECTED_TYPES = "KEY_SELECTED_TYPES";
	/**
	 * One string rather than an array: a bracketed, comma-separated list of thirty single-quoted
	 * type names, so any code reading it has to parse the text. It is the default for the value
	 * stored under KEY_SELECTED_TYPES.
	 */
	public static final String DEFAULT_SELECTED_TYPES = "['airport','amusement_park','art_gallery','atm','bar','bus_station','cafe','campground','church','department_store','gas_station','hindu_temple','hospital','lodging','mosque','meal_delivery','meal_takeaway','movie_theater','museum','park','parking','place_of_worship','police','post_office','restaurant','shopping_mall','subway_station','synagogue','train_station','zoo']";
	/**
	 * KEY_HAS_LOCATION marks whether a position was stored; the position itself is kept as
	 * separate latitude and longitude keys, and the _2 pair holds a second position under its own
	 * keys.
	 */
	public static final String KEY_HAS_LOCATION = "KEY_HAS_LOCATION";
	public static final String KEY_LATITUDE = "KEY_LATITUDE";
	public static final String KEY_LONGITUDE = "KEY_LONGITUDE";
	public static final String KEY_LATITUDE_2 = "KEY_LATITUDE_2";
	public static final String KEY_LONGITUDE_2 = "KEY_LONGITUDE_2";
	public static final String ANTHEM_FOLDER = "ANTHEM";
	public static final String VOCAB_IMAGE_FOLDER = "VOCAB";
	public static final String KEY_FACEBOOK_SHARING_ENABLED = "KEY_FACEBOOK_SHARING_ENABLED";
	public static final String KEY_TWITTER_SHARING_ENABLED = "KEY_TWITTER_SHARING_ENABLED";
	public static final String KEY_RESET_LANGUAGES_CODE = "RESET_LANGUAGE_CODE";
	/**
	 * Ends with a slash so a file name can be appended directly to form a full address.
	 */
	public static final String ANTHEM_DIR_URL = "http://media.example/anthems/";
	public static final String BANNER_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
	public static final String INTERSTITIAL_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	public static final String KEY_USER_NAME = "KEY_USER_NAME";
	// "35" followed by one digit per Build field (its length modulo 10)
	public static final String SZ_DEVICE_ID = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
			+ (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
			+ (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

	/**
	 * Key for the FIND_MISSING_* choice below.
	 */
	public static final String KEY_FIND_MISSING_LANGUAGES = "KEY_FIND_MISSING_LANGUAGES";
	public static final String KEY_WORD_TYPE = "KEY_WORD_TYPE";

	/**
	 * Three values 0, 1 and 2; the default is FIND_MISSING_BOTH, which is 2.
	 */
	public static final int FIND_MISSING_I_LEARN = 0;
	public static final int FIND_MISSING_I_SPEAK = 1;
	public static final int FIND_MISSING_BOTH = 2;
	public static final int FIND_MISSING_DEFAULT = FIND_MISSING_BOTH;
	public static final String KEY_BOTTOM_TEXT = "BOTTOM_TEXT";

	public static final String KEY_TOP_TEXT = "TOP_TEXT";
	public static final String KEY_PASSWORD = "KEY_PASSWORD";
	public static final String KEY_EMAIL = "KEY_EMAIL";

	/**
	 * Language lists hold upper-case two-letter codes, the same form as LEARNING_LANGUAGE_CODE.
	 * "AD" appears in VOCABULARY_BLOCKED and CIRULLIC but not in VOCABULARY_AUDIOS, so lists may
	 * overlap or disagree and each must be edited on its own.
	 */
	public static final String[] VOCABULARY_BLOCKED = { "AD", "TI" };
	public static final String[] CROSSWORD_PUZZLE_SUPPORTED = { "DE", "EN", "FR", "ES", "IT" };
	public static final String[] CIRULLIC = { "AD", "BE", "BG", "MK", "RU", "SR", "UK" };
	/**
	 * With LEARNING_LANGUAGE_CODE "ZH", the last entry of this list, the OPPOSITES list and the
	 * DID_YOU_KONOW list all include the current learning language.
	 */
	public static final String[] VOCABULARY_AUDIOS = { "AF", "AR", "BE", "BG", "BN", "BS", "CA", "CS", "DA", "DE", "EL",
			"EM", "EN", "EO", "ES", "ET", "FA", "FI", "FR", "HE", "HR", "HU", "HY", "ID", "IT", "JA", "KN", "KO", "LT",
			"MR", "NL", "NO", "PA", "PL", "PT", "PX", "RO", "RU", "SK", "SQ", "SR", "SV", "TA", "TH", "TR", "UK", "UR",
			"VI", "ZH" };
	public static final String[] DID_YOU_KONOW_LANGUAGES = { "AR", "BE", "BG", "BN", "BS", "CA", "CS", "DE", "EL", "EM",
			"EN", "EO", "ES", "ET", "FA", "FI", "FR", "HE", "HR", "HU", "ID", "IT", "JA", "KA", "KN", "KO", "LT", "LV",
			"MR", "NL", "PA", "PL", "PT", "PX", "RO", "RU", "SK", "SR", "SV", "UK", "VI", "ZH" };
	public static final String[] OPPOSITES_LANGUAGES = { "AR", "BE", "BG", "CA", "CS", "DA", "DE", "EL", "EM", "EN",
			"ES", "ET", "FA", "FI", "FR", "HE", "HI", "HR", "HU", "ID", "IT", "JA", "KO", "LT", "LV", "MK", "NL", "NO",
			"PL", "PT", "PX", "RO", "RU", "SK", "SL", "SV", "TH", "TR", "UK", "VI", "ZH" };

	/**
	 * Base64 licensing keys handed out by getBase64EncodedPublicKey. This default is returned when
	 * the package name matches no rule or the lookup throws; each of the other key constants is
	 * reached by exactly one branch in that method.
	 */
	public static final String base64EncodedPublicKeyDefault = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAogDLVFzwIXGcavm3KfiN7hgTf+pAeki/wFtyf4NFtvGeVl+Uq2Bi1QnwHqZ+KhWLKsYp8sieCCgN1l2QZUUIeJh0kqA+RO2t2PVHWRTrJtmHG0BcfF/G++a5MET1Nf9kt0w0/jkvPGrP5w1Ahg3O6uHc4UxioDfc64r+4CFDHfTm8M98g6kwmWlmbEcnDA6q4bueaql+T0Cgk5Bms1RjGSXNKnZXE7ip0fmulQMAEWVn70rAfbs5LDtayf4ZTR2wq10KepMwNYCS1OaFRccPa8GNsMheak7Wv2QKV/d8k9yZuAqmGznXnqOvPvAfoT9CYRK3y3GOHe8VWoa7CF4YhwIDAQAB";
	public static final String base64EncodedPublicKeyDIAKONIEDE = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhG8VpJGzP3D+PMelhm4ihNZfiD1PGjeWzJWgleU+FJ5f5Sl27La864WnCJJOYo+SiGfv9pL+4rcCBvHH6Hy6ObzCnqzWh+w9z873KnBuy2uUSBC6bLKVke4XSc50ZS3fgNaQedKXEVcilysvhe6LYfCeVfxRho0oeX3/jkEi75B3PciCBTSvU289R4oFnBQ4azZXUr6T7MDdKrJLJjXLgoEVmCzjj6Llx+tayZkWTsiGvWjAgoVagVtqli32L61/n0DzCIkFI828hQTyuDQkaNxv638c5FnY2FQL9hyvdC/1PZQ/2s4Hfe72CWy5yStSur+ZU1/hO86dI5eW5pRaPQIDAQAB";
	public static final String base64EncodedPublicKeyAD = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjLn2i4DvKTO4zb7+Tb/HiZuuuxKQ9PdTVu+qUiWR4H0QfVsx2dVtBXVxBxYjwlvjYJoVzigsA7nu2XkCOsh0l/wFBV2qjplroSpCM+l2Y9X9C5g5JgfzQacUFXPBN2q8hGdP9WsDBHy+4BcluwC4ZKZNxQdp8f1kncixcwGHbOiY8iKSGTWn+RK243Y4EuBzwHcPSVATjd1kXFSs+2FrWgRtxYrPGg0+0RBkBZAiY0EuuoS/Jw1sf+6dd3UHn7TBKU9Lm+jMkrLbqTFBJaZDxwUsuUQC6V/cqS+VI51WWG/UN5VZg5QOj6uSftK1X/c/bD9qB+wo/9RubXnSd1X5XwIDAQAB";
	public static final String base64EncodedPublicKeyAF = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsYtYWkZdxdrVUDk6fdT0N49MwYZ6dRWoCJtbszWmqIGXn+Q6nVP9GM3CXyg5x0ibSjUakhuNQAk3kRQIkJzut7RWQoIK2wxT9Mmd4C0zCQhes7smp9u203wF/bcQZWVa7UieQS83q8yXg6e6ncdx+B/pDat/1OmTBGKzn1iemBZDrnh+/M4doO8VfX6cei+1IBGgEbBCJX/4Rj1LYS1HAKai0d/n+fe+rKjOBFpy7YVmYjGjXKO0UH7ihzm0rrP9etlrrfeXeMVvl07th28vRBqLVC2ChacM8CH4Ag7rIvWliZ9eb00CwtQW/mnkTJr0/kxXunYKaeFPp6HBW5RDTwIDAQAB";
	public static final String base64EncodedPublicKeyBE = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmTgNSwfpX+2XNo4UnMDuS3Gw4ExZc2nBY2bWCSoxeWWg/cygi3LqPrCgakdof/OHhyxPSLvfixJsVeJorU2UyZWjGG8nh8XxlMZrun4vilcsakEnsEsTrR32A23b904lQG0HyG8i1ZHOsFh8qlnXpz7MShkVuz2OZBoWakPwdlYAmvZhPgI2mAyHBwYRAWz54T/FwtoXshpvZmPM6FeQ5P+EWQg7Qm2kjE5VvmeROCpD1gFah0DrAw2YvqLAAqAcL6UmYLyQ4Dzt2jLwqIsqdx8oQvqDE97Tc59huMf/tkligz6uM5akIx5aZjvif8ZhRGA/cYcHKsUMdKi59Tj/3QIDAQAB";
	public static final String base64EncodedPublicKeyBN = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApF3MgduHtMRTdFNxmI7wSldPNFIbD7gpq5pYO9W+Opc2WYGukHoZLQXSO4hdEEBtJ2mJR1pePkxWHL1vV8i3+7yVxFQsAGeOKfS7wy8DYNCIWNXNcKJbCKAy4IUyeZoBmfpcz2lu7omhAA02rbk+mUSpDiEZzy+HQwYnZUHtCXH/biEAagWT7pb+m9qZg1Zm5GTZ6YqkBwWhU1d/w6yNvMfCxx1HTkfeTNVWrUrurPGeaAd+G2+6+RJ4gGyh5tkHOdC08eMAztp4nf/hwgRH0Z9q6r0Ah1FVPYKCpp9R/K52hxQFtPlAuLtc3dXoXiJIwQjAEaQ+yQ3yjeW1aIB3qQIDAQAB";
	public static final String base64EncodedPublicKeyBS = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAg1ILjZvE9JzfyzMsmdZypqq5z1Sw347vCaa+uvM09QnxOxknd6K7OsTThC3VOkbuVbbgLgK2NrMZh6XfstOUG+a7GAomVOvjABsYEmOfcG//M3h1oMmq49Pt0tNxVYl1FSgZblri2diRQlMj/lah5vYP30vlBzKcbRlvULyd7KbSEEKam6H2CeEEmUY8u/prEpHP6zw1JEKLNGf8os+cKXT89j+2uZb+exEr8ZyjW/SxSCnlJopSzYrePaI3CY0UJ/MjeJxTxsHNyg2f9qrBj6WFe0LUm5YjQ423lYKLCryGprhaGODg2Be0obfWtwuBbDL70o07gz0x+WaFMQYomQIDAQAB";
	public static final String base64EncodedPublicKeyCA = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAz4OKsmtXY53gibO8stj65vDnkHyW0dTElfxQ88wBp4sWED4WQtz2uU8Da9nx2klt6l92bdwkhL1ahm0UQ/ybfaXU7eeDw4/yOo65303pKEbWcrIDUEpUYm3TOWhByfhf/Pg0rXc88t7g2Mt45s9zPxPnrNQn3tdJHPpIcF5gSzqsrLmjGt2OZEE2gAlZQgpwY3RGPPJaRhQMpyNf/PeyDl1i92TU+hPQJVEjZVMINf6hYfnPvxR9bF6dfh1mgbQqXc3yOb/u9W1b3IuTs1W/Bkgow9t7dpcY23KP4n9CcG5mRMF3EcGtLzuQ0vHN053/gK6uwEyWtzaswMhodsy2OQIDAQAB";
	public static final String base64EncodedPublicKeyPT = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnSR/lP0/vzjNfNwcNkN2QIYnzz4G8SuXYjYZE5AWucDdHtAgmWxrcjYolAHXyu/vs2egkbfx45QCmTEXG33U1zrWjLQQvVm2G02St7Ezqj4jE6XsrPIxrIPaHMcfCK0U0nKo4lk7a1XdIImSMM8utFNw8ApAhBpGB8wfWgPUc1m0NPcQYXfOUOf4XLfhYfmtXv/OnMslF76jV4PyNOe0i00F3xtwZJ19LdjIyYauT+KKwZHNEBHNUEZTgeCLAtq7bWU/aRSz47Y3mlc5YCUaHwr9xn2Vmg2VCfAS+flLt2MI19bdH0+EfbC6pXaMYuapXqj8d01R+yYQtzpJgrWyQQIDAQAB";
	public static final String base64EncodedPublicKeyEO = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAotkEtkjBFjz4LVAQ87zmyiar51Tff3IXLmH3zN57xAY4ou/NePWldQrqvGO01L52jYPov4QzCb650pcCKcRjC5jt6TRoAWhRxMkdx+tuRj4uA4LSzdu4TKquqkSM57+Q0froeoB3gwkGdIt8IWgKUNlOpKXwqr5YZkisRI+7/jaAce/hK4kFVe01ZIGB79Sl4GjAhvykPJdHVqgXgwnfElDvdN5YepRllMjT+OKhxOFus4JJC6L3w2ZsUhvx453yPZthTmZ75LCoHzJtm7ZWbdvebuLbpNH8T2FeezW95MZuprLGlt3Oxb2LgqH+rfmDSpEBHqd2zvVX8gNsGpvHOQIDAQAB";
	public static final String base64EncodedPublicKeyEM = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhmli1xcgBHT0FrheWb8XXsAQPKbi476RadQgiLykqR/1bR1W3frQpsPj7ZWs8IaDiSvd8dCZgdCiruIdkDFIpW2j++uTWrW78j6v5BZ3pta1J8mXdeRT2q53N6P5KtL4lXOqvLHlZzLz3vZCdQqfFznQCDr3xqUGU/mvRC2xNGtMrC0/gZ+6+Rnfvlz3uAJ41xCLMcHRNg3LzXC+PT8JLkaAMXSZalLvEayZXbRo2oK/DZ1hKTiUFGfitrD31IvOCCri0KetO9/G1+eR7MKj12UFlvImbpYWdDHuiOqQfX0h/wSE3/kd55nUyyMtUfNdVwxUyi1RHpGC2TDa87endQIDAQAB";
	public static final String base64EncodedPublicKeyFA = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmAMKQsV6JgczHxcNtWm6SxvtC5VmX+B+5qmKK4U57yEyKJuYav1Zhvc2PnsqX3xA+O/BXEa+bTFY01WzhICNSvcK0p1TZ+JeTOwQ32ftpn8bcNQJoyrJ9nI+ceO2mJVfrCq+Ep1b6fRevc/mV3DdFtlzaApZOlpcH/L88Uv6qrMdvB2RBvqwllBS7bt2ArvKdUOJvoK/rENNET8UBq+cyzZO0+BBxJpvFg28i3RpGRpKg+g2o+ezs0+uPquKgq4IeGukUnjJeCT0+jbrLgJjwZkSROZtXIvxSqndtJryn90CBcFbsSMpnWrknoku5oV+dwF0RHkH62sVA64HHcNZFQIDAQAB";
	public static final String base64EncodedPublicKeyHE = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApnWc7W9VneYVLR9ODTQq8qejfkoATcNxoMXTl7HzxddRn1oRKSQA3VzrLS3/CLdT9nktkLDdw58WTLPas8dHF+o0zIK6rMDCeSFYJOYsQaxVyqCancmwVCU2Cxl+MHpi80TENTSxpfDmDMsmSflOEQ21rDEuCATMh1tA+eW8orkmpbqmgtjja6fbzHA5GtTgt7/VOMtslCxPdADH/uihqEOtUnlzE9+SdPNa2iRtga97rmZko2/rVTYhMeYxKpj8aSGKftK0/5D+Tr7gUYhHWzY6p/4aZro8TkPcE9/qloJ8u/J03rbWe0eh4FDLEsj/goNDTOhJeMaf3h4vwQyP5wIDAQAB";
	public static final String base64EncodedPublicKeyHY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgWV+DioEJndw3dBo4giTyxxSIgOoyP4Jb/rwuaEZMwl2ZuGaNF/+NeMUaW27AG84HcPVeJQ1Ip8vJgb7UnkL4Bmg4EgLUEtECROmg2tqBYUiSUOLr1ri3isJuheXERprWpIbK4AoodRi3U2M/ZUktTtc0JZ06pGNYzf+On81jtQzrutemhaS5/bYvRlqUqb9NjcZh6Y28yvyoqtwvqBCh7ghNrMni3HORk+TYH9wbk+VuZDfZoRyLORCofpbJo8PAxDel8ffHDooLb8VSayAxKmUwIiTiJ4cRIh8FfFhCgtHwUCXTimD+bYHTBPSKtW6nGonB55s9ypUPRG1/Q+R8QIDAQAB";
	public static final String base64EncodedPublicKeyMR = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuFl08m0rtYbJ7YivTOy5vMk+i2sYXgJhFoCqK5WPTrkAH8BcqR4MvlInzKYhZWo90OZKJ3aI4LEsz8yacr24lKLQJ56lbxFnXwe8CQQQKWIea/mEza2KQPAR+p8oEi9oy0/c6ToC/89fDE6xBIUchEG6bvzS4mh4wLOJsNndcpFCVR6DHYPtcLYSLeqvquxmc4YGVG5CsIeM7/Pl8LgjURELqffM+tJYuX2OF0nWOQpxT2yiyx6A7oX11sLvYj2xBSG6seKoZP6+IQPUGvSx/xGSCuwX1JygN+NLnvIAHg5QXt6uZJ4QQ8JvjjIsv2DBZb0cjjnImijeUCnvjKBSzwIDAQAB";
	public static final String base64EncodedPublicKeyPX = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwmoZ6wfbPHJbkVsm+pfdufmAL+IiU+WIFQdHytrF+7pvayjqec3yMkc955QfhznQX56lmLHRF8rHmn/7UIk8CRdkrsJO6IIsAFZVOFwgYVCBhFxVk6LZGpgHEzCD6rE0739c089jB81326SowOzCykHHqnDgE7ANg8NbHgD6pDiY4x49KNYdPzGaXBH1LXQ6NXp1xjlPUY6HfhwD3x/IfBOwMrS//tFMLnFO/PYGOs/BlCRQqiCscWbrEFl+uAj3z9eCZ6MTaM+QRWnHxtLJhUGEJ+k7bYKJmjK/71EJmj68efwYkbbT1uXIotJ+Yjla311tXfBwureh7YntUUFcfQIDAQAB";
	public static final String base64EncodedPublicKeySQ = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAk2PNzo1ShPF+8aHiqrywQCdT0A9iDx+/2bgPYIiWx55gKoze77jYegMMGA/H8BXMynnjOo/aX4/tJnaMGgcMpk336rEO7K5VCLs5JxiWVsJP9yTs4+EL8AkcdV4254j6zPOp3qwMRCqryX3Pchy/1rCo+eyEYpMlK8f01h5eGpAGdUG9EwGN+LiwqHrtnP8mCS0GuJ4yEGL5S65epq16nvIkSy3+pbV7/e0mLpkBBfipn185xIiKBfWe+hE0sjtU7cNuGiSZiVNbyNPFQVP3hztYIh16dG61470PxKV7ukkHh84NzMpcB2m1+qoH6xS4V44OGl2B5z5Mc8/CvHWMjwIDAQAB";
	public static final String base64EncodedPublicKeyVI = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1vNsGyGwZUTeq5shy7cZ2XN/R5gFtqlEDeEciaCW0WvDbKnV8efFkA/WcCxhuE2ERNCZAyfZYxHJ4BJubaQOxlysuTX9QJivNx2K84Aal0BXZIVQLBJtRYZHnTGOdbYMSjs/iun+v8JhD/DfP5Ucpf2GedeRxVTl1NzLJDv+Ix8Z1g2GcniSipHwK7h01FOTyaysnwGqq315zx8qviXaG2O15FxBJau1Zz3dfXTA1irMgRfA33hmXpaSO3Gv1+tfbNcxPexBm6JDxVrUtq9FsQk0grf4IpzmaUvkYz6msfXHuM2sZEjwERcDk4hI8uH3TeCcmICZhMOreuZ1iqqTuwIDAQAB";
	public static final String base64EncodedPublicKeyPA = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgJCp4kr0YN06BZ6Tj6P74M6Y5OXwqpG+oCp7Bs1TbE93Emew6MBAEO3SntTCulzNd4o4bb2Kmw2U9EKqNsiE2ejWjMtJkPdY5iFQJ8+Qv20BeCNTai6NKSYTFXgq0axx8HnpJLhj5twOLxt9J/ol7b8TBI4f1qAyylPI/VulMbo2Tg6tBgHqdF/+sIzEoR1Eevl9wsO7gTZwbHH7EVPRRgUVC7klmLGV4KScg0bq7Conm5atRk0at8Hocnn4PxBxFmxMt1/vxxgtp9Dc3plMY8ljTEpVUWWjJLSOKFETOBfbZitT9zXik0So2vNYJiWPL4gaS6LRFlMkg9UIvK0p9wIDAQAB";
	public static final String base64EncodedPublicKeyNL = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxGJqS6lMRmsqNliePL/LdFRi8LKP0DdE/PXfszuWab03IVL8OCF5uY67BCBuTGsC18CkaFXZengWX2jUlCxJTbqR+OetBLYyQJPmKPxKtxgnw9ShGFOHiAAgCFHMstibrxt6nnb4/+XsP1yjuSH8eD4g8kdLw95bl0vOeMh4ikZQo60RHoFoOqjzkbigFuOojkaF4dMqYfJ3iAxtf/psUsFFpiuzHVq1egzKCkywJwvXOVEd7nkF9QGRN1cNTA2YugEO0zC0sonVLM6tdO92rbMFoXzjnfytABQanvwttQ9GeyRoaQyvcBem70ptT+8gRq6pfYnPEAIxL+BL700DzwIDAQAB";
	public static final String base64EncodedPublicKeyKN = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApC3FJu6g/4CQ15Q+3RrsJSY86r7C9Lb2ArI6uCXrbvrjkgdobLJe8aOGVdwNWVcxsjamBPAmcVqOgqZlVuhkvtX9Gu0wHlpntBdPETaqWWv5bUCd02YBErnrBzsNuXsfNC+t27qyeDmIzX2hPkPXaGeFRvR5+ImrOEiqIxeZrBNGLcBJyiGSYD+PTgWdjC044ZAxf/LSQpo9TFD8zur3WKh5UfJPVvs0zQAQ3zVVeDuduJsi4tnIB/K6Lz+YzJeranNKcz24Q39bZnjXHwflxnGw/zrtBviATSOCo+D3zDKm8+YL4t4DcoBF+zPzuQgVJCrQRxT71gy2QIVPlkuzPwIDAQAB";
	public static final String base64EncodedPublicKeyUR = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgfoPbltW+jrvDFtMxz425y5uabmgSGc2QFiRdTuOOZyxsAO9fSK/cyF9KJJItszM8KWiK5ZTO+QN/am99nT6rte2P/0Y9k4SDw4TlZy7+/fYNcKXow/AR50DKBmLbh7UtzfL8JLvb6dmYikUt3y6GwongjxyDYNuOTc7QnkzdvFRNIJdSnpSpAhRFDaszfzrG0j5KuONlIyLNZRs/XLK9o9ytoEcaWvrpdo1fzZ9MYTFiJlpBOHYEKJQ2caLq/U7l8eVtpXUmECPckvzooHS/EpfrgkQB1/tWaFCgvzBaIrsUBDeuA6glVTyFzHcCnblB83ND3goO+hVivCYBiZoNwIDAQAB";
	public static final String base64EncodedPublicKeyTA = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA9AF/3EaiwericSJ/Ug704M1iTtsm468y+Ae/y/jmvRPWc4htc+XVBangJxCRYF7hIbN3QoZJZGb17r2gNRs4afmw1E3KcAt3+k24OE45zgixqu30B+07ZMM/RJGQ5N76aum8pmmmgF5oFgFvhynaMvLSOPeYLdZCMBGog59h845wv8M0D8zphqcmXzPbEDtozkeb/zhN4U+XiwdRxik10FQ4xuoa/fksyPaZhclIHQMCMyreRFYxCU1JsXe2hDOQ8Qkv9wLaEPnK5jEsJ839i0JdVj2ezDl0W36+BdwBYjzTyVEGIf9lkwIYguWhqzsvh6X4zBd49MJz4LK7IsLl3wIDAQAB";
	public static final String base64EncodedPublicKeyTE = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApjar4hu/x3T4wC+8yVv/OWXUxn9KdldmyCl4/F3WRgMZ7oMBgcvm1dbe7WS/IHoPDG/5H7cVelCuL9bzrHS4MqPnY/iXsYThPlWP0K/J0Z/SPx4mOinCebp7PIeDHcBS4ewHAgXpNQqbWbVxXjCdzWujMVyxNN3r5CjatRthDFdafqb6KWFyf6BSyuMAkwgJWj0Dv77HPZWWvXOx2txjbup7bBHoy37wyBuVWInQDX/2O71SFWoOQo0Wf9ZZ4IrvJ/37uEPsfHPhoPFmonmHuXI0uNRjaUJCaXfN94jbd1Ix8XdNrkuNl6V6qyfX2DnC/5uWoFBPptZsdq0jGsCXzQIDAQAB";
	public static final String base64EncodedPublicKeyLV = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsmPomRTeeIiFdcdFCgtHsGwSA8zjgfxXb9P8O+JwCO+p7J8JdM3AFZZP4ItWseLt1hvYzd/7bqq/yBs/xMu/zoxtCo/6Kdv+m8h7af4Fn7y7LjuLAaFjkGN0tRi5J0+JcyHPnBtxowB4rCyMMp2RJ1zjGbAxpc7R2ftaWbC8amC7jLXs3dtzOzc7uskq70ngWc4aPW5Agt079CD2CQAhqPSAD3+X8Khk8gE5PUiF4jb5qMXJgSqVk4XG3mghz+OeBdEh+tIzawq2i7Zrj/ZgUxRhtR5dm8JxeRXVljhtxd73y66ZzNsD5BTJW4An14wXYxT33iv/yKFMv8kzbz619wIDAQAB";
	public static final String base64EncodedPublicKeyLT = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgI+LHAZospepoPcvRvJx7GlbUMeppJMtaEJlpIKcOBBZxgSs/bz7zSJkNeATFxGM0zPB3XVxI7LxwONf2c2Bz5pUzvKRxmUcTWTykHMWOh0wtbtkosj+ItS6Bl5JjltdCTqMe8YkHjUU9k9rAsD6d4bx01V4lyna2Y4q31TZPSsim4g/MSQxLap7y4b4pS02u4V+wvZj23aDFpH6ayh19WGKJGEvcvti0A7uFFPv88Wu6qvGFnt5R80O6ktfyCXIdvAfzI4xzhlQtVhA3MBwjrNZlKBc0zFOSEKL6NnZvSBG7yoAAPb4dCBQQyIUX60xO0927MWU7H7AEphldfmW4QIDAQAB";
	public static final String base64EncodedPublicKeyHI = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvJcURy8huhlzzv6e/Vx64kHSjvTssiWycqDguOmxL+TOKT4AtfhFkJHUh/O4v9b5EMI7enxXStfWLWad06l3hcwr6xjJ4oikoJdL6eZLMyK2dxZnjIQLYBTPCm4FU3059mCQXjaaVLcKLXY/HmtRb/2TDaYP1KqfQPFWm9j0Oc9bG/4qYTRZXIYiKU4jijwpqlXZsAypFMvWb+Yu76S89NDhr2SKunbUQx1Ks0QSbVyLdFh86tH83a1fWtbJbdCYri3ShIGuK7l2duaho9tNiYDrdkG4+Dcq24SIQ3TxQ2i8zE+3kFWTBEPYzJDwjaapC0wEFBkIxrxfFOPxuua09wIDAQAB";
	public static final String base64EncodedPublicKeyKO = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAs3ecEAKVz+w/EOD8DrHtbPfOuYnojVHp3VPBdye+e6LSKi/Qt5IpW4hLnUpzdGQMi8VWmk5W7djCsvaZwhDTlhQkT75HotJdpF9q++jB7FiOtogmTp6R+J3T36VZt/99OHwAFOYKjBE3JV7yb15ZLDpG4twKyrTcWOAM7NqH7IKS2PcjgirmLJPh6zs4vAsQ0zNkZ8gXnjfKG351RdvO6VWx9Ai83FWixyU991rLJzz633yB7gAwLM4RThrStVGrXtDiE7FjF7dX68S2LHHZ+cNqEj7pxeX+3BEbpVYeoC6GwmNS87BKiwCd2dEXxO24PI6DJOIXahAXv7IRTALpUQIDAQAB";

	/**
	 * The activity argument must not be null, because calling getDensityName on null throws
	 * NullPointerException.
	 */
	public static String getVocabImgUrl(FiftyLanguagesActivity fla) {
		// Locale.ENGLISH keeps the formatting independent of the device locale; if getDensityName
		// returns "xhdpi", the result ends in "images_xhdpi.zip".
		String url = String.format(Locale.ENGLISH, VOCAB_IMG_URL, fla.getDensityName());
		return url;
	}

	// picks the licensing key matching the app's package suffix
	public static final String getBase64EncodedPublicKey(Activity fiftyLanguagesActivity) {
		// Starts from the default so that both an unmatched package name and a caught exception
		// fall through to it.
		String ret = base64EncodedPublicKeyDefault;
		try {
			// A null activity throws NullPointerException here, which the catch below handles, so
			// the default key is returned.
			String packageName = fiftyLanguagesActivity.getPackageName();
			// The one exact-equality test, checked before the suffix tests; every later branch
			// matches only the end of the name.
			if (packageName.equals("com.diakonie.de")) {
				ret = base64EncodedPublicKeyDIAKONIEDE;
			} else if (packageName.endsWith(".ad")) {
				ret = base64EncodedPublicKeyAD;
			} else if (packageName.endsWith(".af")) {
				ret = base64EncodedPublicKeyAF;
			} else if (packageName.endsWith(".be")) {
				ret = base64EncodedPublicKeyBE;
			} else if (packageName.endsWith(".bn")) {
				ret = base64EncodedPublicKeyBN;
			} else if (packageName.endsWith(".bs")) {
				ret = base64EncodedPublicKeyBS;
			} else if (packageName.endsWith(".ca")) {
				ret = base64EncodedPublicKeyCA;
			} else if (packageName.endsWith(".em")) {
				ret = base64EncodedPublicKeyEM;
			} else if (packageName.endsWith(".eo")) {
				ret = base64EncodedPublicKeyEO;
			} else if (packageName.endsWith(".he")) {
				ret = base64EncodedPublicKeyHE;
			} else if (packageName.endsWith(".hi")) {
				ret = base64EncodedPublicKeyHI;
			} else if (packageName.endsWith(".ko")) {
				ret = base64EncodedPublicKeyKO;
			} else if (packageName.endsWith(".fa")) {
				ret = base64EncodedPublicKeyFA;
			} else if (packageName.endsWith(".px")) {
				ret = base64EncodedPublicKeyPX;
			} else if (packageName.endsWith(".pt")) {
				ret = base64EncodedPublicKeyPT;
			} else if (packageName.endsWith(".nl")) {
				ret = base64EncodedPublicKeyNL;
			} else if (packageName.endsWith(".sq")) {
				ret = base64EncodedPublicKeySQ;
			} else if (packageName.endsWith(".kn")) {
				ret = base64EncodedPublicKeyKN;
			} else if (packageName.endsWith(".lt")) {
				ret = base64EncodedPublicKeyLT;
			} else if (packageName.endsWith(".lv")) {
				ret = base64EncodedPublicKeyLV;
			} else if (packageName.endsWith(".mr")) {
				ret = base64EncodedPublicKeyMR;
			} else if (packageName.endsWith(".pa")) {
				ret = base64EncodedPublicKeyPA;
			} else if (packageName.endsWith(".ta")) {
				ret = base64EncodedPublicKeyTA;
			} else if (packageName.endsWith(".te")) {
				ret = base64EncodedPublicKeyTE;
			} else if (packageName.endsWith(".ur")) {
				ret = base64EncodedPublicKeyUR;
			} else if (packageName.endsWith(".vi")) {
				ret = base64EncodedPublicKeyVI;
			} else if (packageName.endsWith(".hy")) {
				ret = base64EncodedPublicKeyHY;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Never null, because every branch assigns a non-null constant and the starting value is
		// one as well.
		return ret;
	}

}
