/*
 * Reuses the shared searchable coupon list and retargets its two outgoing intents: coupon details
 * go to this package's CouponDetailActivity, and the map view goes to this package's
 * MapViewActivity.
 */
package com.allelix.mvc.codepromotion.ui.listactivity;

import android.content.Intent;

import com.allelix.core.model.Coupon;
import com.allelix.mvc.codepromotion.ui.activity.CouponDetailActivity;
import com.allelix.mvc.codepromotion.ui.mapactivity.MapViewActivity;

public class SearchableListActivity extends com.allelix.app.ui.listactivity.SearchableListActivity {

	@Override
	public Intent getCouponDetailActivity(Coupon coupon) {
		Intent intent = super.getCouponDetailActivity(coupon);
		return intent.setClass(this, CouponDetailActivity.class);
	}
	
	@Override
	public Intent getMapViewActivity() {
		Intent intent = super.getMapViewActivity();
		// The superclass may return no intent; in that case null is passed back unchanged and
		// nothing is retargeted.
		if (null != intent) {
			intent.setClass(this, MapViewActivity.class);
		}
		return intent;
	}

}
