/*
 * Redirects each link a WebView tries to follow into a new WebViewActivity, carrying the URL in
 * the "Url" extra. The stored context both builds the intent and starts the activity, and
 * setContextActivity can swap it.
 */
package com.allelix.core;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allelix.app.ui.activity.WebViewActivity;

public class CustomWebViewClient extends WebViewClient{
	private Context context;


	public CustomWebViewClient(Context context){
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			getContextActivity().startActivity(getWebViewActivity(url));
		} catch (Exception e) {}
		// Returning true, even when starting the activity fails, keeps the WebView on its current
		// page.
		return true;
	}


	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);

	}
	public Intent getWebViewActivity(String url){
		Intent intent = new Intent(getContextActivity(), WebViewActivity.class);
		intent.putExtra("Url", url);
		return intent;
	}
	public Context getContextActivity() {
		return context;
	}


	public void setContextActivity(Context context) {
		this.context = context;
	}


}
