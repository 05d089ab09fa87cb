/*
 * Replaces each run of whitespace with one underscore, so "a  b\tc" becomes "a_b_c".
 */
package com.pelnenor.ncheckcloud.util;

public class StringUtil {

  public static String replaceSpaces(String text){
    return text.replaceAll("\\s+", "_");
  }

}
