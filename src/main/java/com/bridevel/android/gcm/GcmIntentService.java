/*
 * Handles intents delivered by GcmBroadcastReceiver on the IntentService worker thread and turns
 * regular GCM messages into notifications. Send-error and deleted message types, and intents with
 * empty extras, produce nothing. The wake lock is released at the end of onHandleIntent.
 * sendNotification maps the "route" extra to a target activity, stores the id segment of the route
 * in static fields of Utils, and passes push_id along to the opened screen. Each notification uses
 * the current time as both its id and its PendingIntent request code, so separate pushes do not
 * replace each other.
 */
package com.bridevel.android.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bridevel.android.CampaignAll;
import com.bridevel.android.MyApplication;
import com.bridevel.android.R;
import com.bridevel.android.Splash;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab1.CommentActivity;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;
import com.bridevel.android.tab3.ScanditSDKBarcodeActivity;
import com.bridevel.android.tab4.UserProfile;
import com.bridevel.android.tab5.Chat1;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    Context context;
    public static final String TAG = "bridevel";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        Utils.getSharedData(MyApplication.getContext(), "token", "");

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        Log.e("on Handle Intent:","HANDLE INTENT");
        Log.e("extras:", extras.toString());
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; only regular GCM
             * messages are turned into a notification.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                sendNotification(intent);
                Log.e(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Lollipop and later get the silhouette icon; earlier releases get the launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_silhouette : R.drawable.ic_launcher;
    }

    private void sendNotification(Intent intent) {
        String action = "";
        String controller = "";
        String[] temp = {};
        int flag = 0;
        Intent myintent = null;
        Date now = new Date();
        // Milliseconds since the epoch. The later (int) casts keep only the low 32 bits, which
        // still differ for pushes received in different milliseconds.
        long uniqueId = now.getTime();
        Bundle extras = intent.getExtras();
        
       
        String msg = "";

        try {
            // push_title becomes both the collapsed text and the expanded big text of the
            // notification.
            msg = extras.getString("push_title");

            String route = extras.getString("route");

            String push_id = extras.getString("push_id");
            // Example: "/campaigns/notify_company/42" splits into ["", "campaigns",
            // "notify_company", "42"], giving controller "campaigns" and action "notify_company".
            // "campaigns/suggested" splits into only two parts, so controller stays empty; such
            // routes are matched by exact equality below instead.
            if (route.equals("/scan")) {
                controller = "scan";
            } else {
                temp = route.split("/");

                if (temp.length > 2) {
                    controller = temp[1];
                    action = temp[2];
                }

            }

            if (route.equals("campaigns/suggested")) {
                myintent = new Intent(this, CampaignAll.class);
                myintent.putExtra("push_id", push_id);
                myintent.putExtra("straightToScanner", true);
                Log.e("CAMPAIGN ALL:", "campaign all");
            } else if (route.equals("campaigns/message")) {
                myintent = new Intent(this, CampaignAll.class);
                // For message pushes the text shown is the url extra followed by a space, in place
                // of push_title.
                msg = extras.getString("url") + " ";
                myintent.putExtra("push_id", push_id);
                myintent.putExtra("straightToScanner", true);
                Log.e("push for messages", "messages");
            } else if (controller.equals("campaigns")) { // /campaigns push
                // notification

                if (action.equals("notify_company")) {
                    // Needs a fourth route segment. A shorter route throws
                    // ArrayIndexOutOfBoundsException, which the catch turns into the Splash
                    // fallback.
                    Utils.campaign_target_id = temp[3];
                    myintent = new Intent(this, notification_campaign_target.class);
                    myintent.putExtra("push_id", push_id);
                } else {
                    // Example: "/campaigns/17" splits into ["", "campaigns", "17"], so action is
                    // "17", and that segment is stored as the campaign id.
                    Utils.camp_id = temp[2];
                    myintent = new Intent(this, CampaignDetailActivity.class);
                    myintent.putExtra("push_id", push_id);
                }

            } else if (controller.equals("users")) {
                // Only "messages" and "profile" set a target. Any other user action leaves
                // myintent null, which falls back to Splash below.
                action = temp[2];
                if (action.equals("messages")) {
                    Utils.msgId = temp[3];
                    myintent = new Intent(this, Chat1.class);
                    myintent.putExtra("push_id", push_id);
                }
                if (action.equals("profile")) {
                    Utils.user_id = temp[3];
                    myintent = new Intent(this, UserProfile.class);
                    myintent.putExtra("push_id", push_id);
                }
            }

            else if (controller.equals("scan")) { // Scanner push notification
                Log.e("Push notification", "Scanner");
                myintent = new Intent(this, ScanditSDKBarcodeActivity.class);
                myintent.putExtra("push_id", push_id);
            } else if (controller.equals("actions")) { // actions push notification
                // Example: "/actions/5" stores "5" as the action id before opening
                // CommentActivity.
                Utils.ACTIONID = temp[2];
                myintent = new Intent(this, CommentActivity.class);
                myintent.putExtra("push_id", push_id);
            } else if (flag == 0) {
                myintent = new Intent(this, Splash.class);
            }

        } catch (Exception e) {
            myintent = new Intent(this, Splash.class);
            Log.e("Push notification", "Route not found, so just open home screen");
        }

        // Unknown user actions leave no target, so fall back to the home screen
        if (myintent == null) {
            myintent = new Intent(this, Splash.class);
        }

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // NEW_TASK is required to start an activity from a service context. CLEAR_TASK makes the
        // target the root of a fresh task.
        myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A distinct request code per notification matters because PendingIntents that differ only
        // in extras are treated as the same. With FLAG_UPDATE_CURRENT, a shared code would
        // overwrite push_id for every earlier notification.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) uniqueId, myintent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        // Wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
        long[] vibrate = {0, 100, 200, 300};

        // BigTextStyle lets long messages expand, and auto-cancel removes the notification once it
        // is tapped.
        mBuilder.setSmallIcon(getNotificationIcon()).setContentTitle(getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setAutoCancel(true).setVibrate(vibrate)
                .setContentText(msg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The accent colour is set only on Lollipop and later, the releases that use it.
            mBuilder.setColor(Color.parseColor("#ff5b33"));
        }

        mBuilder.setContentIntent(contentIntent);
        // Using uniqueId rather than a fixed id keeps each push as its own notification.
        mNotificationManager.notify((int) uniqueId, mBuilder.build());
    }
}
