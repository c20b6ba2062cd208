/*
 * Offers one blocking POST helper: it opens an HttpURLConnection, writes the body as UTF-8 and
 * reads the whole response into memory as a UTF-8 string. Any exception, and any status outside
 * 200–299, is logged and turned into null, and the connection is disconnected whenever one was
 * opened.
 */
package com.landero.bladebeauty.dorrevik;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous HTTP requests, made on the caller's thread (Unity calls from its own thread).
 */
public class HttpRequest {
	static final String TAG = "HttpRequest";

	/**
	 * POSTs params, already form-encoded ("a=1&b=2"), to url; returns the response body, or null
	 * when the request fails.
	 */
	public static String sendPost(String url, String params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Each timeout is 10 seconds, so a stalled server can hold the caller for about 10 s
			// to connect plus up to 10 s per blocked read.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write((params == null ? "" : params).getBytes("UTF-8"));
			out.close();
			// getResponseCode sends the request and waits for the status line; a 404 or a 500
			// returns null without reading the body.
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				Log.i(TAG, "sendPost " + url + " answered " + status);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.i(TAG, "sendPost " + url + " failed: " + e.getMessage());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
