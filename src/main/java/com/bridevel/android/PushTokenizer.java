package com.bridevel.android;

import com.bridevel.android.constant.Utilities;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers the device for GCM push and sends the token to the server once per app version.
 * context must be an Activity, because it is cast for the error dialog and for runOnUiThread.
 */
public class PushTokenizer {

	private Context context;
	private String TAG = "PushTokenizer";
	public final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private String devTokenCookie = "deviceTokenSubmitted";
	private String appVersionCookie = "appVersionSubmitted";

	public PushTokenizer(Context _context)
	{
		context = _context;
	}

	/**
	 * After clearing both flags, the next getDeviceToken registers and submits again.
	 */
	public void clearTokenHistory()
	{
		Utilities.clearSharedData(context, devTokenCookie);
		Utilities.clearSharedData(context, appVersionCookie);
	}
	
	public void getDeviceToken() {
		final String submitted = Utilities.getSharedData(context, devTokenCookie);
		final String submittedAppVersionNumber = Utilities.getSharedData(context, appVersionCookie);
		
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			final String currentAppVersion = pInfo.versionName;
			
			// Skip only when the submitted flag is set to something other than "false" and the
			// stored version equals the current versionName. An app upgrade therefore forces a
			// resubmission.
			if (submitted != null && submitted.length() != 0 && !submitted.equals("false") && submittedAppVersionNumber != null && submittedAppVersionNumber.length() != 0 && submittedAppVersionNumber.equals(currentAppVersion)) {
				Log.d(TAG, "Device token already submitted");
			} else {
				// to do push notifications we don't have device token and / or the app has been upgraded so we need to send the new token up to the server
				// token has not already been submitted to the server, so do it.
				if (checkPlayServices()) {
					Log.d(TAG, "registration: got play services apk so proceed");
					// If this check succeeds, proceed with normal processing. Otherwise, prompt user to get valid Play Services APK.
					new Thread() {
					    public void run() {
					        getRegistrationID();
					    }
					}.start();
				} else {
					Log.i(TAG, "registration: No valid Google Play Services APK found.");
				}
			}
		} catch (Exception ex) {
			return;
		}
	}

   /** Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings. */
	
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The user's choice in this dialog comes back to the Activity's onActivityResult
                // with request code 9000.
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            
            return false;
        }
        
        return true;
    }

	private void getRegistrationID() {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		for (;;) {
		
		try {
			String registrationID = gcm.register(BridevelActivity.GCMProjectNumber);//this will send a request to the google server and register the device.
			final String msg = registrationID;

			((Activity)context).runOnUiThread(new Runnable() {
				public void run() {
					Utilities.saveSharedData(context, "device_token", msg);
					// token has not already been submitted to the server (or app has been upgraded) so do it.
					submitDeviceToken(msg);
				}});
			
			Log.d(TAG, "registration: got registrationId: " + registrationID);
		} catch (Exception ex) {
			Log.d(TAG, "registration: Error while registering: " + ex.getMessage());

			// Only SERVICE_NOT_AVAILABLE is retried, once per second, each time as a new loop
			// iteration while the error persists. Any other error ends registration until the next
			// getDeviceToken.
			if ("SERVICE_NOT_AVAILABLE".equals(ex.getMessage())) {
				try {
					Log.d(TAG, "registration: sleeping for 1 seconds");
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
				}
				
				//try again
				continue;
			}
		}
		return;
		}
	}

	private void submitDeviceToken(String device_token) {
        
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			final String currentAppVersion = pInfo.versionName;
			
			final String device_model = getDeviceName();
			String token = Utilities.getUserCookie(context);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The user cookie is optional; a device can register without a signed-in user.
			if (null != token) {
				params.add(new BasicNameValuePair("token", token));
			}

			params.add(new BasicNameValuePair("app_version", currentAppVersion));
			params.add(new BasicNameValuePair("device_token", device_token));
			params.add(new BasicNameValuePair("device_model", device_model));
			params.add(new BasicNameValuePair("device_type", "android"));
	
			String url = BridevelActivity.hostUrl + "/api/v2/register_device";
			url = Utilities.AddUserToken(url, context);
		
			Utilities.postData(url, params, new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					Bundle bundle = msg.getData();
					if (bundle.getString("error").length() == 0) {
						Log.d(TAG, "got submit device data: " + bundle.getString("data"));
						// The flags are written only after the server accepts the token, so a
						// failed submit is retried on the next getDeviceToken.
						Utilities.saveSharedData(context, devTokenCookie, "true");
						Utilities.saveSharedData(context, appVersionCookie, currentAppVersion);
					} else {
						Log.d(TAG, "error opening random product err: " + bundle.getString("error"));
						Utilities.ShowErrorMessage("Error", "Error while submitting ex: " + bundle.getString("error"), context);
					}
	
					return false;
				}
			}));
		} catch (Exception ex) {
		}
	}

	/**
	 * For example, "samsung" and "SM-G900F" give "Samsung SM-G900F". The startsWith check is
	 * case-sensitive.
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
	 * Only the first character changes; null or empty input gives "".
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
