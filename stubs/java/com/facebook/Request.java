// Stand-in for the Facebook Android SDK's Request (3.x API). Requests are answered from what the
// stand-in service (FacebookSdk) holds, on the main thread.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

/**
 * Builds requests whose parameters bundle is dropped, unlike the SDK, which sends those parameters
 * to the graph API; here only the path and method decide the answer.
 */
public class Request {
    private final Session session;
    private final String graphPath;
    private final HttpMethod method;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.method = httpMethod;
        this.callback = callback;
    }

    public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
        executeBatchAsync(new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted((GraphUser) response.getGraphObject(), response);
            }
        }));
    }

    public static void executeBatchAsync(Request... requests) {
        for (final Request request : requests) {
            FacebookSdk.post(new Runnable() {
                @Override
                public void run() {
                    request.answer();
                }
            });
        }
    }

    private void answer() {
        boolean open = session != null && session.isOpened();
        JSONObject json = open ? FacebookSdk.answer(graphPath, method) : null;
        if (json == null) {
            callback.onCompleted(new Response(null, new FacebookRequestError(open ? "Unknown path " + graphPath : "Session is not open")));
        } else {
            callback.onCompleted(new Response("me".equals(graphPath) ? new GraphUser(json) : new GraphObject(json), null));
        }
    }
}
