package com.bridevel.android.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns accelerometer readings into shake callbacks; register it with a SensorManager and set a
 * listener.
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * Total acceleration must exceed 2 g, so a device at rest (about 1 g) never counts.
     */
    private final static float SHAKE_THREESHOLD_GRAVITY = 2.0f;
    private final static int SHAKE_SLOP_TIME_MS = 100;

    private final static int SHAKE_COUNT_RESET_TIME_MS = 500;

    private OnShakeListener mListener;
    private long mShakeTimeStamp;   //time of the previous detected shake
    private int mShakeCount;    //Number of shakes

    /**
     * Sets a listener to notify if shake was detected
     *
     * @param listener {@link OnShakeListener}
     */
    public void setOnShakeListener(OnShakeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        //nothing to do
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Without a listener, readings are ignored and no shakes are counted.
        if (mListener != null) {
            // Gather acceleration values
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // calculate the G force
            float gX = x / SensorManager.GRAVITY_EARTH;
            float gY = y / SensorManager.GRAVITY_EARTH;
            float gZ = z / SensorManager.GRAVITY_EARTH;

            // calculate the G force.
            double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

            if (gForce > SHAKE_THREESHOLD_GRAVITY) {
                long now = System.currentTimeMillis();
                // ignore shake events that are too close to each other
                if (mShakeTimeStamp + SHAKE_SLOP_TIME_MS <= now) {
                    // reset shake count after a pause with no shakes
                    if (mShakeTimeStamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                        mShakeCount = 0;
                    }
                    mShakeTimeStamp = now;
                    mShakeCount++;
                    // Fires on the third shake and on every later one until a pause resets the
                    // count.
                    if (mShakeCount > 2) {
                        mListener.onShakeDetected();
                    }
                }

            }
        }
    }
}
