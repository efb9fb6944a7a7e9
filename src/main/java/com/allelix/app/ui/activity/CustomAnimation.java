/*
 * Applies a fade or a left-to-right slide transition to an activity, looking up the animation
 * resources by name through the default ParcelHelper.
 */
package com.allelix.app.ui.activity;

import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;

public class CustomAnimation {
	
	private ParcelHelper parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(null);
	public void showFadingAnimation(android.app.Activity activity) {
		// Takes effect only when called right after startActivity or finish, as the callers here
		// do.
		activity.overridePendingTransition(parcelHelper.getIdentifier("fade","anim"),parcelHelper.getIdentifier("hold","anim"));
		
	}
	
	public void showSlidingAnimationLeftToRight(android.app.Activity activity) {
		activity.overridePendingTransition(parcelHelper.getIdentifier("lefttoright","anim"),parcelHelper.getIdentifier("righttoleft","anim"));
	}

}
