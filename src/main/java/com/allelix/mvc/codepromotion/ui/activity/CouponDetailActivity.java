/*
 * Lets the shared coupon detail screen open this flavour's web view, booking, redemption, map, tab
 * and store list screens. Each getter except the store list one takes the intent the shared code
 * built, extras included, and only replaces its target class.
 */
package com.allelix.mvc.codepromotion.ui.activity;

import android.content.Intent;
import android.view.View;

import com.allelix.mvc.codepromotion.ui.listactivity.StoreListActivity;
import com.allelix.mvc.codepromotion.ui.mapactivity.MapViewActivity;

/**
 * It extends com.allelix.app.ui.activity.CouponDetailActivity.java which is shared by all 
 * flavours.
 * It shows detail information of a particular coupon(deal)
 * 
 */
public class CouponDetailActivity extends com.allelix.app.ui.activity.CouponDetailActivity {
	
	
	@Override
	public Intent getWebViewActivity() {
		Intent intent = super.getWebViewActivity();
		intent.setClass(this, WebViewActivity.class);
		return intent;
	}
	@Override
	public Intent getBookingActivity() {
		Intent intent = super.getBookingActivity();
		intent.setClass(this, BookingActivity.class);
		return intent;
	}
	@Override
	public Intent getRedemptionActivity(Boolean isClickToCall) {
		// The click-to-call flag is only passed to the shared builder; this override does not read
		// it.
		Intent intent = super.getRedemptionActivity(isClickToCall);
		intent.setClass(this, CouponRedemptionActivity.class);
		return intent;
	}
	@Override
	public Intent getMapViewActivity() {
		Intent intent = super.getMapViewActivity();
		intent.setClass(this, MapViewActivity.class);
		return intent;
	}
	
	@Override
	public Intent getCustomTabActivity() {
		Intent intent = super.getCustomTabActivity();
		intent.setClass(this, CustomTabActivity.class);
		return intent;
	}
	@Override
	public Intent getStoreListActivity(View view) {
		// This intent is built from the clicked view's context with no extras, unlike the other
		// getters.
		return new Intent(view.getContext(),StoreListActivity.class);
	}
}
