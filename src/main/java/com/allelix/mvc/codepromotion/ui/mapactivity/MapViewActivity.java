/*
 * Map screen that reuses the shared version, builds this package's CustomItemizedOverlay so that
 * marker taps reach this package's coupon details, and sends its searchable list intent to this
 * package's SearchableListActivity.
 */
package com.allelix.mvc.codepromotion.ui.mapactivity;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.allelix.mvc.codepromotion.ui.listactivity.SearchableListActivity;

public class MapViewActivity extends com.allelix.app.ui.mapactivity.MapViewActivity{

	
	@Override
	public CustomItemizedOverlay getCustomItemizedOverlay(Drawable drawable) {
		CustomItemizedOverlay customItemizedOverlay = new CustomItemizedOverlay(drawable);
		// The overlay is created here rather than by the superclass, so the superclass's default
		// settings are applied to it explicitly before it is returned.
		setCustomItemizedOverlayDefaultParams(customItemizedOverlay);
		return customItemizedOverlay;
	}
	
	/**
	 *  Create intent for the searchable list of coupons
	 */
	@Override
	public Intent getSearchableListActivity() {
		Intent intent = super.getSearchableListActivity();
		return intent.setClass(this, SearchableListActivity.class);
	}

}
