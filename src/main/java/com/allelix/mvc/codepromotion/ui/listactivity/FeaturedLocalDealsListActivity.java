/*
 * Reuses the shared featured local deals list and changes two things: coupon taps open this
 * package's CouponDetailActivity, and each options-menu callback is passed to the OptionMenu
 * instance returned for this activity.
 */
package com.allelix.mvc.codepromotion.ui.listactivity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.allelix.core.model.Coupon;
import com.allelix.mvc.codepromotion.ui.activity.CouponDetailActivity;
import com.allelix.mvc.codepromotion.ui.activity.OptionMenu;

public class FeaturedLocalDealsListActivity extends  com.allelix.app.ui.listactivity.FeaturedLocalDealsListActivity{

	
	@Override
	public Intent getCouponDetailActivity(Coupon coupon) {
		Intent intent = super.getCouponDetailActivity(coupon);
		// The superclass builds the intent; setClass only replaces its target component, keeps
		// everything else it carries, and returns that same intent.
		return intent.setClass(this, CouponDetailActivity.class);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The boolean from OptionMenu goes straight back to Android, so it decides whether the
		// menu is shown.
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
