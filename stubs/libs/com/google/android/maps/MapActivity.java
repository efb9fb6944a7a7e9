// Stand-in for the Google Maps v1 add-on's MapActivity: the Activity that hosts a MapView. The
// add-on cannot be had; this is a plain Activity whose subclasses say whether a route is shown.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
