/*
 * Reports a compass as available when the sensor manager returns a default magnetic field sensor,
 * and as unavailable when it returns null.
 */
package com.cyvovan.locator.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class SensorUtil {

   public static boolean isCompassAvailable(Context context) {

      SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

      Sensor compass = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
      return compass != null;
   }
}
