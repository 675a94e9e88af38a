package com.bridevel.android.utils;

/**
 * Called by ShakeDetector once more than two spaced shakes are counted.
 */
public interface OnShakeListener {
    /**
     * This callback will be executed when the user shakes the device.
     */
    public void onShakeDetected();
}
