// Stand-in for the Scandit barcode SDK's interfaces.ScanditSDKOverlay (the picker's overlay).
package com.mirasense.scanditsdk.interfaces;

public interface ScanditSDKOverlay {
    void addListener(ScanditSDKListener listener);

    void showSearchBar(boolean show);
}
