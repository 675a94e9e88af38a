/*
 * Runs a full-screen camera barcode scanner with a typed-entry field, sends each accepted code to
 * the backend and routes the user to a screen based on the reply. onCreate asks for camera
 * permission and builds the picker and its overlay only once the permission is granted. The
 * picker's callbacks (didScanBarcode, didManualSearch) feed processBarcode, which filters codes
 * and calls fetchProduct. fetchProduct posts through the application's Volley queue and hands the
 * reply to loadScanResult, which writes into static fields on Utils before opening the next screen
 * or restarting the scanner. The read flag marks typed entries, and the stored token decides
 * whether shake-for-random-product and the add-product flow are offered.
 */
package com.bridevel.android.tab3;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bridevel.android.MainActivity;
import com.bridevel.android.MyApplication;
import com.bridevel.android.R;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.Appirater;
import com.bridevel.android.constant.GPSTracker;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.gcm.PushTokenizer;
import com.bridevel.android.utils.OnShakeListener;
import com.bridevel.android.utils.ShakeDetector;
import com.mirasense.scanditsdk.ScanditSDKAutoAdjustingBarcodePicker;
import com.mirasense.scanditsdk.interfaces.ScanditSDK;
import com.mirasense.scanditsdk.interfaces.ScanditSDKListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ScanditSDKBarcodeActivity extends AppCompatActivity implements ScanditSDKListener {

    /**
     * Key handed to the picker's constructor in initializeAndStartBarcodeScanning.
     */
    public static final String sScanditSdkAppKey = "YOUR_SCANDIT_APP_KEY";
    /**
     * Stays null until the camera permission is granted and initializeAndStartBarcodeScanning
     * runs, which is why onPause, onResume and the error paths check it before use.
     */
    private ScanditSDK mBarcodePicker;
    Bundle intentExtras;
    /**
     * Request codes that onRequestPermissionsResult matches to decide whether to start scanning or
     * to create the GPS tracker.
     */
    private static final int REQUEST_CAMERA = 3;
    private static final int REQUEST_LOCATION = 5;
    private static String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
    private static String[] PERMISSION_LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Only barcode_type gets the empty-string initializer; barcode_number stays null until a scan
     * or a typed entry sets it.
     */
    String barcode_number, barcode_type = "";
    EditText edBarcode;
    TextView title, OnOff,msg;
    ImageView hint;
    Typeface regu, light, tf;
    /**
     * Local mirror of the torch state, since toggleFlash decides on, or off, from this flag rather
     * than asking the picker.
     */
    private boolean blnFlashOn = false;
    private ProgressHUD mProgressHUD;
    private boolean isUserLoggedIn;
    private HashMap<String, String> requestParams;
    private String token;
    private String requestUrl;
    /**
     * True for typed entries and false for camera scans; it is sent to the server as "read" and
     * makes loadScanResult treat any reply carrying "status" as an unsupported barcode.
     */
    private boolean read = false;
    /**
     * Null until coarse location is granted; fetchProduct then sends no coordinates.
     */
    GPSTracker gpsTracker;
    /**
     * The sensor manager, accelerometer and shake detector are created only for a logged-in user
     * (non-empty token), so they stay null otherwise and onPause and onResume skip sensor
     * registration.
     */
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;
    private TextView txtShakeInfo;

    private String TAG = ScanditSDKBarcodeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature are set before super.onCreate and before any
        // content view exists, because requestWindowFeature has to precede setContentView.
        initialize();
        super.onCreate(savedInstanceState);
        AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));
        mProgressHUD = ProgressHUD.getProgressDialogOnly(this);
        // Extras are present when the activity is opened from a push; its id is passed to
        // PushTokenizer so the push can be marked as read.
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            PushTokenizer p = new PushTokenizer(this);
            p.readPush(intentExtras.getString("push_id"));
        }
        //Initialize and start barcode scanning if has necessary permissions
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission no content view is set yet; scanning starts later from
            // onRequestPermissionsResult if the user grants it.
            requestCameraPermissions();
        } else {
            initializeAndStartBarcodeScanning();
        }
        // The token must be loaded before initShakeListener, which reads its length; onResume also
        // relies on it being non-null.
        token = Utils.getSharedData(ScanditSDKBarcodeActivity.this, "token", "");
        initShakeListener();
    }

    void requestCameraPermissions() {
        // Both branches make the same request, so the rationale check does not change behaviour;
        // the answer arrives in onRequestPermissionsResult under REQUEST_CAMERA.
        if (ActivityCompat.shouldShowRequestPermissionRationale(ScanditSDKBarcodeActivity.this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(ScanditSDKBarcodeActivity.this, PERMISSIONS_CAMERA,
                    REQUEST_CAMERA);
        } else {
            ActivityCompat.requestPermissions(ScanditSDKBarcodeActivity.this, PERMISSIONS_CAMERA, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result is checked because each request asks for a single permission. A
        // denied camera leaves the activity with no picker, and a denied location leaves
        // gpsTracker null.
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initializeAndStartBarcodeScanning();
            }
        } else if (requestCode == REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gpsTracker = new GPSTracker(this);
            }
        }

    }

    private void initShakeListener() {
        // The detector is only built here; it is registered with the accelerometer in onResume and
        // removed in onPause.
        if (token.length() > 0) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mShakeDetector = new ShakeDetector();
            mShakeDetector.setOnShakeListener(new OnShakeListener() {
                @Override
                public void onShakeDetected() {
                    handleShakeEvent();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // Stopping the picker and unregistering the shake detector on pause keeps the camera and
        // accelerometer idle in the background; onResume reverses both.
        if (mBarcodePicker != null) {
            mBarcodePicker.stopScanning();
        }
        /** Accelerometer **/
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mShakeDetector);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mBarcodePicker != null) {
            mBarcodePicker.startScanning();
        }
        if (mSensorManager != null) {
            mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        // The "barcode_scanned" preference defaults to "1", so the shake hint shows until
        // processBarcode writes "0" on the first accepted code; after that it is hidden on later
        // resumes.
        if (txtShakeInfo != null && token.length() > 0) {
            txtShakeInfo.setVisibility(Utils.getSharedData(ScanditSDKBarcodeActivity.this, "barcode_scanned", "1").equals("1") ? View.VISIBLE : View.INVISIBLE);
        }
        super.onResume();
    }


    public void initialize() {
        // Requests a full-screen window with no title bar; called from onCreate before
        // super.onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void initializeAndStartBarcodeScanning() {
        // Location is requested here, so a user who has just granted the camera may see the
        // location prompt right after.
        checkForLocationPermission();  // check for location permissions
        int[] size = Utilities.GetScreenDimensions(ScanditSDKBarcodeActivity.this);  // get Screen dimensions
        ScanditSDKAutoAdjustingBarcodePicker picker = new ScanditSDKAutoAdjustingBarcodePicker(this,
                sScanditSdkAppKey, 0);
        picker.setBackgroundColor(Color.parseColor("#000000"));
        // The picker becomes the base content view, and the scan overlay is layered over it with
        // addContentView, sized to the full screen (size[0] width, size[1] height).
        setContentView(picker);

        FrameLayout scanScreen = (FrameLayout) getLayoutInflater().inflate(R.layout.layout_scandit_scan_screen, null);
        FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(size[0], size[1]);
        addContentView(scanScreen, vp);
        // The no-autofocus notice appears only when the caller passes autoFocus as the string
        // "false"; hasExtra guards the lookup first.
        if (getIntent().hasExtra("autoFocus")) {
            if (getIntent().getStringExtra("autoFocus").equals("false")) {
                scanScreen.findViewById(R.id.txt_scan_no_auto_focus).setVisibility(View.VISIBLE);
            }
        }

        // Change status bar and navigation bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = ScanditSDKBarcodeActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#99371F"));
            window.setNavigationBarColor(Color.parseColor("#000000"));
        }

        txtShakeInfo = (TextView) scanScreen.findViewById(R.id.txtShakeInfo);
        // These ids are found through the activity because the overlay was added to its content;
        // the typefaces loaded below are also used later by InfoDialog.
        edBarcode = (EditText) findViewById(R.id.edBarcode);
        title = (TextView) findViewById(R.id.action_title);
        msg = (TextView) findViewById(R.id.msg);
        OnOff = (TextView) findViewById(R.id.fl);
        OnOff.setText(getResources().getString(R.string.on));
        hint = (ImageView) findViewById(R.id.imageView15);
        tf = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");
        light = Typeface.createFromAsset(getResources().getAssets(), "Biko_Light.otf");
        regu = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
        title.setTypeface(regu);
        msg.setTypeface(regu);
        OnOff.setTypeface(regu);
        edBarcode.setTypeface(regu);
        mBarcodePicker = picker;
        // Registering the activity on the overlay is what delivers didScanBarcode, didManualSearch
        // and didCancel here.
        mBarcodePicker.getOverlayView().addListener(this);
        mBarcodePicker.getOverlayView().showSearchBar(false);
        // With QR and DataMatrix off, the picker only reports the linear symbologies it still has
        // enabled.
        mBarcodePicker.setQrEnabled(false);
        mBarcodePicker.setDataMatrixEnabled(false);

        edBarcode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the EditText still take focus and open the keyboard. Each
                // call to setSoftInputMode sets the whole mode, so the ADJUST_RESIZE call is the
                // one that stays in effect.
                hint.setVisibility(View.VISIBLE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                return false;
            }
        });
        edBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first click only swaps in this inner listener; from the second click on, the
                // hint is shown and the soft input mode is set.
                edBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hint.setVisibility(View.VISIBLE);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                });
            }
        });
        edBarcode.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed; other editor actions return false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    barcode_number = edBarcode.getText().toString();
                    // An empty field shows an error dialog instead of sending a request; input is
                    // not trimmed, so a lone space is still searched.
                    if (!ScanditSDKBarcodeActivity.this.barcode_number.equalsIgnoreCase("")) {
                        didManualSearch(barcode_number);
                    } else {
                        InfoDialog(getString(R.string.error), getResources().getString(R.string.enterBarcode));
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }



    private void checkForLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(this, PERMISSION_LOCATION, REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(this, PERMISSION_LOCATION, REQUEST_LOCATION);
            }
        } else {
            gpsTracker = new GPSTracker(this);
        }
    }


    @Override
    public void didScanBarcode(String barcode, String symbology) {
        // rectify barcode type
        if (symbology.equals("EAN8") || symbology.equals("UPCE")) {
            barcode_type = symbology;
        } else {
            barcode_type = "";
        }

        // Marks the code as camera-read. Scanning is stopped before processing so the same code is
        // not reported again while the request runs; the reject and error paths restart it.
        read = false;
        mBarcodePicker.stopScanning();


        // Remove any non-printable ascii characters
        String cleanedBarcode = "";
        for (int i = 0; i < barcode.length(); i++) {
            if (barcode.charAt(i) > 30) {
                cleanedBarcode += barcode.charAt(i);
            }
        }

        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 500 ms as feedback that a code was read.
        v.vibrate(500);
        processBarcode(symbology, cleanedBarcode);
        Appirater.significantEvent(this);

    }

    public void toggleFlash(View v) {
        // The label names the next action: it reads "on" while the torch is off and "off" while it
        // is lit.
        if (!blnFlashOn) {
            mBarcodePicker.switchTorchOn(true);
            blnFlashOn = true;
            OnOff.setText(getResources().getString(R.string.off));
        } else {
            mBarcodePicker.switchTorchOn(false);
            blnFlashOn = false;
            OnOff.setText(getResources().getString(R.string.on));
        }
    }

    public void closeScanner(View v) {
        // Delegates to onBackPressed so the close button and the back key navigate the same way.
        onBackPressed();
    }

    private void processBarcode(String symbology, String barcode) {
        // ISBN (978/979 prefix) and too short codes are rejected
        if (barcode.length() > 3 && !barcode.substring(0, 3).equals("978") && !barcode.substring(0, 3).equals("979")) {
            // The code is written both to the static Utils.barcode_number, for other screens, and
            // to this field, which fetchProduct sends.
            Utils.barcode_number = barcode;
            barcode_number = barcode;
            // Writing "0" hides the shake hint on later resumes (see onResume).
            Utils.saveSharedData(ScanditSDKBarcodeActivity.this, "barcode_scanned", "0");

            fetchProduct(false);
        } else {
            if (mBarcodePicker != null) {
                mBarcodePicker.startScanning();
            }
            // The dialog is posted to the UI thread, so this rejection path also works if the
            // method is called from a non-UI callback.
            ScanditSDKBarcodeActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    InfoDialog(getString(R.string.error), getResources().getString(R.string.isbn_error));
                }
            });
        }
    }


    /**
     * Checks a GTIN check digit. The input must be all digits, and lengths 8, 12 and 13 are
     * left-padded with zeros to 14; any other length, or an empty string, returns false. The first
     * 13 digits are weighted 3,1,3,… and summed. For "4006381333931", padded to "04006381333931",
     * the sum is 89, giving (10-9)%10 = 1, which matches the last digit, so the code is valid.
     */
    private boolean validateBarcode(String barcode) {
        String pattern = ("[0-9]+");
        boolean result = false;
        if (barcode.matches(pattern)) {
            switch (barcode.length()) {
                case 8:
                    barcode = "000000" + barcode;
                    break;
                case 12:
                    barcode = "00" + barcode;
                    break;
                case 13:
                    barcode = "0" + barcode;
                    break;
                case 14:
                    break;
                default:
                    return result;
            }
            int sum = Integer.parseInt(Character.toString(barcode.charAt(0))) * 3 + Integer.parseInt(Character.toString(barcode.charAt(1))) + Integer.parseInt(Character.toString(barcode.charAt(2))) * 3 + Integer.parseInt(Character.toString(barcode.charAt(3))) + Integer.parseInt(Character.toString(barcode.charAt(4))) * 3 + Integer.parseInt(Character.toString(barcode.charAt(5))) + Integer.parseInt(Character.toString(barcode.charAt(6))) * 3 + Integer.parseInt(Character.toString(barcode.charAt(7))) + Integer.parseInt(Character.toString(barcode.charAt(8))) * 3 + Integer.parseInt(Character.toString(barcode.charAt(9))) + Integer.parseInt(Character.toString(barcode.charAt(10))) * 3 + Integer.parseInt(Character.toString(barcode.charAt(11))) + Integer.parseInt(Character.toString(barcode.charAt(12))) * 3;
            // The outer modulo turns a sum that is already a multiple of 10 into check digit 0
            // instead of 10.
            sum = (10 - (sum % 10)) % 10;
            int last = Integer.parseInt(Character.toString(barcode.charAt(13)));
            result = (sum == last);
        }

        return result;
    }

    @Override
    public void didManualSearch(String entry) {
        // Typed entries are flagged as read, and the type is cleared so an EAN8 or UPCE value from
        // an earlier camera scan is not sent with them.
        read = true;
        barcode_type = "";
        processBarcode("", entry);
    }

    @Override
    public void didCancel() {
        // Cancel only pauses the camera; the activity stays open.
        mBarcodePicker.stopScanning();
    }

    @Override
    public void onBackPressed() {
        Log.e("ScanditSDK", "onbackpresscalled");
        if (mBarcodePicker != null) {
            mBarcodePicker.stopScanning();
        }
        // The "scan" preference defaults to "1", in which case MainActivity is started after
        // finishing; otherwise the activity simply finishes and reveals whatever is beneath it.
        if (Utils.getSharedData(this, "scan", "1").equals("1")) {
            finish();
            Intent i = new Intent(ScanditSDKBarcodeActivity.this, MainActivity.class);
            startActivity(i);
        } else {
            finish();
        }
    }

    /**
     * @param shakeProduct Pass true to fetch shake product (random product) and false to fetch scanned barcode
     */
    private void fetchProduct(boolean shakeProduct) {
        // Each call builds a new map. A shake request carries only the token, while a scan request
        // adds the code, the optional type, location and read flag.
        requestParams = new HashMap<>();
        requestParams.put("token", token);
        if (!shakeProduct) {
            requestParams.put("barcode_number", barcode_number);
            if (barcode_type != null && !barcode_type.isEmpty()) {
                requestParams.put("barcode_type", barcode_type);
            }
            // A latitude of exactly 0.0 is treated as no fix, so coordinates are sent only when
            // the tracker reports a non-zero latitude.
            if (gpsTracker != null && gpsTracker.canGetLocation() && gpsTracker.getLatitude() != 0.0) {
                requestParams.put("lat", String.valueOf(gpsTracker.getLatitude()));
                requestParams.put("lng", String.valueOf(gpsTracker.getLongitude()));
            }
            if (read) {
                // "read" is sent only when true, as the string "true"; camera scans omit it.
                requestParams.put("read", "" + read);
            }
        }

        // Shake requests go to the random-product endpoint and scans go to URL + SCAN.
        requestUrl = shakeProduct ? Utils.RANDOM_PRODUCT_URL : Utils.URL + Utils.SCAN;
        // the session token is kept out of the log
        HashMap<String, String> loggedParams = new HashMap<>(requestParams);
        loggedParams.remove("token");
        Log.d("PRODUCT REQUEST", requestUrl + loggedParams);
        // Because a non-null JSON body is passed, Volley sends this request as a POST carrying
        // requestParams as the JSON body.
        JsonObjectRequest productFetchRequest = new JsonObjectRequest(requestUrl, new JSONObject(requestParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("ScanditSDKBarcodeRee", "" + response);
                        mProgressHUD.dismiss();
                        if (mBarcodePicker != null) {
                            mBarcodePicker.stopScanning();
                        }
                        // A random product is stored in Utils.JSON_SCAN for AvoidProducts, and
                        // this activity stays open beneath it with the camera stopped.
                        if (shakeProduct) {
                            Utils.JSON_SCAN = response.toString();
                            Intent i = new Intent(ScanditSDKBarcodeActivity.this, AvoidProducts.class);
                            startActivity(i);
                            ScanditSDKBarcodeActivity.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        } else {
                            loadScanResult(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the HUD is dismissed and the scanner restarted so the user
                        // can try again, after the error is reported and logged.
                        AirbrakeNotifier.notify(error);
                        Log.e("ScanditSDKBarcodeError", "" + error);
                        mProgressHUD.dismiss();
                        if (mBarcodePicker != null) {
                            mBarcodePicker.startScanning();
                        }
                        Utilities.ShowErrorMessage("Error", getString(R.string.general_error_message), ScanditSDKBarcodeActivity.this);
                    }
                });
        // A 10-second timeout with zero retries means each request is attempted exactly once.
        productFetchRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
        // The showing HUD acts as an in-flight marker: a call made while a request is pending,
        // such as a shake during a scan lookup, is not queued, though show() is still called.
        if (!mProgressHUD.isShowing()) {
            ((MyApplication) getApplication()).addToRequestQueue(productFetchRequest, "random");
        }
        mProgressHUD.show();
    }

    /**
     * Parse the scanned product and populate the App with data, raise error messages if any
     *
     * @param dataObject Product data
     */
    public void loadScanResult(JSONObject dataObject) {
        try {
            // The raw reply is saved before any branching, so even not-found and error replies are
            // available to later screens.
            Utils.JSON_SCAN = dataObject.toString();
            if (dataObject.has("status")) {
                // Replies with "status" are only acted on for camera scans; for typed entries they
                // show the unsupported-barcode dialog below. Suggestion fields are cleared first
                // so values from an earlier scan do not leak into Step1.
                if (!read) {
                    Utils.SugCompany = Utils.SugBrand = Utils.SugProduct = Utils.tempBrandID = null;
                    // Status "0" has no suggestions. A logged-in user is taken to Step1 with this
                    // activity finished, and a guest stays here with a not-found dialog. Status
                    // values other than "0" and "2" lead to no navigation or dialog.
                    if (dataObject.getString("status").equals("0")) {
                        Utils.Gtin = dataObject.getString("gtin");
                        Utils.barcode_scan_id = dataObject.getString("barcode_scan_id");
                        Utils.Status = "2";

                        if (token.length() > 0) {
                            finish();
                            Intent i = new Intent(ScanditSDKBarcodeActivity.this, Step1.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        } else {
                            mBarcodePicker.startScanning();
                            InfoDialog(getString(R.string.error), getString(R.string.product_not_found));
                        }
                    }
                    // Status "2" carries a "suggested" object whose company, brand and product
                    // names prefill Step1; the routing then matches status "0", with an extra
                    // report sent to AirbrakeNotifier.
                    if (dataObject.getString("status").equals("2")) {
                        // tempBrandID is reset first so a brand id from an earlier scan cannot
                        // carry over.
                        Utils.tempBrandID = "";
                        Utils.Status = "2";
                        JSONObject jo1 = dataObject.getJSONObject("suggested");
                        if (jo1.has("company")) {
                            // org.json's getString returns the text "null" for a JSON null, so
                            // this comparison skips suggestions the server sent as null.
                            if (!jo1.getString("company").equals("null")) {
                                Utils.SugCompany = jo1.getJSONObject("company").getString("name");
                            }
                        }
                        if (jo1.has("brand")) {
                            if (!jo1.getString("brand").equals("null")) {
                                JSONObject Bra = jo1.getJSONObject("brand");
                                Utils.SugBrand = Bra.getString("name");
                                // A brand without an id leaves tempBrandID as "", the same value
                                // set before parsing began.
                                if (Bra.has("id")) {
                                    Utils.tempBrandID = Bra.getString("id");
                                } else {
                                    Utils.tempBrandID = "";
                                }
                            }
                        }

                        if (jo1.has("product")) {
                            if (!jo1.getString("product").equals("null")) {
                                Utils.SugProduct = jo1.getJSONObject("product").getString("name");
                            }
                        }
                        Utils.Gtin = dataObject.getString("gtin");
                        Utils.barcode_scan_id = dataObject.getString("barcode_scan_id");

                        if (token.length() > 0) {
                            finish();
                            Intent i = new Intent(ScanditSDKBarcodeActivity.this, Step1.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            AirbrakeNotifier.notify(new Throwable("Product not found, ask user to add product"));
                        } else {
                            mBarcodePicker.startScanning();
                            InfoDialog(getString(R.string.error), getString(R.string.product_not_found));
                            AirbrakeNotifier.notify(new Throwable("Product not found, ask user to login"));
                        }
                    }
                } else {
                    if (mBarcodePicker != null) {
                        mBarcodePicker.startScanning();
                    }
                    InfoDialog(getString(R.string.error), getResources().getString(R.string.general_barcode_error));
                    AirbrakeNotifier.notify(new Throwable("Barcode not supported"));
                }
            } else if (dataObject.has("product")) {
                // A reply with "product" set to null shows the server's message when one is given;
                // without a message nothing is shown and the scanner stays stopped.
                if (dataObject.getString("product").equals("null")) {
                    if (dataObject.has("message")) {
                        if (mBarcodePicker != null) {
                            mBarcodePicker.startScanning();
                        }
                        InfoDialog("", dataObject.getString("message"));
                    }
                } else {
                    // A found product opens AvoidProducts, passing the scanned code itself under
                    // the barcode_scan_id extra; this activity is not finished.
                    Intent i = new Intent(ScanditSDKBarcodeActivity.this, AvoidProducts.class);
                    i.putExtra("barcode_scan_id", barcode_number);
                    startActivity(i);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            }
        } catch (Exception e) {
            // Any parsing failure, such as a missing gtin or suggested key, restarts the scanner
            // and is reported, but no dialog is shown to the user.
            if (mBarcodePicker != null) {
                mBarcodePicker.startScanning();
            }
            AirbrakeNotifier.notify(e);
            Log.e("SCANRESULT", "error in parsing data");
        }
    }

    /**
     * Fetch a random product when the device is shaken
     */
    private void handleShakeEvent() {
        // Random-product fetch triggered by the shake detector; it is only wired up for logged-in
        // users.
        fetchProduct(true);
    }

    public void InfoDialog(String title, String msg) {
        // Builds an untitled dialog from the emainfo layout with the title in the bold face and
        // the message in the regular face, sized to the screen and pinned to the top. The OK
        // button only dismisses it, and the scanner state is left as the caller set it.
        final Dialog info = new Dialog(ScanditSDKBarcodeActivity.this, R.style.ThemeDialogCustom);
        info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        info.getWindow().setWindowAnimations(R.style.DialogAnimation);
        RelativeLayout layout_messages = (RelativeLayout) ViewGroup.inflate(ScanditSDKBarcodeActivity.this, R.layout.emainfo, null);
        TextView tv2 = (TextView) layout_messages.findViewById(R.id.tvWhy);
        tv2.setTypeface(tf);
        tv2.setText(title);
        ((TextView) layout_messages.findViewById(R.id.tvEmailInfo)).setTypeface(regu);
        ((TextView) layout_messages.findViewById(R.id.tvEmailInfo)).setText(msg);
        ((TextView) layout_messages.findViewById(R.id.tvOk)).setTypeface(tf);
        RelativeLayout Close = (RelativeLayout) layout_messages.findViewById(R.id.okbtn);
        Close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                info.dismiss();
            }
        });
        info.setContentView(layout_messages);
        // The dialog window is stretched to the full screen dimensions returned by Utilities.
        int[] size = Utilities.GetScreenDimensions(ScanditSDKBarcodeActivity.this);
        info.getWindow().getAttributes().width = size[0];
        info.getWindow().getAttributes().height = size[1];
        info.getWindow().getAttributes().gravity = Gravity.TOP;
        info.show();
    }

    /**
     * AsyncTask variant of the scan lookup that builds form pairs in the background and posts them
     * with Utilities.postData. Its reply handling matches loadScanResult, except that it does not
     * clear earlier suggestions, sends no not-found reports and always sends location without the
     * 0.0 check.
     */
    class Lookup extends AsyncTask<Void, Void, Void> {
        ArrayList<NameValuePair> pair;
        JSONObject jo;

        /**
         * This task's own HUD, separate from the activity's mProgressHUD field of the same name.
         */
        private ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog can be cancelled, but the listener is empty, so cancelling only hides the
            // HUD and the post still goes ahead.
            mProgressHUD = ProgressHUD.show(ScanditSDKBarcodeActivity.this, "", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The background step only assembles parameters; the token is added only when
            // non-empty, and the network call happens later in onPostExecute.
            pair = new ArrayList<NameValuePair>();
            Log.e("NUMBER", barcode_number);
            pair.add(new BasicNameValuePair("barcode_number", barcode_number));
            if (barcode_type != null && !barcode_type.isEmpty()) {
                pair.add(new BasicNameValuePair("barcode_type", barcode_type));
            }
            if (ScanditSDKBarcodeActivity.this.token.length() > 0) {
                pair.add(new BasicNameValuePair("token", token));
            }
            if (gpsTracker != null && gpsTracker.canGetLocation()) {
                pair.add(new BasicNameValuePair("lat", String.valueOf(gpsTracker.getLatitude())));
                pair.add(new BasicNameValuePair("lng", String.valueOf(gpsTracker.getLongitude())));
            }
            if (read) {
                pair.add(new BasicNameValuePair("read", "" + read));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The Handler is created in onPostExecute on the main thread, so handleMessage runs on
            // the main looper and runOnUiThread executes its runnable at once.
            Utilities.postData(Utils.URL + Utils.SCAN, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    // An empty "error" string means success; any other value dismisses the HUD,
                    // restarts the scanner and shows the network-disconnect message.
                    if (b.getString("error").length() == 0) {
                        final String JsonString = b.getString("data");
                        ScanditSDKBarcodeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressHUD.dismiss();
                                try {
                                    // If the reply fails to parse, jo stays as it was (null on the
                                    // first run), and the next block's exception is caught by its
                                    // own catch and reported.
                                    jo = new JSONObject(JsonString);
                                    Utils.JSON_SCAN = jo.toString();
                                } catch (Exception ex) {
                                    AirbrakeNotifier.notify(ex);
                                }

                                try {
                                    if (jo.has("status")) {
                                        // As in loadScanResult, a status reply is honoured only
                                        // for camera scans; typed entries get the
                                        // unsupported-barcode dialog.
                                        if (!read) {
                                            if (jo.getString("status").equals("0")) {
                                                Utils.Gtin = jo.getString("gtin");
                                                Utils.barcode_scan_id = jo.getString("barcode_scan_id");
                                                Utils.Status = "2";
                                                if (token.length() > 0) {
                                                    finish();
                                                    Intent i = new Intent(ScanditSDKBarcodeActivity.this, Step1.class);
                                                    startActivity(i);
                                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                                } else {
                                                    mBarcodePicker.startScanning();
                                                    InfoDialog(getString(R.string.error), getString(R.string.product_not_found));
                                                }
                                            }

                                            // Status "2" prefills the suggested company, brand and
                                            // product for Step1 before the same logged-in or guest
                                            // routing as status "0".
                                            if (jo.getString("status").equals("2")) {
                                                Utils.tempBrandID = "";
                                                Utils.Status = "2";
                                                JSONObject jo1 = jo.getJSONObject("suggested");
                                                if (jo1.has("company")) {
                                                    if (!jo1.getString("company").equals("null")) {
                                                        Utils.SugCompany = jo1.getJSONObject("company").getString("name");
                                                    }
                                                }
                                                if (jo1.has("brand")) {
                                                    if (!jo1.getString("brand").equals("null")) {
                                                        JSONObject Bra = jo1.getJSONObject("brand");
                                                        Utils.SugBrand = Bra.getString("name");
                                                        if (Bra.has("id")) {
                                                            Utils.tempBrandID = Bra.getString("id");
                                                        } else {
                                                            Utils.tempBrandID = "";
                                                        }
                                                    }
                                                }

                                                if (jo1.has("product")) {
                                                    if (!jo1.getString("product").equals("null")) {
                                                        Utils.SugProduct = jo1.getJSONObject("product").getString("name");
                                                    }
                                                }
                                                Utils.Gtin = jo.getString("gtin");
                                                Utils.barcode_scan_id = jo.getString("barcode_scan_id");
                                                if (token.length() > 0) {
                                                    finish();
                                                    Intent i = new Intent(ScanditSDKBarcodeActivity.this, Step1.class);
                                                    startActivity(i);
                                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                                } else {
                                                    mBarcodePicker.startScanning();
                                                    InfoDialog(getString(R.string.error), getString(R.string.product_not_found));

                                                }
                                            }
                                        } else {
                                            mBarcodePicker.startScanning();
                                            InfoDialog(getString(R.string.error), getResources().getString(R.string.general_barcode_error));
                                        }
                                    } else if (jo.has("product")) {
                                        // A null product with a message restarts the scanner and
                                        // shows the message; a non-null product opens
                                        // AvoidProducts with the scanned code as its
                                        // barcode_scan_id extra.
                                        if (jo.getString("product").equals("null")) {
                                            if (jo.has("message")) {
                                                mBarcodePicker.startScanning();
                                                InfoDialog("", jo.getString("message"));
                                            }
                                        } else {
                                            Intent i = new Intent(ScanditSDKBarcodeActivity.this, AvoidProducts.class);
                                            i.putExtra("barcode_scan_id", barcode_number);
                                            startActivity(i);
                                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                        }
                                    }
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    } else {
                        mProgressHUD.dismiss();
                        mBarcodePicker.startScanning();
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), ScanditSDKBarcodeActivity.this);

                    }
                    return false;
                }
            }));
        }
    }
}
