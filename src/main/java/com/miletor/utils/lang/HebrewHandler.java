package com.miletor.utils.lang;

import com.miletor.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class HebrewHandler {



 @SuppressWarnings({"serial"  })
 public static Map<String, ArabicGlyph> glyphs = new HashMap<String, ArabicGlyph>() {

  public final void addGlyph(String character, String isolated, String fin, String initial, String medial) {
   put(character, new ArabicGlyph(character, isolated, initial, fin, medial));
  }

  {

   addGlyph("(", "(\u200f",null, null, null);
   addGlyph(")", ")\u200f",null, null, null);
   addGlyph("!", "!\u200f",null, null, null);
   addGlyph(".", ".\u200f",null, null, null);
   addGlyph(":", ":\u200f",null, null, null);
   addGlyph("\u060c", "\u060c\u200f",null, null, null);
   addGlyph(",", ",\u200f",null, null, null);
   addGlyph("?", "?\u200f",null, null, null);
  }

 };



 
 public static String formatHebrew(String text) {
  // Runs before number detection, so the apostrophe swap is also seen by findNumbers.
  text = text.replace('\u2019','\'');
  if ((text.indexOf("[") < 0) || (text.indexOf("]") < 0)) {
   StringBuffer sb = new StringBuffer(text);


   String[] numbers = Utils.findNumbers(text);
   if ((numbers != null) && (numbers.length > 0)) {
    int last = text.length();
    for (int i = numbers.length - 1; i >= 0; i--) {
     // The backward search starts one character before the previous match position rather than a
     // full number length before it; equal-length replacement keeps these indices valid in sb.
     last = text.lastIndexOf(numbers[i], last - 1);
     sb.replace(last, last  +  numbers[i].length(), 
       (new StringBuffer(numbers[i])).reverse().toString());
    }
    text = sb.toString();
   }
  }



  StringBuilder builder = new StringBuilder(text.length());
  int len = text.length();
  for (int i = 0; i < len; i++) {

   String character = String.valueOf(text.charAt(i));


   ArabicGlyph glyph = null;
   boolean isLigature = false;

   if (character.equals("\u0644")  && ((i + 1) < len)) {

    String ligatureText = text.substring(i, i + 2);
    glyph = glyphs.get(ligatureText);
    if (glyph != null) {
     isLigature = true;
     character = ligatureText;
    }
   }


   if (!isLigature) {
    glyph = glyphs.get(character);
   }

   if (glyph == null) {
    builder.append(character);

   } else {

    // A neighbour counts as joining only if it is in this table and its entry reports that it can
    // connect toward the current character.
    boolean optPrevious = false;
    if ((i > 0) && (glyphs.containsKey(String.valueOf(text.charAt(i - 1))))) {
     optPrevious = glyphs.get(String.valueOf(text.charAt(i - 1)))
       .canConnectToNext();
    }
    boolean optNext = false;
    if ((i < (len - 1)) && (glyphs.containsKey(String.valueOf(text.charAt(i + 1))))) {
     optNext = glyphs.get(String.valueOf(text.charAt(i + 1)))
       .canConnectToPrevious();
    }

    // Medial is chosen only when both neighbours join and the glyph can take both sides; otherwise
    // final, then initial, then isolated.
    if ((optPrevious) && (optNext) && (glyph.canConnectToBoth())) {
     builder.append(glyph.getMedialForm());
    } else if ((optPrevious) && (glyph.canConnectToPrevious())) {
     builder.append(glyph.getFinalForm());
    } else if (optNext && glyph.canConnectToNext()) {
     builder.append(glyph.getInitialForm());
    } else {
     builder.append(glyph.getIsolatedForm());
    }
    if (isLigature) {
     // skip next character
     i += (glyph.getCharacters().length() - 1);
    }

   }

  }

  return builder.toString();
 }

}
