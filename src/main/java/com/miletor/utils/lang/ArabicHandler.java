/*
 * Shapes Arabic text by replacing each mapped character with the presentation form its neighbours
 * call for, after first reversing the digits of numbers unless the text contains both square
 * brackets. A static table maps one- or two-character keys to ArabicGlyph entries. format checks a
 * Lam plus its next char against the two-char Lam-Alef keys before the single char. Unmapped
 * characters pass through unchanged. Punctuation and digits carry only an isolated form, so they
 * are always swapped for that form.
 */
package com.miletor.utils.lang;

import com.miletor.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ArabicHandler {


    static Map<String, ArabicGlyph> glyphs = new HashMap<String, ArabicGlyph>() {
        {
            // The four-argument addGlyph makes the key itself the isolated form, so an entry with
            // three nulls like this never changes shape.
            addGlyph("\u0621", null, null, null);
            addGlyph("\u0622", "\uFE82", null, null);
            addGlyph("\u0623", "\uFE84", null, null);
            addGlyph("\u0624", "\uFE86", null, null);
            addGlyph("\u0625", "\uFE88", null, null);
            addGlyph("\u0626", "\uFE8A", "\uFE8B", "\uFE8C");
            addGlyph("\u0627", "\uFE8E", null, null);
            addGlyph("\u0628", "\uFE90", "\uFE91", "\uFE92");
            addGlyph("\u0629", "\uFE94", null, null);
            addGlyph("\u062A", "\uFE96", "\uFE97", "\uFE98");
            addGlyph("\u062B", "\uFE9A", "\uFE9B", "\uFE9C");
            addGlyph("\u062C", "\uFE9E", "\uFE9F", "\uFEA0");
            addGlyph("\u062D", "\uFEA2", "\uFEA3", "\uFEA4");
            addGlyph("\u062E", "\uFEA6", "\uFEA7", "\uFEA8");
            addGlyph("\u062F", "\uFEAA", null, null);
            addGlyph("\u0630", "\uFEAC", null, null);
            addGlyph("\u0631", "\uFEAE", null, null);
            addGlyph("\u0632", "\uFEB0", null, null);
            addGlyph("\u0633", "\uFEB2", "\uFEB3", "\uFEB4");
            addGlyph("\u0634", "\uFEB6", "\uFEB7", "\uFEB8");
            addGlyph("\u0635", "\uFEBA", "\uFEBB", "\uFEBC");
            addGlyph("\u0636", "\uFEBE", "\uFEBF", "\uFEC0");
            addGlyph("\u0637", "\uFEC2", "\uFEC3", "\uFEC4");
            addGlyph("\u0638", "\uFEC6", "\uFEC7", "\uFEC8");
            addGlyph("\u0639", "\uFECA", "\uFECB", "\uFECC");
            addGlyph("\u063A", "\uFECE", "\uFECF", "\uFED0");
            addGlyph("\u0641", "\uFED2", "\uFED3", "\uFED4");
            addGlyph("\u0642", "\uFED6", "\uFED7", "\uFED8");
            addGlyph("\u0643", "\uFEDA", "\uFEDB", "\uFEDC");
            addGlyph("\u0644", "\uFEDE", "\uFEDF", "\uFEE0");
            addGlyph("\u0645", "\uFEE2", "\uFEE3", "\uFEE4");
            addGlyph("\u0646", "\uFEE6", "\uFEE7", "\uFEE8");
            addGlyph("\u0647", "\uFEEA", "\uFEEB", "\uFEEC");
            addGlyph("\u0648", "\uFEEE", null, null);
            addGlyph("\u0649", "\uFEF0", null, null);
            addGlyph("\u064A", "\uFEF2", "\uFEF3", "\uFEF4");
            // Lam-Alef ligatures
            addGlyph("\u0644\u0622", "\uFEF5", "\uFEF6", null, null);
            addGlyph("\u0644\u0623", "\uFEF7", "\uFEF8", null, null);
            addGlyph("\u0644\u0625", "\uFEF9", "\uFEFA", null, null);
            addGlyph("\u0644\u0627", "\uFEFB", "\uFEFC", null, null);

            // Punctuation
            addGlyph(",", "\u060C", null, null, null);
            addGlyph(";", "\u061B", null, null, null);
            addGlyph("?", "\u061F", null, null, null);
            addGlyph("?", "\u061F", null, null, null);
            addGlyph("-", "\u0640", null, null, null);// Tatweel
            addGlyph("%", "\u066A", null, null, null);
            addGlyph(")", ")\u200F", null, null, null);
            addGlyph("!", "!\u200F", null, null, null);
            addGlyph(".", ".\u200F", null, null, null);
            addGlyph(":", ":\u200F", null, null, null);
            addGlyph("\u060C", "\u060C\u200F", null, null, null);
            addGlyph(",", ",\u200F", null, null, null);

            // Arabic-Indic digits
            addGlyph("0", "\u0660", null, null, null);
            addGlyph("1", "\u0661", null, null, null);
            addGlyph("2", "\u0662", null, null, null);
            addGlyph("3", "\u0663", null, null, null);
            addGlyph("4", "\u0664", null, null, null);
            addGlyph("5", "\u0665", null, null, null);
            addGlyph("6", "\u0666", null, null, null);
            addGlyph("7", "\u0667", null, null, null);
            addGlyph("8", "\u0668", null, null, null);
            addGlyph("9", "\u0669", null, null, null);


        }

        // Reorders its arguments into the constructor's isolated, initial, final, medial order,
        // using the key as the isolated form.
        private void addGlyph(String characters, String finalForm,
                              String initialForm, String medialForm) {
            put(characters,
                    new ArabicGlyph(characters, characters, initialForm,
                            finalForm, medialForm));
        }

        private void addGlyph(String characters, String isolated,
                              String finalForm, String initialForm, String medialForm) {
            put(characters, new ArabicGlyph(characters, isolated, initialForm,
                    finalForm, medialForm));
        }

    };

    // Unless the text contains both "[" and "]", the digits of each number
    // are reversed first, e.g. "12" becomes "21"; then the letters are shaped.
    public static String formatArabic(String mfarrat) {
        return format(mfarrat, glyphs);
    }

    // Does the work of formatArabic with the given glyph table (UrduHandler passes a larger one).
    static String format(String mfarrat, Map<String, ArabicGlyph> glyphs) {

        // Reversal is skipped only when both brackets are present; one bracket alone still
        // reverses.
        if (mfarrat.indexOf("[") < 0 || mfarrat.indexOf("]") < 0) {

            StringBuffer textBuffer = new StringBuffer(mfarrat);
            final String[] numbers = Utils.findNumbers(mfarrat);

            if (numbers != null && numbers.length > 0) {
                // Walks the numbers from last to first, each search starting just before the
                // previous match, so repeated numbers hit distinct occurrences. Reversal keeps
                // lengths, so offsets found in mfarrat stay valid in textBuffer. E.g. "a12 b34"
                // found as ["12","34"]: "34" at 5 becomes "43", then "12" at 1 becomes "21",
                // giving "a21 b43".
                for (int pos = mfarrat.length(), i = numbers.length - 1; i >= 0; i--) {
                    pos = mfarrat.lastIndexOf(numbers[i], pos - 1);
                    textBuffer.replace(pos, numbers[i].length() + pos,
                            (new StringBuffer(numbers[i])).reverse().toString());
                }
                mfarrat = textBuffer.toString();
            }
        }

        StringBuilder mshabbek = new StringBuilder(mfarrat.length());
        int len = mfarrat.length();
        for (int i = 0; i < len; i++) {
            String current = String.valueOf(mfarrat.charAt(i));
            boolean handlingLigature = false;
            ArabicGlyph currentGlyph = null;

            // Only a Lam followed by another char is tried as a two-char key; a match consumes
            // both chars.
            if (current.equals("\u0644") && (i + 1) < len) {
                String possibleLigature = mfarrat.substring(i, i + 2);
                currentGlyph = glyphs.get(possibleLigature);
                if (currentGlyph != null) {
                    current = possibleLigature;
                    handlingLigature = true;
                }
            }
            if (!handlingLigature) {
                currentGlyph = glyphs.get(current);
            }
            if (currentGlyph == null) {
                mshabbek.append(current);
            } else {
                // Neighbours are looked up as single chars only. After a Lam-Alef, the preceding
                // char is the Alef, which has no initial form, so the next letter never joins to
                // it.
                boolean previousCanConnectToNext = (i > 0) && glyphs.containsKey(String.valueOf(mfarrat.charAt(i - 1))) ? glyphs.get(
                        String.valueOf(mfarrat.charAt(i - 1))).canConnectToNext()
                        : false;
                // For a ligature the next char examined is its own second char. No ligature entry
                // has an initial or medial form, so its form depends only on the previous char:
                // final if that joins, otherwise isolated.
                boolean nextCanConnectToPrevious = (i < len - 1) && glyphs.containsKey(String.valueOf(mfarrat.charAt(i + 1))) ? glyphs
                        .get(String.valueOf(mfarrat.charAt(i + 1)))
                        .canConnectToPrevious() : false;

                if (previousCanConnectToNext && nextCanConnectToPrevious
                        && currentGlyph.canConnectToBoth()) {
                    // Middle form glyph
                    mshabbek.append(currentGlyph.getMedialForm());
                } else if (previousCanConnectToNext
                        && currentGlyph.canConnectToPrevious()) {
                    // End form glyph
                    mshabbek.append(currentGlyph.getFinalForm());
                } else if (nextCanConnectToPrevious
                        && currentGlyph.canConnectToNext()) {
                    // Initial form glyph
                    mshabbek.append(currentGlyph.getInitialForm());
                } else {
                    // Isolated form
                    mshabbek.append(currentGlyph.getIsolatedForm());
                }
                if (handlingLigature) {
                    // Skips the ligature's second char so the Alef is not shaped again.
                    i += currentGlyph.getCharacters().length() - 1;
                }
            }
        }
        return mshabbek.toString();
    }


}
