package com.weltedor.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.weltedor.pangpangdeluxexd2.R;

/** Shows a web page in a WebView; this one is the page of a non-global build. */
public class WebSActivity extends Activity {

	public WebView webView;

	/** The string resource that holds this screen's address. */
	protected int pageUrl() {
		return R.string.web_s_url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getString(pageUrl()));
	}
}
