// Stand-in for the ZBar barcode scanner screen (com.dm.zbar.android.scanner.ZBarScannerActivity):
// a camera screen without a camera. What it sees is handed in through the static fields; when that
// code is of a type the caller asked for ("SCAN_MODES"), the screen returns RESULT_OK with
// "SCAN_RESULT" and "SCAN_RESULT_TYPE" at once. Seeing nothing, it waits until Back (RESULT_CANCELED).
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class ZBarScannerActivity extends Activity {
    /** The barcode in front of the camera; null when there is none. */
    public static String code;
    /** Its ZBar symbol type: 13 EAN-13, 12 UPC-A, 9 UPC-E, 8 EAN-8. */
    public static int codeType = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setBackgroundColor(Color.BLACK);
        setContentView(view);
        if (code != null && wanted(getIntent().getIntArrayExtra("SCAN_MODES"))) {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_TYPE", codeType));
            finish();
        }
    }

    private static boolean wanted(int[] modes) {
        if (modes == null) return true;
        for (int mode : modes) if (mode == codeType) return true;
        return false;
    }
}
