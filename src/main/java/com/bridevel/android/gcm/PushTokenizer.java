/*
 * Registers the device for GCM push and reports push-related events to the app's server through
 * Utilities.postData. getDeviceToken does nothing when shared data records a submitted token for
 * the current app versionName. Otherwise it checks Play Services and registers on a background
 * thread. The registration id is always saved on the UI thread, but it is submitted only if a user
 * "token" is stored. A successful submit writes both markers, and a successful unRegister clears
 * them so the next getDeviceToken registers again. The context is cast to Activity for the error
 * dialog and runOnUiThread, so it must be one.
 */
package com.bridevel.android.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PushTokenizer {
    private Context context;
    private String TAG = "PushTokenizer";

    /**
     * Marker key: holds "true" once the server has accepted the device token.
     */
    private String devTokenCookie = "deviceTokenSubmitted";
    /**
     * Marker key: holds the versionName that was current at the last successful submit.
     */
    private String appVersionCookie = "appVersionSubmitted";
    /**
     * Request code given to the Play Services error dialog; its result comes back to the
     * Activity's onActivityResult.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public PushTokenizer(Context context) {
        this.context = context;
    }

    /**
     * After clearing, the next getDeviceToken call finds no markers and registers and submits
     * again.
     */
    public void clearTokenHistory() {
        Utilities.clearSharedData(context, devTokenCookie);
        Utilities.clearSharedData(context, appVersionCookie);
    }

    public void getDeviceToken() {
        String submitted = Utilities.getSharedData(context, devTokenCookie);
        String submittedAppVersionNumber = Utilities.getSharedData(context, appVersionCookie);

        
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String currentAppVersion = pInfo.versionName;

            // Skips only when the token marker is set to something other than "false" and the
            // stored version equals the current versionName. An app update that changes
            // versionName therefore forces a new registration and submit.
            if ((submitted != null && submitted.length() != 0 && !submitted.equals("false")) && (submittedAppVersionNumber != null && submittedAppVersionNumber.length() != 0 && submittedAppVersionNumber.equals(currentAppVersion))) {
                Log.d(TAG, "Device token already submitted");
            } else {
                if (checkPlayServices()) {
                    Log.e(TAG, "registration: got play services apk so proceed");

                    // gcm.register is a blocking network call, so it runs on a separate thread
                    // rather than the caller's.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            getRegistrationID();
                        }
                    };

                    thread.start();

                } else {
                    Log.e(TAG, "registration: No valid Google Play Services APK found.");
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-recoverable problem shows the
     * resolution dialog, an unrecoverable one is only logged, and both return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        boolean isSuccess = true;

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.e(TAG, "This device is not supported.");
            }

            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * On SERVICE_NOT_AVAILABLE this waits one second and tries again on the same thread,
     * with no retry limit. Other errors stop registration.
     */
    private void getRegistrationID() {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        boolean retry;

        do {
        retry = false;
        try {
            final String registrationId = gcm.register(Utils.GCMProjectNumber);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.saveSharedData(context, "device_token", registrationId);
                    String token = Utils.getSharedData(context, "token", "");
                    // With no user token, the registration id is only stored and the markers stay
                    // unset, so a later getDeviceToken call retries the submit.
                    if (token.length() > 0) {
                        submitDeviceToken(registrationId);
                    }
                }
            });

            Log.e(TAG, "registration: got registrationId: " + registrationId);
        } catch (Exception ex) {
            Log.d(TAG, "registration: Error while registering: " + ex.getMessage());
            // The retry decision matches the exception message text exactly; any other message
            // ends the loop after one attempt.
            if ("SERVICE_NOT_AVAILABLE".equals(ex.getMessage())) {
                try {
                    Log.e(TAG, "registration: sleeping for 1 seconds");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                retry = true;
            }
        }
        } while (retry);
    }

    /**
     * Sends the user token, app version, GCM registration id, device name and "android" to the
     * push-register endpoint. Markers are written only when the server reports no error.
     */
    private void submitDeviceToken(final String device_token) {

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            final String currentAppVersion = pInfo.versionName;

            final String device_model = getDeviceName();


            final String token = Utils.getSharedData(context, "token", "");

            List<NameValuePair> params = new ArrayList <>();

            if (token != null) {
                params.add(new BasicNameValuePair("token", token));
            }

            params.add(new BasicNameValuePair("version", currentAppVersion));
            params.add(new BasicNameValuePair("device_token", device_token));
            params.add(new BasicNameValuePair("device_model", device_model));
            params.add(new BasicNameValuePair("os", "android"));
            Log.e("PushToken",device_token);
            String url = Utils.URL + Utils.PUSH_REGISTER;
            Utilities.postData(url, params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    Bundle bundle = msg.getData();

                    // An empty "error" string means success; only then are the version and token
                    // markers saved.
                    if (bundle.getString("error").length() == 0) {
                        Utilities.saveSharedData(context, devTokenCookie, "true");
                        Utilities.saveSharedData(context, appVersionCookie, currentAppVersion);
                    } else {
                        Log.e(TAG, "error opening random product err: " + bundle.getString("error"));
                        Utilities.ShowErrorMessage("Error", "Error while submitting ex: " + bundle.getString("error"), context);
                    }


                    // Returning false lets the Handler also run its own handleMessage after this
                    // callback.
                    return false;
                }
            }));
        } catch (Exception ex) {
        }
    }


    /**
     * Posts the push_id to the push-read endpoint. Success is ignored, and an error is logged and
     * shown in a dialog.
     */
    public void readPush(String push_id) {
        try {

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("push_id", push_id));

            String url = Utils.URL + Utils.PUSH_READ;

            Utilities.postData(url, params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle bundle = msg.getData();

                    if (bundle.getString("error").length() != 0) {
                        Log.e(TAG, "read push data err: " + bundle.getString("error"));
                        Utilities.ShowErrorMessage("Error", "Error while submitting ex: " + bundle.getString("error"), context);
                    }

                    return false;
                }
            }));
        } catch (Exception ex) {
        }
    }


    /*
     * Reports a social share to the server
     */
    public void share(String channel, String entity_id, String entity_type) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            final String currentAppVersion = pInfo.versionName;

            final String token = Utils.getSharedData(context, "token", "");

            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("channel", channel));
            params.add(new BasicNameValuePair("entity_id", entity_id));
            params.add(new BasicNameValuePair("entity_type", entity_type));

            params.add(new BasicNameValuePair("os", "android"));

            params.add(new BasicNameValuePair("version", currentAppVersion));

            // The token is sent even when it is the empty default.
            params.add(new BasicNameValuePair("token", token));

            Utilities.postData(Utils.URL + Utils.U48, params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle bundle = msg.getData();

                    if (bundle.getString("error").length() == 0) {
                        Log.e(TAG, "Social Share data: " + bundle.getString("data"));
                    } else {
                        Log.e(TAG, "Social Share data err: " + bundle.getString("error"));
                        Utilities.ShowErrorMessage("Error", "Error while submitting ex: " + bundle.getString("error"), context);
                    }

                    return false;
                }
            }));
        } catch (Exception ex) {
        }
    }

    /**
     * Sends the user token and the stored device_token to the unregister endpoint. On success it
     * clears both markers so a later getDeviceToken call submits afresh.
     */
    public void unRegister() {
        try {


            final String token = Utils.getSharedData(context, "token", "");

            List<NameValuePair> params = new ArrayList<>();

            if (token != null) {
                params.add(new BasicNameValuePair("token", token));
            }
            
            params.add(new BasicNameValuePair("device_token", Utils.getSharedData(context, "device_token","")));
            Log.e("Device Token", Utils.getSharedData(context, "device_token",""));

            String url = Utils.URL + Utils.PUSH_UNREGISTER;

            Utilities.postData(url, params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    Bundle bundle = msg.getData();

                    if (bundle.getString("error").length() == 0) {
                        clearTokenHistory();
                    } else {
                        Log.e(TAG, "error opening random product err: " + bundle.getString("error"));
                        Utilities.ShowErrorMessage("Error", "Error while submitting ex: " + bundle.getString("error"), context);
                    }

                    return false;
                }
            }));
        } catch (Exception ex) {
        }
    }

    /**
     * Avoids repeating the manufacturer. Example: manufacturer "maker" with model "maker M1" gives
     * "Maker M1", while manufacturer "maker" with model "M1" gives "Maker M1" by joining the two.
     * The startsWith check is case-sensitive.
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Only the first character is upper-cased and the rest is left as is. Null or empty input
     * returns "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
