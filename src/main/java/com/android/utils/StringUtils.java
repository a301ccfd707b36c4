/*
 * Turns resource IDs into localized user-facing text and prepares lesson sentences for display.
 * init stores a Resources object in a shared static field that every getter reads through
 * getString, so init must run before any getter. Until then, plain getters return null and the
 * formatting getters throw. getSplittedStrings strips punctuation, applies an optional
 * per-language formatter and splits a line into word tokens, while getFormattedString respaces
 * Japanese and Chinese text.
 */
package com.android.utils;

import android.content.res.Resources;

import com.android.utils.lang.ArabicHandler;
import com.android.utils.lang.BanglaHandler;
import com.android.utils.lang.HebrewHandler;
import com.android.utils.lang.HindiHandler;
import com.android.utils.lang.MarathiHandler;
import com.android.utils.lang.TeluguHandler;
import com.android.utils.lang.UrduHandler;
import com.miletor.zh.R;

public class StringUtils {
	
	/**
	 * Shared by all callers for the whole process; each call to init replaces it, and a null value
	 * makes every lookup return null.
	 */
	public static Resources res;
	
	public static void init(Resources res) {
		StringUtils.res = res;
	}

	/**
	 * Returns null while res is unset; once res is set, an ID with no string resource makes
	 * Resources.getString throw NotFoundException.
	 */
	@SuppressWarnings("deprecation")
	public static String getString(int id) {
		return res != null ? res.getString(id) : null;
	}
	
	/**
	 * Each no-argument getter from here on is a single lookup through getString and returns null
	 * before init.
	 */
	public static final String getStringTabHelpInfo() {
		return getString(R.string.tab_help_info);
	}
	
	public static final String getStringGoOnline() {
		return getString(R.string.message_go_online);
	}
	
	public static final String getStringGoOnlineBuy() {
		return getString(R.string.message_go_online_buy);
	}
	
	public static final String getStringServerDown() {
		return getString(R.string.message_server_down);
	}
	
	public static final String getStringDeleteSingleFileConfirmation(String fileName) {
		// The resource text is used as a format pattern with fileName as its first argument; if
		// getString returns null, String.format throws NullPointerException.
		return String.format(StringUtils.getString(R.string.message_delete_single_file_confirmation), fileName);
	}
	
	public static final String getStringCancel() {
		return getString(R.string.cancel);
	}

	public static final String getStringSaveResultConfirmation() {
		return getString(R.string.message_save_result_confirmation);
	}
	
	public static final String getStringPressTextOrSound() {
		return getString(R.string.press_text_or_sound);
	}
	
	public static final String getStringExtracted() {
		return getString(R.string.extracted);
	}
	
	public static final String getStringLanguageNotChosen() {
		return getString(R.string.message_language_not_chosen);
	}
	
	public static final String getStringLessonsNotDownloaded() {
		return getString(R.string.message_soundfile_not_downloaded);
	}
	
	public static final String getStringNoConnection() {
		return getString(R.string.message_no_connection);
	}
	
	public static final String getStringWordOrder() {
		return getString(R.string.word_order);
	}
	
	public static final String getStringFillInTheBlank() {
		return getString(R.string.fill_in_the_blank);
	}

	public static final String getStringFillInTheBlankInstruction() {
		return getString(R.string.fill_in_the_blank_instrunction_text);
	}
	
	/**
	 * The caller's text fills the format argument of the lesson_indexes resource, so the caller
	 * decides how the indexes are written.
	 */
	public static final String getStringLessonIndexes(String indexesAsText) {
		return String.format(StringUtils.getString(R.string.lesson_indexes), indexesAsText);
	}
	
	public static final String getStringFindFlag() {
		return getString(R.string.find_the_flag);
	}
	
	public static final String getStringFindCountry() {
		return getString(R.string.find_the_country);
	}

	public static final String getStringFindCapital() {
		return getString(R.string.find_the_capital);
	}

	public static final String getStringFindLanguage() {
		return getString(R.string.find_the_language);
	}

	public static final String getStringShowFlag() {
		return getString(R.string.show_the_flag);
	}
	
	public static final String getStringShowCountry() {
		return getString(R.string.show_the_country);
	}

	public static final String getStringShowCapital() {
		return getString(R.string.show_the_capital);
	}

	public static final String getStringShowLanguage() {
		return getString(R.string.show_the_language);
	}
	
	public static final String getStringShowText() {
		return getString(R.string.show_the_text);
	}
	
	public static final String getStringFlagsToCountries() {
		return getString(R.string.flags_to_countries);
	}

	public static final String getStringFlagsToCapitals() {
		return getString(R.string.flags_to_capitals);
	}

	public static final String getStringFlagsToLanguages() {
		return getString(R.string.flags_to_languages);
	}

	public static final String getStringCountriesToFlags() {
		return getString(R.string.countries_to_flags);
	}

	public static final String getStringCountriesToCapitals() {
		return getString(R.string.countries_to_capitals);
	}

	public static final String getStringCountriesToLanguages() {
		return getString(R.string.countries_to_languages);
	}
	
	public static final String getStringCapitalsToFlags() {
		return getString(R.string.capitals_to_flags);
	}

	public static final String getStringCapitalsToCountries() {
		return getString(R.string.capitals_to_countries);
	}

	public static final String getStringCapitalsToLanguages() {
		return getString(R.string.capitals_to_languages);
	}
	
	public static final String getStringLanguagesToFlags() {
		return getString(R.string.languages_to_flags);
	}

	public static final String getStringLanguagesToCountries() {
		return getString(R.string.languages_to_countries);
	}

	public static final String getStringLanguagesToCapitals() {
		return getString(R.string.languages_to_capitals);
	}

	public static final String getStringLanguagesToText() {
		return getString(R.string.languages_to_text);
	}
	
	public static final String getStringAfrica() {
		return getString(R.string.africa);
	}
	
	public static final String getStringAsia() {
		return getString(R.string.asia);
	}
	
	public static final String getStringAustralia() {
		return getString(R.string.australia);
	}
	
	public static final String getStringNorthAmerica() {
		return getString(R.string.north_america);
	}

	public static final String getStringSouthAmerica() {
		return getString(R.string.south_america);
	}
	
	public static final String getStringEurope() {
		return getString(R.string.europe);
	}

	public static final String getStringLearnAboutWorldInstruction() {
		return getString(R.string.learn_about_world_instrunction_text);
	}

	public static final String getStringDeleting() {
		return getString(R.string.deleting);
	}
	
	public static final String getStringTakeTime() {
		return getString(R.string.take_time);
	}
	
	public static final String getStringLearnNumbers() {
		return getString(R.string.learn_numbers);
	}

	public static final String getStringReadingComprehension() {
		return getString(R.string.reading_comprehension);
	}
	
	public static final String getStringListeningComprehension() {
		return getString(R.string.listening_comprehension);
	}
	
	public static final String getStringListenSoundFirst() {
		return getString(R.string.listen_sound_first);
	}
	
	public static final String getStringGoOnlineFirstTime() {
		return getString(R.string.go_online_first_time);
	}
	
	public static final String getStringListWords() {
		return getString(R.string.lesson_home_wordlist);
	}
	
	public static final String getStringSlides() {
		return getString(R.string.slides);
	}
	
	public static final String getStringSessionCompleted() {
		return getString(R.string.session_completed);
	}
	
	/**
	 * resultAsText goes into the resource pattern as given; the caller chooses how the score
	 * itself is written.
	 */
	public static final String getStringYourScore(String resultAsText) {
		return String.format(StringUtils.getString(R.string.your_score), resultAsText);
	}
	
	public static final String getStringSoundWillBeAvailableSoon() {
		return getString(R.string.sound_will_be_available_soon);
	}
	
	public static final String getStringLanguageSwitched() {
		return getString(R.string.language_switched);
	}
	
	public static final String getStringVocabularyDownloadMessage() {
		return getString(R.string.vocabulary_download_message);
	}
	
	public static final String getStringGoOnlineToInstallVocabulary() {
		return getString(R.string.go_online_to_install_vocabulary);
	}
	
	/**
	 * Returns the tokens, or null when line is null or any step throws, since the exception is
	 * caught and printed. languageCode is compared case-sensitively against upper-case codes, and
	 * a null or unmatched code skips the per-language step. Example with code ES: "Hola, ¿qué
	 * tal?" loses ",", "¿" and "?", becomes "Hola qué tal", then splits into Hola, qué and tal.
	 */
	public static final String[] getSplittedStrings(String line, String languageCode) {
		String[] splittedLine = null;
		try {
			// Punctuation followed by the right-to-left mark U+200F is removed before the bare
			// marks; if "." went first, the mark after it would stay in the word. Removing a mark
			// that has spaces on both sides, as in "x | y", leaves two spaces in a row.
			line = line
					.replace(".\u200f", "")
					.replace("!\u200f", "")
					.replace(":\u200f", "")
					.replace("\u060c\u200f", "")
					.replace(",\u200f", "")
					.replace(".", "")
					.replace("!", "")
					.replace("?", "")
					.replace(",", "")
					.replace("¿", "")
					.replace("¡", "")
					.replace(" –", "")
					.replace("|", "")
					.replace("،", "")			// for arabic, ...
					.replace("؛", "")
					.replace("؟", "")
					.replace("ـ", "")
					.replace("٪", "")
					.replace("，", "")
					.replace("–", "")
					.replace("。", "")
					.replace("？", "")
					.replace("！", "")
					.replace("/ " , "//")	// protect separators from the split below
					.replace(" (" , "/(");
			
			if ("AR".equals(languageCode)) {
				line = ArabicHandler.formatArabic(line);
			} else if ("UR".equals(languageCode)) {
				line = UrduHandler.formatUrdu2(line);
			} else if ("HE".equals(languageCode)) {
				line = HebrewHandler.formatHebrew(line);
			} else if ("HI".equals(languageCode)) {
				line = HindiHandler.formatHindi(line);
			} else if ("BN".equals(languageCode)) {
				line = BanglaHandler.formatBangla(line);
			} else if ("MR".equals(languageCode)) {
				line = MarathiHandler.formatMarathi(line);
			} else if ("TE".equals(languageCode)) {
				line = TeluguHandler.format(line);
			}			
			
			// Splitting on a single space turns each doubled space into an empty token, so "ab
			// cd" gives ab, an empty string and cd; empty tokens are kept and, having length 0,
			// are not padded.
			splittedLine = line.split(" ");
			
			for (int i = 0 ; i < splittedLine.length ; ++i) {
				// Example: "word (note)" became "word/(note)" before the split, stays one token,
				// and is restored here to "word (note)"; likewise "a/ b" travels as "a//b".
				splittedLine[i] = splittedLine[i].replace("//" , "/ ").replace("/(" , " (");	// restore the protected separators
				// Example: in "Yo y tú" the token "y" becomes " y ", while longer tokens are left
				// as they are.
				if (splittedLine[i].length() == 1) {	// pad single characters with spaces
					splittedLine[i] = " " + splittedLine[i] + " ";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return splittedLine;
	}

	/**
	 * currencyAllString fills the single argument of buy_all_languages; like the other formatting
	 * getters, it throws if init has not run.
	 */
	public static final String getStringBuyAllButton(String currencyAllString) {
		return String.format(StringUtils.getString(R.string.buy_all_languages), currencyAllString);
	}

	/**
	 * name and price fill the first and second format arguments, in that order.
	 */
	public static final String getStringBuyButton(String name, String price) {
		return String.format(StringUtils.getString(R.string.buy_this_language), name, price);
	}
	
	/**
	 * Changes only Japanese or Chinese text, matching languageId case-insensitively. Any other ID
	 * returns text unchanged, and a null text returns null after the caught exception is printed.
	 */
	public static final String getFormattedString(String text, String languageId) {
		try {
			if ("JA".equalsIgnoreCase(languageId) || "ZH".equalsIgnoreCase(languageId)) {
				// All ASCII spaces are removed first. Then one space is added after each
				// full-width full stop, question mark, exclamation mark and ideographic comma, and
				// before each "[", and trim drops an added space at either end. Example: "東京 。 大阪"
				// becomes "東京。大阪" and then "東京。 大阪".
				text = text
						.replace(" " , "")
						.replace("。", "。 ")
						.replace("？", "？ ")
						.replace("！", "！ ")
						.replace("、", "、 ")
						.replace("[", " [")	// 香川 [かがわ]と高知 [こうち]：茶畑
							.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
}
