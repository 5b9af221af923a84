package com.brarimex.nbgy.tab;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;

/**
 * Shows the page named by the "URL" extra (the bank payment pages); links open in the same view.
 */
public class WebViewActivity extends BaseActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.webview_activity, "在线支付");
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
