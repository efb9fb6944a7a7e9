/*
 * Reuses the shared about screen and only points its web view intent at this flavour's
 * WebViewActivity, keeping whatever extras the shared code set.
 */
package com.allelix.mvc.codepromotion.ui.activity;

import android.content.Intent;

/**
 * It extends com.allelix.app.ui.activity.About.java which is shared by all 
 * flavours.
 * It shows the about information of the app.
 * 
 */
public class About extends com.allelix.app.ui.activity.About {

	@Override
	public Intent getWebViewActivity() {
		Intent intent = super.getWebViewActivity();
		intent.setClass(this, WebViewActivity.class);
		return intent;
	}

}
