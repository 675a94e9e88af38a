/*
 * Reads the last fixes the location system already holds, once, in the constructor; nothing
 * listens for updates afterwards. Providers are tried network first and then GPS, so a GPS fix
 * overwrites a network one. canGetLocation reports whether either provider is enabled, even when
 * neither had a fix, in which case both coordinates stay 0.0.
 */
package com.bridevel.android.constant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's last known location from the network and GPS providers (GPS wins), read when
 * built. 0.0 means unknown; without the location permission nothing is read.
 */
public class GPSTracker {

	private final Context mContext;
	private boolean canGetLocation = false;
	private double latitude, longitude;

	public GPSTracker(Context context) {
		mContext = context;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Without the location permission, the SecurityException leaves the loop early, so
			// canGetLocation may already be true while the coordinates stay 0.0.
			for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
				if (!lm.isProviderEnabled(provider))
					continue;
				canGetLocation = true;
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
		} catch (SecurityException e) {
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Offers the location settings. */
	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext)
				.setTitle("GPS settings")
				.setMessage("GPS is not enabled. Do you want to go to settings menu?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}
}
