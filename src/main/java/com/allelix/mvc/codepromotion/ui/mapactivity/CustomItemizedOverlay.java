/*
 * Map overlay that reuses the shared overlay's marker handling and makes a tapped item open this
 * package's CouponDetailActivity.
 */
package com.allelix.mvc.codepromotion.ui.mapactivity;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.allelix.mvc.codepromotion.ui.activity.CouponDetailActivity;

public class CustomItemizedOverlay extends com.allelix.app.ui.mapactivity.CustomItemizedOverlay {
	
	
	public CustomItemizedOverlay(Drawable defaultMarker) {
		super(defaultMarker);
	}
	
	
	/**
	 * Create and return intent for coupon detail activity
	 */
	@Override
	public Intent getCouponDetailActivity (int index,String uniqueId) {
		Intent intent = super.getCouponDetailActivity(index, uniqueId);
		// The overlay is not a Context, so the map view's context is used to resolve the target
		// class.
		intent.setClass(getMapView().getContext(), CouponDetailActivity.class);
		return intent;
	}
	

}
