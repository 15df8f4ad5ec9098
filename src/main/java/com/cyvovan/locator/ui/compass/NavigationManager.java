/*
 * Combines sensor and location callbacks into three listener updates. Each accelerometer or
 * magnetometer event refreshes that sensor's copy of the readings. Once both sensors have
 * reported, a rotation matrix yields an azimuth, which is smoothed over recent readings and
 * reported negated. Each location fix reports the distance to the target. The heading is
 * recomputed on both paths, but only after a location is known. startNavigating must run first
 * because it sets the target that every location callback measures against. stopNavigating removes
 * both the sensor and the location registrations.
 */
package com.cyvovan.locator.ui.compass;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.cyvovan.locator.utils.Utils;

import java.util.LinkedList;
import java.util.List;

/**
 * Reads the north azimuth from the accelerometer and the magnetometer, and this phone's location
 * from the location providers, and reports the compass turn, the heading and the distance to the
 * target.
 */
public class NavigationManager implements SensorEventListener, LocationListener {

    public interface OnSensorsReadingsListener {
        void onNorthAzimuthUpdate(float northAzimuthInDegrees);

        void onHeadingUpdate(float headingInDegrees);

        void onDistanceUpdate(float distance);
    }

    // The azimuth shown is the average of the last readings, which steadies the plate.
    private static final int SMOOTHING = 10;

    private final Context mContext;
    private final OnSensorsReadingsListener mListener;
    private final SensorManager mSensorManager;
    private final LocationManager mLocationManager;
    private final float[] mGravity = new float[3];
    private final float[] mGeomagnetic = new float[3];
    /**
     * Both flags stay false until each sensor's first event, so no azimuth is computed from the
     * zero-filled arrays.
     */
    private boolean mHasGravity, mHasGeomagnetic;
    /**
     * Holds at most SMOOTHING recent azimuths in degrees, oldest first.
     */
    private final List<Float> mAzimuths = new LinkedList<>();
    /**
     * Starts at 0, so a heading computed before any sensor reading is just the normalized bearing
     * to the target.
     */
    private float mAzimuth;
    private Location mTarget;
    private Location mLocation;

    public NavigationManager(Context context, OnSensorsReadingsListener listener) {
        mContext = context;
        mListener = listener;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startNavigating(double latitude, double longitude) {
        mTarget = new Location("target");
        mTarget.setLatitude(latitude);
        mTarget.setLongitude(longitude);

        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_UI);

        // Without either location permission only the compass part runs. No distance or heading is
        // reported, because mLocation stays null.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // One listener holds one request: a second provider would replace the first.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            // A cached fix, tried from GPS first and then from the network, gives a distance and
            // heading at once instead of waiting for the first GPS update.
            Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (last != null) {
                onLocationChanged(last);
            }
        }
    }

    public void stopNavigating() {
        mSensorManager.unregisterListener(this);
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Each sensor overwrites only its own array, and the other array keeps its latest
            // reading, so the two inputs may come from different moments.
            System.arraycopy(event.values, 0, mGravity, 0, 3);
            mHasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, mGeomagnetic, 0, 3);
            mHasGeomagnetic = true;
        }
        float[] rotation = new float[9];
        if (!mHasGravity || !mHasGeomagnetic
                || !SensorManager.getRotationMatrix(rotation, null, mGravity, mGeomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        // orientation[0] is the azimuth in radians. It is converted to degrees and passed through
        // normalizeDegree before being queued.
        mAzimuths.add((float) Utils.normalizeDegree(Math.toDegrees(orientation[0])));
        // Once there are eleven entries the oldest is dropped, so the average always covers the
        // latest ten readings at most.
        if (mAzimuths.size() > SMOOTHING) {
            mAzimuths.remove(0);
        }
        // Averaged as angles, by the direction of the summed unit vectors: 357 and 3 give 0.
        double sin = 0, cos = 0;
        for (float azimuth : mAzimuths) {
            sin += Math.sin(Math.toRadians(azimuth));
            cos += Math.cos(Math.toRadians(azimuth));
        }
        // atan2 of the summed vectors can be negative. For example, readings of 350 and 340 give
        // minus 15 degrees, which normalizeDegree then maps.
        mAzimuth = (float) Utils.normalizeDegree(Math.toDegrees(Math.atan2(sin, cos)));

        // The plate turns against the phone so that its north points north.
        mListener.onNorthAzimuthUpdate(-mAzimuth);
        updateHeading();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        // Relies on startNavigating having set mTarget beforehand.
        mListener.onDistanceUpdate(location.distanceTo(mTarget));
        updateHeading();
    }

    private void updateHeading() {
        if (mLocation != null) {
            // bearingTo gives a signed angle, so it is normalized before the azimuth is
            // subtracted. For example, a bearing of 90 and an azimuth of 30 give a heading of 60,
            // which is the turn from where the phone points to the target.
            mListener.onHeadingUpdate((float) Utils.normalizeDegree(
                    Utils.normalizeDegree(mLocation.bearingTo(mTarget)) - mAzimuth));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
