/*
 * Points the shared sign-in screen's account and coupon tab intents at this flavour's
 * ConsumerInfoActivity and CustomTabActivity, keeping extras set by the shared code.
 */
package com.allelix.mvc.codepromotion.ui.activity;

import android.content.Intent;

/**
 * It extends com.allelix.app.ui.activity.SignInActivity.java which is shared by all 
 * flavours.
 * It shows the login form of the app.
 * 
 */
public class SignInActivity extends com.allelix.app.ui.activity.SignInActivity {
	
	@Override
	public Intent getConsumerInfoActivity() {
		Intent intent = super.getConsumerInfoActivity();
		intent.setClass(this, ConsumerInfoActivity.class);
		return intent;
	}

	@Override
	public Intent getCouponListTabActivity() {
		Intent intent = super.getCouponListTabActivity();
		intent.setClass(this, CustomTabActivity.class);
		return intent;
	}	
	
	@Override
	public void postActivityAnimation() {
		// Adds nothing to the shared animation; it only calls through.
		super.postActivityAnimation();
	}
	
}
