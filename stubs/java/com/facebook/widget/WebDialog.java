// Stand-in for the Facebook Android SDK's widget.WebDialog (3.x API). Showing a requests dialog
// sends the request at once (the user pressing Send), recording it at the stand-in service
// (FacebookSdk.objects) under a new request id; when FacebookSdk.userCancels, the user cancels.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class WebDialog extends Dialog {
    private static int lastRequestId = 500000;

    private final Bundle parameters;
    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    WebDialog(Context context, Bundle parameters, OnCompleteListener listener) {
        super(context);
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    public void show() {
        // super.show() is never called, so no window appears, while an SDK dialog shows a web
        // page.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (FacebookSdk.userCancels) {
                    if (listener != null) listener.onComplete(null, new FacebookOperationCanceledException("User canceled request"));
                    return;
                }
                // Ids count up from 500001 per process and are shared by all dialogs, whereas the
                // SDK's request ids come from the server.
                String id = String.valueOf(++lastRequestId);
                try {
                    FacebookSdk.objects.put(id, new JSONObject().put("id", id)
                            .put("message", parameters.getString("message")).put("data", parameters.getString("data")));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Bundle values = new Bundle();
                values.putString("request", id);
                if (listener != null) listener.onComplete(values, null);
            }
        });
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private final Bundle parameters;
        private OnCompleteListener listener;

        /**
         * The session is ignored, unlike the SDK, which sends the request with that session's
         * access token.
         */
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, parameters, listener);
        }
    }
}
