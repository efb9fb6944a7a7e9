/*
 * Map search screen that reuses the shared version and retargets its two intents, to this
 * package's AdvanceSearchActivity and LocationListActivity.
 */
package com.allelix.mvc.codepromotion.ui.mapactivity;

import android.content.Intent;

import com.allelix.mvc.codepromotion.ui.activity.AdvanceSearchActivity;
import com.allelix.mvc.codepromotion.ui.listactivity.LocationListActivity;

public class MapSearchActivity extends com.allelix.app.ui.mapactivity.MapSearchActivity {

	@Override
	public Intent getAdvanceSearchActivity() {
		Intent intent = super.getAdvanceSearchActivity();
		// Only the target component changes; the superclass decides everything else the search
		// intent carries.
		return intent.setClass(this, AdvanceSearchActivity.class);
	}

	@Override
	public Intent getLocationListActivity() {
		Intent intent = super.getLocationListActivity();
		return intent.setClass(this, LocationListActivity.class);
	}

}
