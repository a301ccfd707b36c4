/*
 * Holds one Arabic character sequence, possibly a multi-char ligature, with its four positional
 * presentation forms, where a null form means the glyph cannot take that position, as the
 * canConnect methods report. Equality and hashing use only the character sequence, so glyphs with
 * equal characters but different forms count as equal. toString relies on dumpUnicode to show the
 * characters as escapes.
 */
package com.android.utils.lang;

import java.util.Formatter;

public class ArabicGlyph {
 public String characters;
 public String initialForm;
 public String finalForm;
 public String medialForm;


 public String isolatedForm;


 public ArabicGlyph(String characters,
   String isolatedForm,
   String initialForm,
   String finalForm,
   String medialForm) {
  super();
  this.characters = characters;
  this.isolatedForm = isolatedForm;
  this.initialForm = initialForm;
  this.finalForm = finalForm;
  this.medialForm = medialForm;
 }

 public boolean isLigature() {
  // Counts UTF-16 chars, so any sequence of two or more chars is a ligature and an empty string is
  // not.
  return characters.length() > 1;
 }

 public boolean canConnectToPrevious() {

  return (finalForm != null);

 }

 public boolean canConnectToNext() {

  return (initialForm != null);
 }

 public boolean canConnectToBoth() {

  return (medialForm != null);
 }

 public String getCharacters() {
  return characters;
 }

 public String getIsolatedForm() {
  return isolatedForm;
 }

 public String getInitialForm() {
  return initialForm;
 }

 public String getFinalForm() {
  return finalForm;
 }

 public String getMedialForm() {
  return medialForm;
 }

 @Override
 public int hashCode() {
  final int prime = 31;
  int result = 1;
  // Only characters feeds the hash, matching equals, so a null sequence hashes to 31 and any other
  // to 31 plus its string hash.
  result = prime * result + ((characters == null) ? 0 : characters.hashCode());
  return result;
 }

 @Override
 public boolean equals(Object obj) {
  if (this==obj)
   return true;
  if (obj == null)
   return false;
  if (getClass() != obj.getClass())
   return false;
  ArabicGlyph other = (ArabicGlyph) obj;
  if (characters == null) {
   if (other.characters != null)
    return false;
  } else if (!characters.equals(other.characters))
   return false;
  return true;
 }

 public static String dumpUnicode(String c) {
  StringBuilder builder = new StringBuilder();
  for (Character character : c.toCharArray()) {
   builder.append(new Formatter().format("\\u%04x", (int)character));
   builder.append("\n");
  }
  return builder.toString();
 }

 @Override
 public String toString() {
  return "ArabicGlyph [characters=" + dumpUnicode(characters)
    + ", isLigature()=" + isLigature() + ", canConnectToPrevious()="
    + canConnectToPrevious() + ", canConnectToNext()="
    + canConnectToNext() + ", canConnectToBoth()=" + canConnectToBoth()
    + "]";
 }

}
