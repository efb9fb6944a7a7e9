/*
 * Reuses the shared location list but points its map search intent at this package's
 * MapSearchActivity.
 */
package com.allelix.mvc.codepromotion.ui.listactivity;

import android.content.Intent;

import com.allelix.mvc.codepromotion.ui.mapactivity.MapSearchActivity;

public class LocationListActivity extends com.allelix.app.ui.listactivity.LocationListActivity {
	
	@Override
	public Intent getMapSearchActivity() {
		Intent intent = super.getMapSearchActivity();
		return intent.setClass(this, MapSearchActivity.class);
	}
}
