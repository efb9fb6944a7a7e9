/*
 * Supplies the account screen with intents and a web view client tied to this flavour. Unlike the
 * other screens, each intent is created fresh, without the shared version's extras.
 */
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
		return new Intent(this, CustomTabActivity.class);
	}

	@Override
	public Intent getSignInActivity() {
		return new Intent(this, SignInActivity.class);
	}

	@Override
	public CustomWebViewClient getWebViewClient() {
		// A new client is made on every call, bound to this activity.
		return new CustomWebViewClient(this);
	}
	
}
