/*
 * Handles each GCM intent on the IntentService worker thread and, as its last step, releases the
 * wake lock held through GcmBroadcastReceiver. For a regular message it first reports receipt to
 * the server when a "push_id" is present. It then picks the notification from the extras:
 * "open_modal_with_url" takes precedence over "action", and "action" selects show_messages,
 * open_campaign or a generic path. Each path puts a "notificationAction" extra on the
 * BridevelActivity intent and hands title, message and optional bitmaps to sendNotification, which
 * picks a big-picture or a big-text style. A message with neither key posts nothing.
 */
package com.bridevel.android;

import com.bridevel.android.constant.Utilities;
import com.bridevel.android.gcm.GcmBroadcastReceiver;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Turns GCM pushes into a notification that opens BridevelActivity. Intents are handled one at a
 * time on a worker thread.
 */
public class GcmIntentService extends IntentService {

    private static String TAG = "GcmIntentService";


    NotificationCompat.Builder builder;

    /**
     * Looked up again on every sendNotification call; only that method uses it.
     */
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Messages without extras skip all handling and go straight to releasing the wake lock.
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            // Only regular messages are handled; send errors and deleted messages are ignored.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
            {
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
                try {

                    // Every push opens BridevelActivity, and the extras put on this intent tell it
                    // what to do.
                    Intent i = new Intent(this, BridevelActivity.class);

                    // The receipt report has its own try, so a failure there is swallowed and the
                    // notification is still built.
                    try {

                        if (extras.containsKey("push_id"))
                        {
                            String push_id = extras.getString("push_id");
                            i.putExtra("push_id",  push_id);

                            Log.d(TAG, "Notifying push received: " + push_id);

                            // Receipt is reported by POSTing the push id as the "id" form field to
                            // push_received, with the user's token added to the URL.
                            String url = BridevelActivity.hostUrl + "/api/v2/users/push_received";

                            url = Utilities.AddUserToken(url, getBaseContext());

                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("id", push_id));

                            // The server's reply is only logged; neither its error nor its data
                            // changes which notification is shown. The Handler is bound to the
                            // looper of the worker thread that runs onHandleIntent.
                            Utilities.postData(url, params, new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {

                                    String error = msg.getData().getString("error");
                                    String data = msg.getData().getString("data");

                                    Log.d(TAG, "Got error: " + error);
                                    Log.d(TAG, "Got data: " + data);

                                    return false;
                                }
                            }));
                        }

                    }catch(Exception ex){}

                    // This branch wins when both "open_modal_with_url" and "action" are present;
                    // it forwards the URL and marks the intent "open_url".
                    if (extras.containsKey("open_modal_with_url"))
                    {
                        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

                        // Vibrate for 500 milliseconds
                        v.vibrate(500);
                        String push_title = extras.getString("push_title");
                        String push_message = extras.getString("push_message");
                        i.putExtra("notificationAction", "open_url");
                        i.putExtra("open_modal_with_url", extras.getString("open_modal_with_url"));
                        sendNotification(push_title, push_message, i, null, null);

                    }
                    else if (extras.containsKey("action"))
                    {
                        String action = extras.getString("action");
                        Log.d(TAG, "Got Push action: " + action);
                        // show_messages posts title and message only, with no images.
                        if (action.equals("show_messages"))
                        {
                            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

                            // Vibrate for 500 milliseconds
                            v.vibrate(500);
                            String push_title = extras.getString("push_title");
                            String push_message = extras.getString("push_message");
                            i.putExtra("notificationAction",  "show_messages");
                            sendNotification(push_title, push_message, i, null, null);
                        }else if (action.equals("open_campaign"))
                        {
                            String campaign_id = extras.getString("campaign_id");
                            String push_title = extras.getString("push_title");
                            String push_message = extras.getString("push_message");
                            i.putExtra("campaign_id", campaign_id);
                            i.putExtra("notificationAction", action);

                            // Images are fetched only when "sender_image_url" exists; a campaign
                            // image URL on its own still gives a text-only notification.
                            if (extras.containsKey("sender_image_url") == true) {
                                String profilePic = extras.getString("sender_image_url");

                                // The path segment "original/" is swapped for "c_thumb/" before
                                // download; a URL without that segment is fetched unchanged.
                                profilePic = profilePic.replace("original/", "c_thumb/");


                                try {
                                    System.gc();
                                }catch(Exception ex){
                                    Log.d(TAG, "Exception collecting garbage");
                                }

                                InputStream is = null;

                                // Downloads run synchronously on the worker thread. Any exception
                                // while fetching or decoding either image reaches the catch, which
                                // posts the notification without images. Example: the sender image
                                // loads but the campaign image URL fails, so the text-only version
                                // is posted.
                                try {
                                    is = (InputStream) new URL(profilePic).getContent();
                                    Bitmap senderIcon = BitmapFactory.decodeStream(is);
                                    is.close();

                                    if (extras.containsKey("campaign_image_url") == true) {
                                        String campaignImage = extras.getString("campaign_image_url");

                                        campaignImage = campaignImage.replace("original/", "medium/");

                                        is = (InputStream) new URL(campaignImage).getContent();
                                        Bitmap campaignBitmap = BitmapFactory.decodeStream(is);

                                        // The campaign bitmap becomes the big picture and the
                                        // sender bitmap the large icon.
                                        sendNotification(push_title, push_message, i, senderIcon, campaignBitmap);

                                        is.close();
                                    }else{
                                        sendNotification(push_title, push_message, i, senderIcon, null);
                                    }
                                }catch(Exception ex){
                                    Log.d(TAG, "GOt exception ex: " + ex.getMessage());

                                    sendNotification(push_title, push_message, i, null, null);
                                }

                                // In this branch the vibration follows the posted notification and
                                // happens only when a sender image URL was present.
                                Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

                                // Vibrate for 500 milliseconds
                                v.vibrate(500);


                            }else {
                                sendNotification(push_title, push_message, i, null, null);
                            }
                        }else{
                            //Open activity
                            String push_title = extras.getString("push_title");
                            String push_message = extras.getString("push_message");
                            // Any other action value is passed through unchanged as
                            // "notificationAction".
                            i.putExtra("notificationAction", action);
                            sendNotification(push_title, push_message, i, null, null);

                            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

                            // Vibrate for 500 milliseconds
                            v.vibrate(500);
                        }
                    }


                }catch(Exception ex){
                    Log.d(TAG, "Got some exception while getting a push notificaiton ex: " + ex.getMessage());
                }

            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String title, String msg, Intent i, Bitmap senderIcon, Bitmap largeImageToShow) {
        // Every call posts under the same BridevelActivity.NOTIFICATION_ID, so a new push replaces
        // the previous notification instead of stacking beside it.
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so the notification opens with the latest push's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // The platform BigPictureStyle path runs only on API 16 or later and only with a large
        // image; every other case uses the compat big-text style. In this path the message is set
        // as sub-text, and an exception is logged with nothing posted.
        if (Build.VERSION.SDK_INT >= 16 && ((largeImageToShow != null) )) {
            try {
                Notification.BigPictureStyle bigPicStyle = new Notification.BigPictureStyle();

                if (largeImageToShow != null)
                        bigPicStyle.bigPicture(largeImageToShow);

                Notification n = new Notification.Builder(this)
                        .setContentTitle(title)
                        .setSubText(msg)
                        .setSmallIcon(R.drawable.icon)
                        .setLargeIcon(senderIcon)
                        .setStyle(bigPicStyle)
                        .build();
                // The content intent is assigned on the built Notification directly because the
                // builder chain above does not set it.
                n.contentIntent = contentIntent;

                mNotificationManager.notify(BridevelActivity.NOTIFICATION_ID, n);
            }catch(Exception e){
                Log.d(TAG, "Exception happening here");
            }
        }else {

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.icon)
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(msg))
                            .setContentText(msg);

            // In the compat path the sender icon is still used when present, although no big
            // picture is shown.
            if (senderIcon != null) {
                mBuilder.setLargeIcon(senderIcon);
            }
            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(BridevelActivity.NOTIFICATION_ID, mBuilder.build());
        }
    }
}
