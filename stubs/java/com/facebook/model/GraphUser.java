// Stand-in for the Facebook Android SDK's model.GraphUser (3.x API): the /me answer.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {
    public GraphUser(JSONObject json) {
        super(json);
    }

    public String getId() {
        return json.optString("id", null);
    }

    public String getName() {
        return json.optString("name", null);
    }

    public String getUsername() {
        return json.optString("username", null);
    }
}
