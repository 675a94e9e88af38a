// Stand-in for the Scandit barcode SDK's ScanditSDKAutoAdjustingBarcodePicker (a camera view that
// reads barcodes). There is no camera: what it sees is handed in with cameraSees(), which reaches
// the listeners of the picker that is scanning.
package com.mirasense.scanditsdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.mirasense.scanditsdk.interfaces.ScanditSDK;
import com.mirasense.scanditsdk.interfaces.ScanditSDKListener;
import com.mirasense.scanditsdk.interfaces.ScanditSDKOverlay;

import java.util.ArrayList;
import java.util.List;

public class ScanditSDKAutoAdjustingBarcodePicker extends FrameLayout implements ScanditSDK, ScanditSDKOverlay {
    private static ScanditSDKAutoAdjustingBarcodePicker scanning;

    private final List<ScanditSDKListener> listeners = new ArrayList<>();

    public ScanditSDKAutoAdjustingBarcodePicker(Context context, String appKey, int cameraFacing) {
        super(context);
    }

    /**
     * The camera sees a barcode (symbology e.g. "EAN13", "UPC12", "UPCE", "EAN8"): the scanning
     * picker's listeners get didScanBarcode on the calling thread. False when no picker scans.
     */
    public static boolean cameraSees(String barcode, String symbology) {
        ScanditSDKAutoAdjustingBarcodePicker picker = scanning;
        if (picker == null) return false;
        for (ScanditSDKListener listener : new ArrayList<>(picker.listeners)) listener.didScanBarcode(barcode, symbology);
        return true;
    }

    @Override
    public void startScanning() {
        scanning = this;
    }

    @Override
    public void stopScanning() {
        if (scanning == this) scanning = null;
    }

    @Override
    public ScanditSDKOverlay getOverlayView() {
        return this;
    }

    @Override
    public void addListener(ScanditSDKListener listener) {
        listeners.add(listener);
    }

    @Override
    public void showSearchBar(boolean show) {
    }

    @Override
    public void setQrEnabled(boolean enabled) {
    }

    @Override
    public void setDataMatrixEnabled(boolean enabled) {
    }

    @Override
    public void switchTorchOn(boolean on) {
    }
}
