package com.bridevel.android;

import com.bridevel.android.constant.Utilities;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.mirasense.scanditsdk.ScanditSDKAutoAdjustingBarcodePicker;
import com.mirasense.scanditsdk.interfaces.ScanditSDK;
import com.mirasense.scanditsdk.interfaces.ScanditSDKListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/*
 * Implements barcode scanning using the Scandit SDK.
 */
public class ScanditSDKBarcodeActivity extends Activity implements ScanditSDKListener {

	private ScanditSDK mBarcodePicker;

	// Enter your Scandit SDK App key here.
	public static final String sScanditSdkAppKey = "YOUR_SCANDIT_APP_KEY";

	private boolean blnFlashOn = false;

	// For shake motion detection.
	private SensorManager mSensorManager;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity

	private String TAG = "ScanditSDKBarcodeActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If this is an old version then redirect to update
		Utilities.checkCurrentVersion(this);

		PushTokenizer pt = new PushTokenizer(this);
		pt.getDeviceToken();

		// accelerometer shake detection setup
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		mAccel = 0.00f;
		// Both start at gravity so the first reading at rest gives a delta near 0. Starting from 0
		// would give a first delta of about 9.8, enough to cross the threshold of 8 and open a
		// random product at once.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;

		// Must run in onCreate: onResume and onPause use mBarcodePicker and would fail if it were
		// unset.
		initializeAndStartBarcodeScanning();

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onPause() {
		// When the activity is in the background immediately stop the scanning
		// to save resources and free the camera
		mBarcodePicker.stopScanning();

		// stop accelerometer sensor
		mSensorManager.unregisterListener(mSensorListener);

		super.onPause();
	}

	@Override
	protected void onResume() {
		// This method is called when the activity is loaded.
		// We start scanning immediately.
		mBarcodePicker.startScanning();

		// start accelerometer sensor back up
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		super.onResume();
	}

	private final SensorEventListener mSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			// Magnitude of the acceleration vector in m/s², gravity included, so a phone lying
			// still reads about 9.81 whatever its orientation.
			mAccelCurrent = (float) Math.sqrt((double) (x * x + y * y + z * z));
			float delta = mAccelCurrent - mAccelLast;
			// Filtered value: each reading keeps 90% of the previous one and adds the new change.
			// A steady pull decays toward 0, while a sharp shake adds up over a few readings.
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			// Threshold in m/s² on the filtered value, not on raw acceleration.
			if (mAccel > 8) {
				openRandomProduct();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	// Open random product when shake detected. TODO: Make the shake detector
	// filter out random bumps, eg 5 times in a secondISH.
	private void openRandomProduct() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Unregistered before the request so further shakes while it runs cannot start more
		// requests or stack more dialogs.
		mSensorManager.unregisterListener(mSensorListener);
		// This is a progress dialog that will be dismissed by the handler
		// after a response immediately below.
		final ProgressDialog progressDialog = new ProgressDialog(
				ScanditSDKBarcodeActivity.this);
		progressDialog.setTitle("");
		progressDialog.setMessage(getResources().getString(R.string.opening_random_product));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();

		String url = Utilities.AddUserToken(BridevelActivity.hostUrl
				+ "/api/v2/products/random", ScanditSDKBarcodeActivity.this);

		// The Handler binds to the looper of the calling thread. Sensor events registered without
		// a handler arrive on the main thread, so the dialog is dismissed and the activity started
		// there.
		Utilities.postData(url, params, new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				progressDialog.dismiss();
				Bundle b = msg.getData();
				if (b.getString("error").length() == 0) {
					// no error while submitting
					Log.d(TAG, "got random product data: "
							+ b.getString("data"));
					Intent i = new Intent(ScanditSDKBarcodeActivity.this,
							ProductActivity.class);
					i.putExtra("productJson", b.getString("data"));
					startActivity(i);
					// The scanner is finished so Back from the product returns past it.
					finish();
				} else {
					Log.d(TAG, "error opening random product err: " + b.getString("error"));
					Utilities.ShowErrorMessage("Error", "Error while submitting ex: "
							+ b.getString("error"),
							ScanditSDKBarcodeActivity.this);
					mSensorManager.registerListener(mSensorListener,
							mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
							SensorManager.SENSOR_DELAY_NORMAL);
				}
				// Returning false lets the Handler's own handleMessage run as well; the plain
				// Handler here does nothing in it.
				return false;
			}
		}));

	}

	public void initializeAndStartBarcodeScanning() {
		// Switch to fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Don't display the title bar (which would take away some space from
		// the scanner view).
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Get screen dimensions
		int[] screenDim = Utilities.GetScreenDimensions(ScanditSDKBarcodeActivity.this);

		// Initialize the ScanditSDKAutoAdjustingBarcodePicker with the maximum
		// allowed search area and start immediately.
		ScanditSDKAutoAdjustingBarcodePicker barcodePicker = new ScanditSDKAutoAdjustingBarcodePicker(
				this, this.sScanditSdkAppKey, 0);
		barcodePicker.setBackgroundColor(getResources().getColor(
				R.color.black));

		// requestWindowFeature above must come before setContentView; addContentView then layers
		// the overlay over the picker.
		setContentView(barcodePicker);

		// Custom view on top of scan (overlays buttons and the like)
		LayoutInflater viewInflater = getLayoutInflater();
		FrameLayout scanScreen = (FrameLayout) viewInflater.inflate(
				R.layout.layout_scandit_scan_screen, null);

		// Index 0 is used as the width and index 1 as the height.
		LayoutParams vp = new LayoutParams(screenDim[0], screenDim[1]);
		
		addContentView(scanScreen, vp);
		
		// show no auto focus warning if it is needed
		if(getIntent().hasExtra("autoFocus") && getIntent().getStringExtra("autoFocus").equals("false")) {
			// Shown only when the "autoFocus" extra is the string "false"; without the extra it
			// stays hidden.
			View txtNoAutoFocus = scanScreen.findViewById(R.id.txt_scan_no_auto_focus);
			txtNoAutoFocus.setVisibility(View.VISIBLE);
		}
		
		mBarcodePicker = barcodePicker;
		// Set the scanning callback to this class so we can make use of the
		// code that processes the barcodes.
		mBarcodePicker.getOverlayView().addListener(this);
		// We don't need the search bar that is offered by Scandit as we
		// create our own.
		mBarcodePicker.getOverlayView().showSearchBar(false);
		// We won't be using QR codes or datamatrix
		mBarcodePicker.setQrEnabled(false);
		mBarcodePicker.setDataMatrixEnabled(false);
	}

	// This is the callback that is called when a valid barcode is scanned. We
	// process the data and if it is not a book isbn we open the
	// product view.
	@Override
	public void didScanBarcode(String barcode, String scanType) {
		String correctedBarcode = "";

		// Drops characters with codes 0 to 30, such as the ASCII group separator 29 in GS1 codes;
		// code 31 and above are kept.
		for (int i = 0; i < barcode.length(); i++) {
			if (barcode.charAt(i) > 30) {
				correctedBarcode += barcode.charAt(i);
			}
		}

		// 500 argument specifies duration of vibrate in milliseconds
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(500);

		// We found something so let's process it
		processBarcode(scanType, correctedBarcode);
	}

	public void toggleFlash(View view) {
		// blnFlashOn is the only record of the torch state, starting off; the button's selected
		// state mirrors it.
		if (!blnFlashOn) {
			mBarcodePicker.switchTorchOn(true);
			blnFlashOn = true;
			findViewById(R.id.btn_scan_toggle_flash).setSelected(true);
		} else {
			mBarcodePicker.switchTorchOn(false);
			blnFlashOn = false;
			findViewById(R.id.btn_scan_toggle_flash).setSelected(false);
		}
	}

	public void closeScanner(View view) {
		finish();
	}

	private void processBarcode(String scanType, String correctedBarcode) {

		// Book ISBN barcodes (978/979 prefix) are not supported
		if (correctedBarcode.substring(0, 3).equals("978")
				|| correctedBarcode.substring(0, 3).equals("979")) {

			final String text = "Sorry, we do not support that barcode. Please try scanning another one.";
			// Posted through runOnUiThread so the toast is shown on the UI thread whichever thread
			// delivers the scan.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(ScanditSDKBarcodeActivity.this, text,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();
				}
			});
		} else {
			Intent i = new Intent(ScanditSDKBarcodeActivity.this,
					ProductActivity.class);
			i.putExtra("gtin", correctedBarcode);
			i.putExtra("fromScan", "true");
			i.putExtra("scanType", scanType);
			startActivity(i);
		}
		// The scanner closes in both branches, including after the unsupported-barcode toast.
		finish();

	}

	// validate the UPC barcode
	private boolean validateBarcode(String upc) {
		String digitsRegEx = "[0-9]+";
		int[] upcNums;
		int sumTotal, sumCheck;

		// Rejects empty input and any non-digit, so the parseInt calls below always see a single
		// digit.
		if (!upc.matches(digitsRegEx)) {
			return false;
		}
		// prepends appropriate number of zeros to upc to make it 14 numbers
		// long; the last number is the check digit
		switch (upc.length()) {
		// Leading zeros add nothing to the sum and keep the check digit last. Weights therefore
		// alternate from the right, 3 on the digit before the check digit, for 8, 12, 13 and 14
		// digits alike.
		case 8:
			upc = "000000" + upc;
			break;
		case 12:
			upc = "00" + upc;
			break;
		case 13:
			upc = "0" + upc;
			break;
		case 14:
			break;
		default:
			return false;
		}
		// converts upc string to array of individual number integers
		upcNums = new int[] {
				Integer.parseInt(Character.toString(upc.charAt(0))) * 3,
				Integer.parseInt(Character.toString(upc.charAt(1))),
				Integer.parseInt(Character.toString(upc.charAt(2))) * 3,
				Integer.parseInt(Character.toString(upc.charAt(3))),
				Integer.parseInt(Character.toString(upc.charAt(4))) * 3,
				Integer.parseInt(Character.toString(upc.charAt(5))),
				Integer.parseInt(Character.toString(upc.charAt(6))) * 3,
				Integer.parseInt(Character.toString(upc.charAt(7))),
				Integer.parseInt(Character.toString(upc.charAt(8))) * 3,
				Integer.parseInt(Character.toString(upc.charAt(9))),
				Integer.parseInt(Character.toString(upc.charAt(10))) * 3,
				Integer.parseInt(Character.toString(upc.charAt(11))),
				Integer.parseInt(Character.toString(upc.charAt(12))) * 3 };
		// calculates the check digit from the sum of the weighted digits
		// modulo 10
		sumTotal = upcNums[0] + upcNums[1] + upcNums[2] + upcNums[3]
				+ upcNums[4] + upcNums[5] + upcNums[6] + upcNums[7]
				+ upcNums[8] + upcNums[9] + upcNums[10] + upcNums[11]
				+ upcNums[12];
		// The outer % 10 turns a sum ending in 0 into check digit 0 rather than 10. Example:
		// 036000291452 pads to 00036000291452, the weighted sum is 58, and (10 - 8) % 10 = 2
		// matches the last digit.
		sumCheck = (10 - (sumTotal % 10)) % 10;
		return sumCheck == Integer.parseInt(Character.toString(upc.charAt(13)));
	}

	// This is the callback that is called when the user enters a barcode into
	// the search bar.
	@Override
	public void didManualSearch(String entry) {

		// A valid entry only shows a toast; no product is opened from manual entry.
		if (validateBarcode(entry)) {
			Toast.makeText(this, "User entered: " + entry, Toast.LENGTH_LONG).show();
		} else {
			Utilities.ShowErrorMessage("Error", "Please enter a valid barcode", ScanditSDKBarcodeActivity.this);
		}

	}

	// Called when the user taps on the cancel button which is located directly
	// next to the search bar.
	@Override
	public void didCancel() {
		mBarcodePicker.stopScanning();
		finish();
	}

	// Stop scanning and close the scanner when the back button is pressed.
	@Override
	public void onBackPressed() {
		mBarcodePicker.stopScanning();
		finish();
	}

}
