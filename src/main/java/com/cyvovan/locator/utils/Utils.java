/*
 * Small numeric helpers for wrapping angles, averaging floats and bounding values.
 */
package com.cyvovan.locator.utils;

import java.util.List;

public class Utils {

   // maps an angle into the range [0, 360)
   public static double normalizeDegree(double value){
      // For example, -90 gives 270 and 450 gives 90. Java's % keeps the sign of the dividend, so
      // -400 gives -40.
      return (value + 360.0) % 360.0;
   }

   // average float using list
   public static float average(List<Float> list){
      // An empty list returns 0 instead of dividing zero by zero.
      if (list.isEmpty()) {
         return 0.0f;
      }
      float total = 0.0f;
      for (float item : list) {
         total += item;
      }
      return total / list.size();
   }

   public static double clamp(double value, double min, double max) {
      // If min exceeds max, the result is always min.
      return Math.max(min, Math.min(max, value));
   }
}
