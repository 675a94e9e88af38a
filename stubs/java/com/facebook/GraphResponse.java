// Stand-in for the Facebook Android SDK's GraphResponse (4.x API).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;
    private final FacebookRequestError error;

    GraphResponse(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        // The SDK's version also prints the response code.
        return "{Response: " + (error != null ? error : json) + "}";
    }
}
