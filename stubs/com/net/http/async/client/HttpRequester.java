// Working replacement of the async HTTP client (com.net.http.async.client) over HttpURLConnection:
// a GET on a background thread, answered on the main looper.
package com.net.http.async.client;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequester {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void request(final String url, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Throwable error = null;
                String message = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        int status = connection.getResponseCode();
                        if (status >= 200 && status < 300) {
                            body = read(connection.getInputStream());
                        } else {
                            message = "HTTP " + status;
                            error = new Exception(message);
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    error = e;
                    message = e.getMessage();
                }
                final String content = body;
                final Throwable failure = error;
                final String failureMessage = message;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onSuccess(content);
                        } else {
                            callback.onFailure(failure, failureMessage);
                        }
                        callback.onFinish();
                    }
                });
            }
        }).start();
    }

    static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
