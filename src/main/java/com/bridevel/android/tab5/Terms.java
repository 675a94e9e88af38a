package com.bridevel.android.tab5;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridevel.android.ParentActivity;

/**
 * The terms of service: the backend's page, in a WebView (as the older login screen showed it).
 * Privacy and Faq show their pages the same way.
 */
public class Terms extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(hostUrl + "/android/" + page());
	}

	protected String page() {
		return "terms";
	}
}
