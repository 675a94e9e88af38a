/*
 * Tests Utilities: the form POST, and how the stored token is added to URLs. post calls postData
 * with a Handler on the main looper, then sleeps 25 ms and idles the looper for up to 800 rounds,
 * about 20 s, until the handler has stored the message's Bundle. That Bundle carries "error" and
 * "data". One test runs a local JDK HttpServer to capture the request, one points at a port
 * nothing listens on, and one follows AddUserToken as the token is set and removed.
 */
package com.bridevel.android.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

/** The helper behind the app's backend calls: the form POST and the token in legacy URLs. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * The handler fills this field; post sets it to null first, so a Bundle from an earlier call
     * is never returned.
     */
    private Bundle answer;

    private Bundle post(String url, List<NameValuePair> params) throws Exception {
        answer = null;
        Utilities.postData(url, params, new Handler(Looper.getMainLooper(), (Message m) -> {
            answer = m.getData();
            return true;
        }));
        // If no message arrives within the rounds, post returns null.
        for (int i = 0; i < 800 && answer == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    @Test
    public void postDataSendsTheFormAndAnswersWithTheBody() throws Exception {
        final String[] received = new String[2];
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            received[0] = exchange.getRequestMethod();
            received[1] = body.toString("UTF-8");
            byte[] reply = "{\"success\":true}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            Bundle b = post("http://127.0.0.1:" + server.getAddress().getPort() + "/api/v3/x",
                    Arrays.asList(new BasicNameValuePair("token", "a b&c"), new BasicNameValuePair("name", "Tea")));
            assertEquals("", b.getString("error"));
            assertEquals("{\"success\":true}", b.getString("data"));
            assertEquals("POST", received[0]);
            // The body is URL form-encoded in list order: the space becomes "+" and "&" becomes
            // "%26", so the value "a b&c" stays one field.
            assertEquals("token=a+b%26c&name=Tea", received[1]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void postDataReportsAnErrorWhenTheServerCannotBeReached() throws Exception {
        int port;
        // The socket is bound and then closed at once, so connecting to its port is refused and
        // postData reports a non-empty error.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        Bundle b = post("http://127.0.0.1:" + port + "/api/v3/x", Arrays.<NameValuePair>asList());
        assertFalse(b.getString("error").isEmpty());
    }

    @Test
    public void addUserTokenJoinsTheTokenToTheQuery() {
        Context ctx = RuntimeEnvironment.getApplication();
        // With no token stored, the URL comes back unchanged.
        assertEquals("http://h/api/v2/p", Utilities.AddUserToken("http://h/api/v2/p", ctx));
        Utilities.setUserCookie(ctx, "t0k");
        assertEquals("http://h/api/v2/p?token=t0k", Utilities.AddUserToken("http://h/api/v2/p", ctx));
        // When the URL already has a query, the token is added with "&" instead of "?".
        assertEquals("http://h/api/v2/p?id=3&token=t0k", Utilities.AddUserToken("http://h/api/v2/p?id=3", ctx));
        // After the token is removed, getUserCookie returns null.
        Utilities.removeUserCookie(ctx);
        assertNull(Utilities.getUserCookie(ctx));
    }
}
