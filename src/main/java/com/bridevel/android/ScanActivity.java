/*
 * Opens the ZBar scanner as soon as this activity is created, limited to four product barcode
 * types, and handles its single result. A successful scan vibrates the device. Codes beginning 978
 * or 979 are then refused with a toast; any other code opens ProductActivity with the code, a
 * fromScan flag and a type label. The activity finishes after either a success or a cancel.
 */
package com.bridevel.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.dm.zbar.android.scanner.ZBarScannerActivity;

public class ScanActivity extends Activity
{
	private String TAG = "ScanActivity";
	public String HostUrl = "http://app-host.example";
	
	  /**
	   * onActivityResult never checks this code, since the scanner is the only activity started
	   * for a result.
	   */
	  private static final int ZBAR_SCANNER_REQUEST = 0;
	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);

	    Intent intent = new Intent(this, ZBarScannerActivity.class);
	    // symbol types: EAN-13, UPC-A, UPC-E, EAN-8
	    intent.putExtra("SCAN_MODES", new int[]{
	    		13, 12, 9, 8 });
	    
	    startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
	  }
		public void onStart() {
			super.onStart();
			EasyTracker.getInstance(this).activityStart(this);
		}

		public void onStop() {
			super.onStop();
			EasyTracker.getInstance(this).activityStop(this);
		}	  

	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	  {
	    if (resultCode == RESULT_OK)
	    {
	  		Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
	  		v.vibrate(500);
	  		
	  		// When the type extra is absent the default is resultCode, here RESULT_OK (-1), which
	  		// matches neither 9 nor 8, so the label stays empty.
	  		int barcodeType = intent.getIntExtra("SCAN_RESULT_TYPE", resultCode);
	  		String barcodeTypeStr = "";
	  		
	  		String barcode = intent.getStringExtra("SCAN_RESULT");
	  		// substring(0, 3) needs a barcode of at least three characters.
	  		Log.d(TAG, "Got barcode: " + barcode + ", substring: " + barcode.substring(0, 3));
	  		
	  		
	  		if (barcode.substring(0, 3).equals("978") || barcode.substring(0, 3).equals("979"))//isbn numbers are 978 and 979
	  		{
				final CharSequence text = "Sorry, we do not support that barcode. Please try scanning another one.";
				runOnUiThread(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(ScanActivity.this, text, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP + Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}});
	  		}
	  		else
	  		{
	  			// 9 is UPC-E, 8 is EAN-8
	  			if (9 == barcodeType)
	  				barcodeTypeStr = "UPCE";
	  			
	  			else if (8 == barcodeType)
	  				barcodeTypeStr = "EAN8";
	  			
	  			Log.d(TAG, "Got scan code: " + intent.getStringExtra("SCAN_RESULT"));
	  			
	  			Intent newIntent = new Intent(this, ProductActivity.class);
	  			newIntent.putExtra("gtin", barcode);
	  			newIntent.putExtra("fromScan", "true");
				// Empty for EAN-13 and UPC-A, and "UPCE" or "EAN8" otherwise.
				newIntent.putExtra("scanType", barcodeTypeStr);
	  			startActivity(newIntent);
	  		}
			
			// Finishing after both branches returns the user to the previous screen instead of
			// this blank activity; a shown toast stays up because it isn't tied to this activity's
			// window.
			finish();
	    }
	    else if(resultCode == RESULT_CANCELED)
	    {
	    	finish();
	    }
	  }
	}
