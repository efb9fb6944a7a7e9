/*
 * Reuses the shared local deals list and redirects its coupon detail intent to this package's
 * CouponDetailActivity. Each options-menu callback is passed to the OptionMenu instance obtained
 * for this activity.
 */
package com.allelix.mvc.codepromotion.ui.listactivity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.allelix.core.model.Coupon;
import com.allelix.mvc.codepromotion.ui.activity.CouponDetailActivity;
import com.allelix.mvc.codepromotion.ui.activity.OptionMenu;

public class LocalDealsListActivity extends com.allelix.app.ui.listactivity.LocalDealsListActivity {

	@Override
	public Intent getCouponDetailActivity(Coupon coupon) {
		Intent intent = super.getCouponDetailActivity(coupon);
		// Intent.setClass returns the intent it was called on, so the superclass's intent comes
		// back with only a new target.
		return intent.setClass(this, CouponDetailActivity.class);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return OptionMenu.getDefaultOptionMenuInstance (this).onCreateOptionMenu (menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// OptionMenu handles the selected item, and its boolean tells Android whether the
		// selection was consumed.
		return OptionMenu.getDefaultOptionMenuInstance (this).onOptionItemSelected (item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return OptionMenu.getDefaultOptionMenuInstance (this).onPrepareOptionMenu (menu);
	}

}
