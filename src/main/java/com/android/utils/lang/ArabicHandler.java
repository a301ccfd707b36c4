/*
 * Shapes a string for right-to-left display using a shared table of glyph entries keyed by one or
 * two characters. formatArabic first reverses the digit runs it gets from Utils.findNumbers,
 * unless the text holds both square brackets. It then walks the text, looks each character (or a
 * two-character ligature) up in the table, and picks a medial, final, initial or isolated form
 * from which of its neighbours can join to it. Characters with no table entry are copied
 * unchanged.
 */
package com.android.utils.lang;

import com.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;


public class ArabicHandler {


 /**
  * Public, static and mutable, filled once by the instance initializer below when the class loads;
  * formatArabic reads it for the current character and for both neighbours.
  */
 @SuppressWarnings({"serial"  })
 public static Map<String, ArabicGlyph> glyphs = new HashMap<String, ArabicGlyph>() {

  // the character itself serves as its isolated form
  public final void addGlyph(String character, String fin, String initial, String medial) {
   addGlyph(character, character, fin, initial, medial);
  }

  public final void addGlyph(String character, String isolated, String fin, String initial, String medial) {
   // The constructor receives the forms in the order isolated, initial, fin, medial, so fin and
   // initial trade places relative to this method's parameters.
   put(character, new ArabicGlyph(character, isolated, initial, fin, medial));
  }

  {
   // The four-argument overload uses the letter itself as the isolated form; a null later form
   // means the table holds no such form for that letter.
   addGlyph("\u0621", null, null, null);
   addGlyph("\u0622", "\ufe82", null, null);  
   addGlyph("\u0623", "\ufe84", null, null);   
   addGlyph("\u0624", "\ufe86", null, null);  
   addGlyph("\u0625", "\ufe88", null, null);  
   addGlyph("\u0626", "\ufe8a", "\ufe8b", "\ufe8c"); 
   addGlyph("\u0627", "\ufe8e", null, null);     
   addGlyph("\u0628", "\ufe90", "\ufe91", "\ufe92"); 
   addGlyph("\u0629", "\ufe94", null, null);   
   addGlyph("\u062a", "\ufe96", "\ufe97", "\ufe98"); 
   addGlyph("\u062b", "\ufe9a", "\ufe9b", "\ufe9c"); 
   addGlyph("\u062c", "\ufe9e", "\ufe9f", "\ufea0"); 
   addGlyph("\u062d", "\ufea2", "\ufea3", "\ufea4"); 
   addGlyph("\u062e", "\ufea6", "\ufea7", "\ufea8"); 
   addGlyph("\u062f", "\ufeaa", null,null);     
   addGlyph("\u0630", "\ufeac", null,null);     
   addGlyph("\u0631", "\ufeae", null, null);     
   addGlyph("\u0632", "\ufeb0",null, null);   
   addGlyph("\u0633", "\ufeb2", "\ufeb3", "\ufeb4");   
   addGlyph("\u0634", "\ufeb6", "\ufeb7", "\ufeb8"); 
   addGlyph("\u0635", "\ufeba", "\ufebb", "\ufebc"); 
   addGlyph("\u0636", "\ufebe", "\ufebf", "\ufec0");     
   addGlyph("\u0637", "\ufec2", "\ufec3", "\ufec4"); 
   addGlyph("\u0638", "\ufec6", "\ufec7", "\ufec8"); 
   addGlyph("\u0639", "\ufeca", "\ufecb", "\ufecc"); 
   addGlyph("\u063a", "\ufece", "\ufecf", "\ufed0"); 
   addGlyph("\u0641", "\ufed2", "\ufed3", "\ufed4"); 
   addGlyph("\u0642", "\ufed6", "\ufed7", "\ufed8"); 
   addGlyph("\u0643", "\ufeda", "\ufedb", "\ufedc"); 
   addGlyph("\u0644", "\ufede", "\ufedf", "\ufee0"); 
   addGlyph("\u0645", "\ufee2", "\ufee3", "\ufee4"); 
   addGlyph("\u0646", "\ufee6", "\ufee7", "\ufee8"); 
   addGlyph("\u0647", "\ufeea", "\ufeeb", "\ufeec"); 
   addGlyph("\u0648", "\ufeee",   null,   null);   
   addGlyph("\u0649", "\ufef0",   null,   null);      
   addGlyph("\u064a", "\ufef2", "\ufef3", "\ufef4"); 
   // add ligatures
   addGlyph("\u0644\u0622", "\ufef5","\ufef6",   null,   null);     
   addGlyph("\u0644\u0623", "\ufef7","\ufef8",   null,   null);   
   addGlyph("\u0644\u0624", "\ufef9","\ufefa",   null,   null);   
   addGlyph("\u0644\u0627", "\ufefb","\ufefc",   null,   null); 

   addGlyph(",", "\u060c",null, null, null);
   addGlyph(";", "\u061b",null, null, null);
   addGlyph("?", "\u061f",null, null, null);
   addGlyph("?", "\u061f",null, null, null);
   addGlyph("-", "\u0640",null, null, null);


   addGlyph("%", "\u066a",null, null, null);


   addGlyph(")", ")\u200f",null, null, null);
   addGlyph("!", "!\u200f",null, null, null);
   addGlyph(".", ".\u200f",null, null, null);
   addGlyph(":", ":\u200f",null, null, null);
   addGlyph("\u060c", "\u060c\u200f",null, null, null);
   // put replaces an existing key, so this entry for the comma supersedes the one added earlier in
   // the block.
   addGlyph(",", ",\u200f",null, null, null);

   // Each ASCII digit maps to a single replacement character and has no joining forms.
   addGlyph("0", "\u0660",null, null, null);
   addGlyph("1", "\u0661",null, null, null);
   addGlyph("2", "\u0662",null, null, null);
   addGlyph("3", "\u0663",null, null, null);
   addGlyph("4", "\u0664",null, null, null);
   addGlyph("5", "\u0665",null, null, null);
   addGlyph("6", "\u0666",null, null, null);
   addGlyph("7", "\u0667",null, null, null);
   addGlyph("8", "\u0668",null, null, null);
   addGlyph("9", "\u0669",null, null, null);
  }

 };


 // RTL
 public static String formatArabic(String text) {

  // Digits are reversed only when the text lacks "[" or lacks "]"; text containing both brackets
  // skips this step.
  if ((text.indexOf("[") < 0) || (text.indexOf("]") < 0)) {
   StringBuffer sb = new StringBuffer(text);


   // Example, if findNumbers yields "12" then "345" for "x12y345": last=7, "345" is found from
   // index 4 and becomes "543"; "12" is then searched from 4-2=2, found at 1 and becomes "21",
   // giving "x21y543".
   String[] numbers = Utils.findNumbers(text);
   if ((numbers != null) && (numbers.length > 0)) {
    int last = text.length();
    for (int i = numbers.length - 1; i >= 0; i--) {
     last = text.lastIndexOf(numbers[i], last - numbers[i].length());
     // The replacement has the same length as the match, so indices found in text stay valid in
     // sb.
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

    boolean optPrevious = false;
    // Neighbours are checked one character at a time; a neighbour missing from the table counts as
    // not joining.
    if ((i > 0) && (glyphs.containsKey(String.valueOf(text.charAt(i - 1))))) {
     optPrevious = glyphs.get(String.valueOf(text.charAt(i - 1)))
       .canConnectToNext();
    }
    boolean optNext = false;
    if ((i < (len - 1)) && (glyphs.containsKey(String.valueOf(text.charAt(i + 1))))) {
     optNext = glyphs.get(String.valueOf(text.charAt(i + 1)))
       .canConnectToPrevious();
    }

    // Forms are tried in priority order: medial needs both sides, then final, then initial, and
    // isolated is the fallback.
    if ((optPrevious) && (optNext) && (glyph.canConnectToBoth())) {
     builder.append(glyph.getMedialForm());
    } else if ((optPrevious) && (glyph.canConnectToPrevious())) {
     builder.append(glyph.getFinalForm());
    } else if (optNext && glyph.canConnectToNext()) {
     builder.append(glyph.getInitialForm());
    } else {
     builder.append(glyph.getIsolatedForm());
    }
    // For a two-character ligature this adds 1, and with the loop's own increment the second
    // character is consumed.
    if (isLigature) {
     // skip next character
     i += (glyph.getCharacters().length() - 1);
    }

   }

  }

  return builder.toString();
 }

}
