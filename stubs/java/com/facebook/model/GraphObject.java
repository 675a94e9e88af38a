// Stand-in for the Facebook Android SDK's model.GraphObject (3.x API): a graph answer's JSON.
package com.facebook.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A class wrapping the JSON, unlike the SDK, where GraphObject is an interface.
 */
public class GraphObject {
    protected final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public Object getProperty(String propertyName) {
        return json.opt(propertyName);
    }

    public Map<String, Object> asMap() {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }
}
