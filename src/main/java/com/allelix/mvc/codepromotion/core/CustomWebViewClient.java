/*
 * Subclasses the shared web view client and changes only which screen a link's intent starts.
 */
package com.allelix.mvc.codepromotion.core;

import android.content.Context;
import android.content.Intent;

import com.allelix.mvc.codepromotion.ui.activity.WebViewActivity;

/**
 * It extends com.allelix.core.CustomWebViewClient which is shared by all 
 * flavours.
 * Links tapped in the web view open this flavour's WebViewActivity.
 * 
 */
public class CustomWebViewClient extends com.allelix.core.CustomWebViewClient {

	public CustomWebViewClient(Context context) {
		super(context);
	}

	@Override
	public Intent getWebViewActivity(String url) {
		// The base builds the intent and its extras; setClass changes only the target, so whatever
		// the base put on it is kept.
		Intent intent = super.getWebViewActivity(url);
		intent.setClass(getContextActivity(), WebViewActivity.class);
		return intent;
	}
}
