/*
 * Sends the same request as JSONParser.request and parses the body as a JSON array, throwing
 * JSONException when the answer is an object or not JSON.
 */
package com.bridevel.android.parser;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.List;

/**
 * JSONParser for answers that are a JSON array.
 */
public class JSONParser1 {

    public JSONArray makeHttpRequest(String url, String method, List<NameValuePair> params)
            throws IOException, JSONException {
        return new JSONArray(JSONParser.request(url, method, params));
    }
}
