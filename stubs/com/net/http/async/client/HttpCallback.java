// Working replacement of the async HTTP client's callback (com.net.http.async.client): each
// method does nothing until a caller overrides it.
package com.net.http.async.client;

public class HttpCallback {
    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error, String msg) {
    }

    public void onFinish() {
    }
}
