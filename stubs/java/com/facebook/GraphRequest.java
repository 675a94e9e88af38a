// Stand-in for the Facebook Android SDK's GraphRequest (4.x API). executeAsync answers from what
// the stand-in service (FacebookSdk) holds, on the main thread.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod method;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.method = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    /**
     * Ignores parameters here, as the constructor does; the SDK's request sends them.
     */
    public void setParameters(Bundle parameters) {
    }

    /**
     * Returns nothing, where the SDK returns the started GraphRequestAsyncTask; the answer comes
     * from FacebookSdk's held data.
     */
    public void executeAsync() {
        FacebookSdk.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = accessToken == null ? null : FacebookSdk.answer(graphPath, method);
                callback.onCompleted(json != null ? new GraphResponse(json, null)
                        : new GraphResponse(null, new FacebookRequestError(accessToken == null ? "No access token" : "Unknown path " + graphPath)));
            }
        });
    }
}
