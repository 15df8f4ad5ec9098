/*
 * Holds shared date format patterns and turns the gap between a past date and now into a localized
 * plural phrase in minutes, hours or days.
 */
package com.cyvovan.locator.utils;

import android.content.Context;

import com.seppius.i18n.plurals.PluralResources;
import com.cyvovan.locator.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

   public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
   public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yy");
   public static final SimpleDateFormat INTERVAL_FORMAT = new SimpleDateFormat("dd.MM.yy HH:mm");
   public static final SimpleDateFormat DATABASE_DATE_FORMAT = new SimpleDateFormat("HH:mm dd.MM.yyyy");
   /**
    * This is the same pattern as DATABASE_DATE_FORMAT, kept as a plain string for callers that
    * need the text rather than a formatter.
    */
   public static final String DATABASE_DATE_STRING_FORMAT = "HH:mm dd.MM.yyyy";

   public static final String getLastDateFormat(Context context, Date lastDate) {
      String toString;
      Date currentDate = new Date();
      // Both values come from the whole-minute gap: minutes is the part under an hour, and hours
      // is the total number of whole hours. For example, a gap of 150 minutes gives hours 2 and
      // minutes 30, and days is hours / 24.
      int minutes = (int) (((currentDate.getTime() - lastDate.getTime()) / 1000 / 60) % 60);
      int hours = (int) (((currentDate.getTime() - lastDate.getTime()) / 1000 / 60) / 60);
      int days = hours / 24;
      // Under one hour the phrase uses minutes, from 1 to 23 hours it uses hours, and from 24
      // hours up it uses whole days. For example, 50 hours gives 2 days.
      if (hours == 0) {
         try {
            // PluralResources is tried first; on any Throwable, the platform getQuantityString is
            // used with the same plural id and count.
            PluralResources pr = new PluralResources(context.getResources());
            toString = pr.getQuantityString(R.plurals.minutes, minutes, minutes);
         } catch (Throwable ignore) {
            toString = context.getResources().getQuantityString(R.plurals.minutes, minutes, minutes);
         }
      } else if (hours < 24) {
         try {
            PluralResources pr = new PluralResources(context.getResources());
            toString = pr.getQuantityString(R.plurals.hours, hours, hours);
         } catch (Throwable ignore) {
            toString = context.getResources().getQuantityString(R.plurals.hours, hours, hours);
         }
      } else {
         try {
            PluralResources pr = new PluralResources(context.getResources());
            toString = pr.getQuantityString(R.plurals.days, days, days);
         } catch (Throwable ignore) {
            // Only the days branch prints the stack trace before falling back.
            ignore.printStackTrace();
            toString = context.getResources().getQuantityString(R.plurals.days, days, days);
         }
      }
      return toString;
   }
}
