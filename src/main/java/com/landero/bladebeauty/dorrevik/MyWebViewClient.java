/*
 * An Activity, not a WebViewClient subclass: it shows a layout with a WebView, a loading layer and
 * a close button. The layer covers the page until the WebView reports a finished load, and the
 * close button finishes the Activity.
 */
package com.landero.bladebeauty.dorrevik;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The notice page that ShowHttpNotice opens: loads the url of the extra "dfurl".
 */
public class MyWebViewClient extends Activity {
	static final String TAG = "bladebeauty";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		final View loadLayer = findViewById(R.id.MyLoadLayer);
		WebView webView = (WebView) findViewById(R.id.myWebView);
		// Setting a client keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadLayer.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.MyCloseBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The url is whatever the caller put under "dfurl"; it is logged before loading.
		String url = getIntent().getStringExtra("dfurl");
		Log.i(TAG, "ShowHttpNotice " + url);
		webView.loadUrl(url);
	}
}
