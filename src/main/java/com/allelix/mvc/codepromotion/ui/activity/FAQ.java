package com.allelix.mvc.codepromotion.ui.activity;

import android.content.Intent;

/**
 * It extends com.allelix.app.ui.activity.FAQ.java which is shared by all 
 * flavours.
 * It shows the frequently asked questions of the app.
 * 
 */
public class FAQ extends com.allelix.app.ui.activity.FAQ{

	@Override
	public Intent getWebViewActivity() {
		Intent intent = super.getWebViewActivity();
		intent.setClass(this, WebViewActivity.class);
		return intent;
	}
}
