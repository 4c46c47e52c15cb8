/*
 * Shows one web page, given as the "url" string extra of the starting intent, under a top bar
 * whose back button finishes the screen. The page is loaded once, in onCreate.
 */
package com.quavivex.android.luckchick.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavivex.android.luckchick.R;
import com.quavivex.android.luckchick.widget.TopBar;

/**
 * Shows the page of the "url" extra; links open in the same view.
 */
public class ActivityWebview extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.getBtnBack().setText(R.string.back);
		topBar.getBtnBack().setVisibility(View.VISIBLE);
		topBar.getBtnBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
