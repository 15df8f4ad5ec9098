/*
 * Reads and writes the app's user settings, one value per SharedPreferences file. Each setting
 * uses a private preferences file named after its key, with that same string as the key inside it,
 * so a getter and its setter must use the same constant. Setters call commit, which writes
 * synchronously and blocks until done. Defaults for missing values differ per setting and appear
 * only in the getters.
 */
package com.cyvovan.locator.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsUtil {

   /**
    * Each constant serves as both the preferences file name and the key, so renaming one makes
    * values already stored under the old name unreachable.
    */
   private static final String USE_GOOGLE_MAP = "use_google_map";
   private static final String IS_AGREE = "is_agree";
   public static final String AUTO_SMS = "auto_sms";
   public static final String LIFETIME_OF_THE_MARKER = "lifetime_of_the_marker";
   public static final String LIFETIME_OF_THE_MARKER_POSITION = "lifetime_of_the_marker_position";
   public static final String REFUSING = "refusing";
   public static final String DEFAULT_COMPASS = "default_compass";
   public static final String IS_FIRST = "is_first";

   /**
    * The value is in milliseconds. SettingsActivity writes it together with the spinner position,
    * and 0 comes from position 9.
    */
   public static void setLifetimeOfTheMarker(Context context, long newLifetimeOfTheMarker) {
      SharedPreferences sharedPref = context.getSharedPreferences(LIFETIME_OF_THE_MARKER, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putLong(LIFETIME_OF_THE_MARKER, newLifetimeOfTheMarker);
      editor.commit();
   }

   public static long getLifetimeOfTheMarker(Context context) {
      SharedPreferences sharedPref = context.getSharedPreferences(LIFETIME_OF_THE_MARKER, Context.MODE_PRIVATE);
      // Returns 0 when nothing has been stored, the same value position 9 writes.
      return sharedPref.getLong(LIFETIME_OF_THE_MARKER, 0);
   }

   public static void setRefusing(Context context, boolean newRefusing) {
      SharedPreferences sharedPref = context.getSharedPreferences(REFUSING, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putBoolean(REFUSING, newRefusing);
      editor.commit();
   }

   /**
    * The position lives in a different preferences file from the millisecond value, so the two are
    * written by separate commits.
    */
   public static int getLifetimeOfTheMarkerPosition(Context context) {
      SharedPreferences sharedPref = context.getSharedPreferences(LIFETIME_OF_THE_MARKER_POSITION, Context.MODE_PRIVATE);
      // Defaults to 9, the index SettingsActivity maps to a lifetime of 0.
      return sharedPref.getInt(LIFETIME_OF_THE_MARKER_POSITION, 9);
   }

   public static void setLifetimeOfTheMarkerPosition(Context context, int newLifetimeOfTheMarker) {
      SharedPreferences sharedPref = context.getSharedPreferences(LIFETIME_OF_THE_MARKER_POSITION, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putInt(LIFETIME_OF_THE_MARKER_POSITION, newLifetimeOfTheMarker);
      editor.commit();
   }

   public static boolean isRefusing(Context context) {
      SharedPreferences sharedPref = context.getSharedPreferences(REFUSING, Context.MODE_PRIVATE);
      // Defaults to false when unset.
      return sharedPref.getBoolean(REFUSING, false);
   }

   public static void setAutoSms(Context context, boolean newAutoSms) {
      SharedPreferences sharedPref = context.getSharedPreferences(AUTO_SMS, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putBoolean(AUTO_SMS, newAutoSms);
      editor.commit();
   }

   public static boolean isAutoSms(Context context) {
      SharedPreferences sharedPref = context.getSharedPreferences(AUTO_SMS, Context.MODE_PRIVATE);
      // Defaults to false when unset.
      return sharedPref.getBoolean(AUTO_SMS, false);
   }

   public static void setDefaultCompass(Context context, boolean newDefaultCompass) {
      SharedPreferences sharedPref = context.getSharedPreferences(DEFAULT_COMPASS, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putBoolean(DEFAULT_COMPASS, newDefaultCompass);
      editor.commit();
   }

   public static boolean isDefaultCompass(Context context) {
      SharedPreferences sharedPref = context.getSharedPreferences(DEFAULT_COMPASS, Context.MODE_PRIVATE);
      // Defaults to true, unlike most boolean settings here.
      return sharedPref.getBoolean(DEFAULT_COMPASS, true);
   }

   public static void setUseGoogleMap(Context context, boolean newUseGoogleMap) {
      SharedPreferences sharedPref = context.getSharedPreferences(USE_GOOGLE_MAP, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putBoolean(USE_GOOGLE_MAP, newUseGoogleMap);
      editor.commit();
   }

   public static boolean isUseGoogleMap(Context context) {
      SharedPreferences sharedPref = context.getSharedPreferences(USE_GOOGLE_MAP, Context.MODE_PRIVATE);
      // Defaults to true when unset.
      return sharedPref.getBoolean(USE_GOOGLE_MAP, true);
   }

   public static void setIsFirst(Context context, boolean newIsFirst) {
      SharedPreferences sharedPref = context.getSharedPreferences(IS_FIRST, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putBoolean(IS_FIRST, newIsFirst);
      editor.commit();
   }

   public static boolean isFirst(Context context) {
      SharedPreferences sharedPref = context.getSharedPreferences(IS_FIRST, Context.MODE_PRIVATE);
      // Returns true until setIsFirst stores false.
      return sharedPref.getBoolean(IS_FIRST, true);
   }

   public static void setIsAgree(Context context, boolean newIsAgree) {
      SharedPreferences sharedPref = context.getSharedPreferences(IS_AGREE, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putBoolean(IS_AGREE, newIsAgree);
      editor.commit();
   }

   public static boolean isAgree(Context context) {
      SharedPreferences sharedPref = context.getSharedPreferences(IS_AGREE, Context.MODE_PRIVATE);
      // Defaults to false, so it stays false until setIsAgree stores true.
      return sharedPref.getBoolean(IS_AGREE, false);
   }
}
