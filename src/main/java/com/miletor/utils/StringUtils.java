/*
 * Turns Android string resources into ready-to-show text and splits a sentence into word tokens. A
 * single static Resources reference, stored by init, backs every getter, so init must run before
 * any text is needed; until then the plain getters yield null. Most getters pass one fixed
 * resource id to the shared lookup, and a few feed the looked-up pattern and a caller value to
 * String.format. getSplittedStrings is independent of the resources: it strips punctuation,
 * shields two space patterns, lets a per-language handler rewrite the text, then splits on spaces
 * and restores the shielded patterns.
 */
package com.miletor.utils;

import android.content.res.Resources;

import com.miletor.utils.lang.ArabicHandler;
import com.miletor.utils.lang.BanglaHandler;
import com.miletor.utils.lang.HebrewHandler;
import com.miletor.utils.lang.HindiHandler;
import com.miletor.utils.lang.MarathiHandler;
import com.miletor.utils.lang.TeluguHandler;
import com.miletor.utils.lang.UrduHandler;
import com.miletor.zh.R;

/**
 * Static access to the application's string resources; returns null until
 * {@link #init(Resources)} has been called.
 */
public class StringUtils {
    /**
     * Shared by every getter in the class; it stays null until init runs, and each lookup reads
     * whichever Resources object was stored most recently.
     */
    private static Resources res = null;

    /**
     * Overwrites any earlier reference, so calling it again (for example after a configuration
     * change) makes all later lookups use the new Resources.
     */
    public static void init(Resources resources) {
        res = resources;
    }

    /**
     * The null check is what makes the getters return null instead of throwing before init; once
     * res is set, lookups go straight to Resources.getString with the given id.
     */
    private static String getString(int id) {
        String ret = null;
        if (res != null) {
            ret = res.getString(id);
        }
        return ret;
    }

    /**
     * Each of the plain getters below hands one fixed resource id to getString, so each returns
     * null before init and otherwise the text that the active resource configuration holds for
     * that id.
     */
    public static final String getStringTabLearn() {
        return getString(R.string.tab_learn);
    }

    public static final String getStringTabStudyPlan() {
        return getString(R.string.tab_study_plan);
    }

    public static final String getStringTabYourScore() {
        return getString(R.string.tab_your_score);
    }

    public static final String getStringTabHelpInfo() {
        return getString(R.string.tab_help_info);
    }

    public static final String getStringTabOthers() {
        return getString(R.string.tab_others);
    }

    public static final String getStringShareMessage() {
        return getString(R.string.message_share_published);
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

    public static final String getStringPurchaseRequestSent() {
        return getString(R.string.message_market_purchase_request_sent);
    }

    public static final String getStringPurchaseCompleted() {
        return getString(R.string.message_market_purchase_completed);
    }

    public static final String getStringLoadingMessage() {
        return getString(R.string.message_loading);
    }

    public static final String getStringWaitingMessage() {
        return getString(R.string.message_waiting);
    }

    public static final String getStringOK() {
        return getString(R.string.ok);
    }

    /**
     * The resource text is used as a format pattern with langName as its single argument. init
     * must have run first, because getString then yields null and String.format rejects a null
     * pattern with a NullPointerException.
     */
    public static final String getStringBuyButton(String langName) {
        return String.format(getString(R.string.buy_this_language), langName);
    }

    public static final String getStringExitConfirmation() {
        return getString(R.string.message_exit_confirmation);
    }

    /**
     * Same pattern-plus-argument scheme as getStringBuyButton, with the language name as the
     * argument; it has the same need for init.
     */
    public static final String getStringDeleteConfirmation(String langName) {
        return String.format(getString(R.string.message_delete_confirmation), langName);
    }

    /**
     * Formats the confirmation pattern with fileName, so the caller's file name appears wherever
     * the resource places its format specifier.
     */
    public static final String getStringDeleteSingleFileConfirmation(String fileName) {
        return String.format(getString(R.string.message_delete_single_file_confirmation), fileName);
    }

    public static final String getStringDeleteAllConfirmation() {
        return getString(R.string.message_delete_all_confirmation);
    }

    public static final String getStringYes() {
        return getString(R.string.yes);
    }

    public static final String getStringNo() {
        return getString(R.string.no);
    }

    public static final String getStringSave() {
        return getString(R.string.save);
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

    public static final String getStringMultipeChoice() {
        return getString(R.string.multiple_choice);
    }

    public static final String getStringWordOrder() {
        return getString(R.string.word_order);
    }

    public static final String getStringBubble() {
        return getString(R.string.bubble);
    }

    public static final String getStringFillInTheBlank() {
        return getString(R.string.fill_in_the_blank);
    }

    public static final String getStringCongratulations() {
        return getString(R.string.congratulations);
    }

    public static final String getStringBubbleGameInstruction() {
        return getString(R.string.bubble_game_instrunction_text);
    }

    public static final String getStringFillInTheBlankInstruction() {
        return getString(R.string.fill_in_the_blank_instrunction_text);
    }

    public static final String getStringResetLanguagePreferance() {
        return getString(R.string.reset_language_preferance);
    }

    public static final String getStringLanguageSelectionSaved() {
        return getString(R.string.language_selection_saved);
    }

    public static final String getStringCannotCreateDatabase() {
        return getString(R.string.can_not_create_database);
    }

    /**
     * The lessons text is inserted as an already built string; this method does no joining or
     * numbering of its own.
     */
    public static final String getStringLessonIndexes(String lessons) {
        return String.format(getString(R.string.lesson_indexes), lessons);
    }

    public static final String getStringLanguageQuiz() {
        return getString(R.string.language_quiz);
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

    public static final String getStringFindSentence() {
        return getString(R.string.find_the_sentence);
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

    public static final String getStringLearnAboutWorld() {
        return getString(R.string.learn_about_world);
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

    public static final String getStringGoOnlineForAllFeatures() {
        return getString(R.string.go_online_for_all_features);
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

    public static final String getStringNumber1To100() {
        return getString(R.string.number_1_to_100);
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

    public static final String getStringMarketErrorEessage() {
        return getString(R.string.market_error_message);
    }

    public static final String getStringRatingMarketRequest() {
        return getString(R.string.rating_market_request);
    }

    public static final String getStringEmailRequest() {
        return getString(R.string.email_request);
    }

    public static final String getStringEmailSubject() {
        return getString(R.string.email_subject);
    }

    public static final String getStringListWords() {
        return getString(R.string.lesson_home_wordlist);
    }

    public static final String getStringSlides() {
        return getString(R.string.slides);
    }

    public static final String getStringExercise() {
        return getString(R.string.exercise);
    }

    public static final String getStringSessionCompleted() {
        return getString(R.string.session_completed);
    }

    /**
     * The score arrives as a string, so any rounding or percent formatting has to be done by the
     * caller before this is called.
     */
    public static final String getStringYourScore(String score) {
        return String.format(getString(R.string.your_score), score);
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

    public static final String getStringSlideYourFingerToTheLeftOnTheImage() {
        return getString(R.string.slide_your_finger_to_the_left_on_the_image);
    }


    /**
     * Returns the words of str as an array, or null if an exception occurs before the split. The
     * order is fixed: punctuation removal, then shielding of "/ " and " (", then the language
     * handler, then the split and the restore. A null str throws at the first replace and is
     * caught, so the result is null.
     */
    public static final String[] getSplittedStrings(String str, String languageCode) {
        // Stays null unless the split below is reached, and that null is what the caller gets on
        // early failure.
        String strs[] = null;
        try {
            // Punctuation paired with a right-to-left mark (U+200F) is removed first, together
            // with the mark. If the bare "." were removed earlier, the mark would be left behind
            // inside the word.
            str = str.replace(".\u200F", "");
            str = str.replace("!\u200F", "");
            str = str.replace(":\u200F", "");
            str = str.replace("\u060C\u200F", "");
            str = str.replace(",\u200F", "");
            // Bare marks are dropped after the paired forms. This also covers the inverted
            // question and exclamation marks, the Arabic comma, semicolon, question mark, tatweel
            // and percent sign, and the fullwidth and ideographic forms further down.
            str = str.replace(".", "");
            str = str.replace("!", "");
            str = str.replace("?", "");
            str = str.replace(",", "");
            str = str.replace("\u00BF", "");
            str = str.replace("\u00A1", "");
            str = str.replace(" \u2013", "");
            str = str.replace("|", "");
            str = str.replace("\u060C", "");
            str = str.replace("\u061B", ""); // Arabic semicolon
            str = str.replace("\u061F", ""); // Arabic question mark
            str = str.replace("\u0640", ""); // Tatweel
            str = str.replace("\u066A", ""); // Arabic percent sign
            str = str.replace("\uFF0C", "");
            str = str.replace("\u2013", "");
            str = str.replace("\u3002", "");
            str = str.replace("\uFF1F", "");
            str = str.replace("\uFF01", "");

            // protect "/ " and " (" from the split on spaces below
            str = str.replace("/ ", "//");
            // Together with the "/ " replacement just above, this removes the space from those two
            // patterns so the split keeps them in one token. For example, "yes/ no (formal)"
            // becomes "yes//no/(formal)", which stays a single token that the loop restores.
            str = str.replace(" (", "/(");
            // Language codes are compared exactly, so only upper-case codes such as "AR" select a
            // handler, and any other code skips this step. Each handler receives the
            // punctuation-free, shielded text, with "//" and "/(" still in place.
            if ("AR".equals(languageCode)) {
                str = ArabicHandler.formatArabic(str);

            } else if ("UR".equals(languageCode)) {
                str = UrduHandler.formatUrdu2(str);

            } else if ("HE".equals(languageCode)) {
                str = HebrewHandler.formatHebrew(str);

            } else if ("HI".equals(languageCode)) {
                str = HindiHandler.formatHindi(str);

            } else if ("BN".equals(languageCode)) {
                str = BanglaHandler.formatBangla(str);

            } else if ("MR".equals(languageCode)) {
                str = MarathiHandler.formatMarathi(str);
            } else if ("TE".equals(languageCode)) {
                str = TeluguHandler.format(str);
            }

            // Splits on single spaces only. Two spaces in a row give an empty token, and a leading
            // space gives an empty first element. Trailing empty strings are dropped by
            // String.split.
            strs = str.split(" ");


            for (int i = 0; i < strs.length; i++) {
                // Reverses the shielding per token, turning "//" back into "/ " and "/(" back into
                // " (", so the shown word gets its original spacing back.
                strs[i] = strs[i].replace("//", "/ ");
                strs[i] = strs[i].replace("/(", " (");
                // A one-character token such as "a" becomes " a ", three characters long. Empty
                // tokens keep length zero and are not padded.
                if (strs[i].length() == 1) {
                    strs[i] = " " + strs[i] + " ";
                }
            }
        } catch (Exception e) {
            // Any exception is swallowed after the stack trace is printed. If it happens inside
            // the loop, the caller receives the array with only the tokens processed so far
            // restored and padded.
            e.printStackTrace();
        }

        // Callers must handle a null result as well as possible empty-string elements.
        return strs;
    }

}
