// Stand-in for the Scandit barcode SDK's interfaces.ScanditSDKListener.
package com.mirasense.scanditsdk.interfaces;

public interface ScanditSDKListener {
    void didScanBarcode(String barcode, String symbology);

    void didManualSearch(String entry);

    void didCancel();
}
