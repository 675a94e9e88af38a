// Stand-in for Google Play services' gcm.GoogleCloudMessaging (push service). register hands back
// the registration id the stand-in holds; a null id answers "SERVICE_NOT_AVAILABLE".
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    /** The id register hands back; tests and runs may change it. */
    public static String registrationId = "standin-gcm-registration-id";

    private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (registrationId == null) throw new IOException("SERVICE_NOT_AVAILABLE");
        return registrationId;
    }

    /** The intent's "message_type" extra; a plain message when it has none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
