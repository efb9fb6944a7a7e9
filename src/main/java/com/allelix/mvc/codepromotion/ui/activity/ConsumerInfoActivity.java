package com.allelix.mvc.codepromotion.ui.activity;

import android.content.Intent;

import com.allelix.mvc.codepromotion.core.CustomWebViewClient;

/**
 * It extends com.allelix.app.ui.activity.ConsumerInfoActivity.java which is shared by all 
 * flavours.
 * It displays the personal and account specific information of the user.
 * 
 */
public class ConsumerInfoActivity extends com.allelix.app.ui.activity.ConsumerInfoActivity{	
	@Override
	public Intent getCustomTabActivity() {
		Intent intent = new Intent(this, CustomTabActivity.class);
		return intent;
	}

	@Override
	public Intent getSignInActivity() {
		Intent intent = new Intent(this, SignInActivity.class);
		return intent;
	}

	@Override
	public CustomWebViewClient getWebViewClient() {
		return new CustomWebViewClient(this);
	}
	
}
