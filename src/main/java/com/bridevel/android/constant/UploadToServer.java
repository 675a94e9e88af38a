/*
 * Streams the given image into one multipart part, between an opening boundary header and a
 * closing boundary, then reads the whole response as UTF-8 text. The boundary includes the current
 * time in milliseconds, which makes a clash with the image bytes unlikely. The connection is
 * disconnected in every case. Any I/O error propagates to the caller, including the one
 * HttpURLConnection raises for an error status when the response is read.
 */
package com.bridevel.android.constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking multipart/form-data POST of an image (part "image", file "image.jpg").
 */
public class UploadToServer {

	/** Returns the response body; throws when the request fails. */
	public static String uploadFile(String url, InputStream in) throws IOException {
		String boundary = "----bridevel" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (InputStream src = in; OutputStream out = conn.getOutputStream()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"image.jpg\"\r\n"
						+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				Utils.CopyStream(in, out);
				in.close();
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream response = conn.getInputStream()) {
				Utils.CopyStream(response, body);
				response.close();
			}
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
