/*
 * Reuses the shared saved deals list and sends coupon details to this package's
 * CouponDetailActivity. Creating, preparing and selecting options-menu items are passed to the
 * OptionMenu instance returned for this activity.
 */
package com.allelix.mvc.codepromotion.ui.listactivity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.allelix.core.model.Coupon;
import com.allelix.mvc.codepromotion.ui.activity.CouponDetailActivity;
import com.allelix.mvc.codepromotion.ui.activity.OptionMenu;

public class SavedDealsListActivity extends  com.allelix.app.ui.listactivity.SavedDealsListActivity{

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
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

		@Override
		public Intent getCouponDetailActivity(Coupon coupon) {
			Intent intent = super.getCouponDetailActivity(coupon);
			// setClass keeps whatever the superclass put into the intent and changes only the
			// activity that will be started.
			return intent.setClass(this, CouponDetailActivity.class);
		}
}
