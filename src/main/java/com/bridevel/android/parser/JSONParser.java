/*
 * Sends one blocking HTTP request and turns the body into a JSON object. request encodes the
 * params and attaches them to the URL or to the POST body. It then reads the whole response as
 * UTF-8 and disconnects in a finally block. makeHttpRequest only parses that text, and JSONParser1
 * reuses request for arrays.
 */
package com.bridevel.android.parser;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP request whose answer is a JSON object. Call it off the main thread. POST sends the
 * params form-encoded; any other method appends them to the URL as a query.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params)
            throws IOException, JSONException {
        // A failed request whose error body is empty or not a JSON object throws JSONException
        // here.
        return new JSONObject(request(url, method, params));
    }

    /** Sends the request and returns the response body, whatever the status. */
    static String request(String url, String method, List<NameValuePair> params) throws IOException {
        StringBuilder form = new StringBuilder();
        // Each name and value is URL-encoded as UTF-8, and a null value becomes an empty one; for
        // example, a=1 and b=null give "a=1&b=".
        for (NameValuePair p : params) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
        }
        // The match is exact, so a lower-case "post" is sent as a query request.
        boolean post = "POST".equals(method);
        if (!post && form.length() > 0) {
            // Appends with "&" when the URL already has a query, so "x?y=2" with a=1 becomes
            // "x?y=2&a=1".
            url += (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // A status of 400 or above reads the error stream, which may be null, and then the
            // body is empty.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
