/*
 * Subclasses the shared launcher and overrides its two routing hooks to aim each intent at this
 * flavour's screens.
 */
package com.allelix.mvc.codepromotion.ui.activity;

import android.content.Intent;

/**
 * It extends com.allelix.app.ui.activity.RootActivity.java which is shared by all 
 * flavours.
 * It is the launcher of the app: it routes to this flavour's tab or sign-in screen.
 * 
 */
public class RootActivity extends com.allelix.app.ui.activity.RootActivity {

	@Override
	public void setTabActivity(Intent intent) {
		// The class is set before calling super, so the shared code receives an intent already
		// aimed at this flavour's tab screen.
		intent.setClass(this, CustomTabActivity.class);
		super.setTabActivity(intent);
	}

	@Override
	public void setSignInActivity(Intent intent) {
		// Same order as above, aimed at this flavour's sign-in screen.
		intent.setClass(this, SignInActivity.class);
		super.setSignInActivity(intent);
	}
}
