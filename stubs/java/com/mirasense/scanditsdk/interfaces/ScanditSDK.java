// Stand-in for the Scandit barcode SDK's interfaces.ScanditSDK (a barcode picker).
package com.mirasense.scanditsdk.interfaces;

public interface ScanditSDK {
    void startScanning();

    void stopScanning();

    ScanditSDKOverlay getOverlayView();

    void setQrEnabled(boolean enabled);

    void setDataMatrixEnabled(boolean enabled);

    void switchTorchOn(boolean on);
}
