/*
 * Reuses the shared online deals list so that coupon details open in this package's
 * CouponDetailActivity. All three options-menu callbacks go to the OptionMenu instance returned
 * for this activity.
 */
package com.allelix.mvc.codepromotion.ui.listactivity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.allelix.core.model.Coupon;
import com.allelix.mvc.codepromotion.ui.activity.CouponDetailActivity;
import com.allelix.mvc.codepromotion.ui.activity.OptionMenu;

public class OnlineDealsListActivity extends com.allelix.app.ui.listactivity.OnlineDealsListActivity {

	@Override
	public Intent getCouponDetailActivity(Coupon coupon) {
		Intent intent = super.getCouponDetailActivity(coupon);
		// The superclass fills in the intent for the coupon; only its target component is replaced
		// here.
		return intent.setClass(this, CouponDetailActivity.class);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// OptionMenu builds the menu, and its boolean decides whether Android shows it.
		return OptionMenu.getDefaultOptionMenuInstance (this).onCreateOptionMenu (menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return OptionMenu.getDefaultOptionMenuInstance (this).onOptionItemSelected (item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return OptionMenu.getDefaultOptionMenuInstance (this).onPrepareOptionMenu (menu);
	}
}
