/*
 * Lists three permissions (camera, contacts and notifications) as tappable rows. Each row starts
 * the matching request only when that permission is not yet held. Camera and contacts use the
 * runtime permission dialog, while notifications send the user to the app's system settings page.
 * onResume re-reads all three states, so each row's activated flag and icon tint follow what is
 * currently granted. Skip opens the barcode scanner as the root of a new task.
 */
package com.bridevel.android.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bridevel.android.R;
import com.bridevel.android.tab3.ScanditSDKBarcodeActivity;
import com.bridevel.android.utils.NotificationUtils;

public class PermissionActivity extends Activity implements
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request codes attached to the camera and contacts permission requests respectively.
     */
    private static final int PERMISSIONCODE_CAMERA = 100;
    private static final int PERMISSIONCODE_CONTACTS = 200;

    private TextView txtReadContactPermission;
    private TextView txtNotificationPermission;
    private TextView txtScannerPermission;

    private View skip;

    /**
     * Requests camera access only when it is not yet granted, so a tap on an already granted row
     * does nothing.
     */
    private View.OnClickListener OnScanPermissionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (ContextCompat.checkSelfPermission(PermissionActivity.this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(PermissionActivity.this,
                        new String[]{Manifest.permission.CAMERA},
                        PERMISSIONCODE_CAMERA);

            }

        }

    };

    private View.OnClickListener OnNotifyPermissionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Logs the current notification state followed by the package name.
            Log.e("Noti", NotificationUtils.isNotificationEnabled(PermissionActivity.this) + getPackageName());


            // Notifications are not requested through requestPermissions. When they are off, the
            // user is sent to this app's details page, addressed by a package: URI built from
            // getPackageName.
            if (!NotificationUtils.isNotificationEnabled(PermissionActivity.this)) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
            }

        }

    };

    /**
     * Same pattern as the camera row, with its own request code.
     */
    private View.OnClickListener OnReadContactPermissionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (ContextCompat.checkSelfPermission(PermissionActivity.this,
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(PermissionActivity.this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSIONCODE_CONTACTS);

            }

        }

    };

    private View.OnClickListener OnSkipClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PermissionActivity.this, ScanditSDKBarcodeActivity.class);
            // NEW_TASK together with CLEAR_TASK starts the scanner as the root of a fresh task and
            // removes this activity. As a result, Back from the scanner does not come back here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        initViews();
        setOnClickListeners();
    }

    private void initViews() {
        skip = findViewById(R.id.imgSkip);

        txtScannerPermission = (TextView) findViewById(R.id.txtScannerPermission);
        txtNotificationPermission = (TextView) findViewById(R.id.txtNotificationPermission);
        txtReadContactPermission = (TextView) findViewById(R.id.txtReadContactPermission);
    }

    private void setOnClickListeners() {
        txtScannerPermission.setOnClickListener(OnScanPermissionListener);
        txtNotificationPermission.setOnClickListener(OnNotifyPermissionListener);
        txtReadContactPermission.setOnClickListener(OnReadContactPermissionListener);

        skip.setOnClickListener(OnSkipClicked);
    }

    @Override
    protected void onResume() {
        super.onResume();


        boolean isContactEnabled = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        boolean isCameraEnabled = ContextCompat.checkSelfPermission(PermissionActivity.this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean isNotificationsEnabled = NotificationUtils.isNotificationEnabled(this);

        txtReadContactPermission.setActivated(isContactEnabled);
        txtScannerPermission.setActivated(isCameraEnabled);
        txtNotificationPermission.setActivated(isNotificationsEnabled);

        txtReadContactPermission.setCompoundDrawablesWithIntrinsicBounds(getTintedDrawable(R.drawable.ic_permission_address, isContactEnabled), null, null, null);
        txtScannerPermission.setCompoundDrawablesWithIntrinsicBounds(getTintedDrawable(R.drawable.ic_permission_scan, isCameraEnabled), null, null, null);
        txtNotificationPermission.setCompoundDrawablesWithIntrinsicBounds(getTintedDrawable(R.drawable.ic_permission_notification, isNotificationsEnabled), null, null, null);
    }

    /**
     * SRC_IN keeps the icon's shape but paints all its visible pixels in the tint: colorPrimary
     * when granted, white otherwise. The result is placed as the row's left icon.
     */
    public Drawable getTintedDrawable(@DrawableRes int drawableResId, boolean isActivated) {
        Drawable drawable = ContextCompat.getDrawable(this, drawableResId);
        int colorResId = isActivated ? R.color.colorPrimary : R.color.white;
        int color = ContextCompat.getColor(this, colorResId);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
