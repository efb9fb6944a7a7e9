/*
 * Reuses the shared store list so that both the coupon detail intent and the intent built for a
 * tapped list row start this package's CouponDetailActivity.
 */
package com.allelix.mvc.codepromotion.ui.listactivity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.allelix.core.model.Coupon;
import com.allelix.mvc.codepromotion.ui.activity.CouponDetailActivity;

public class StoreListActivity extends com.allelix.app.ui.listactivity.StoreListActivity {

	@Override
	public Intent getCouponDetailActivity(Coupon coupon) {
		Intent intent = super.getCouponDetailActivity(coupon);
		return intent.setClass(this, CouponDetailActivity.class);
	}
	
	@Override
	public Intent getOnListItemClick(ListView lv, View v, int position, long id) {
		// The superclass builds the row-click intent from the row's position and id; only its
		// target is replaced here.
		Intent intent = super.getOnListItemClick(lv, v, position, id);
		return intent.setClass(this, CouponDetailActivity.class);
	}

}
