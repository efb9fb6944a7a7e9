// Stand-in for the Google Maps v1 add-on's Overlay: something a MapView draws over the map and
// offers taps to. The base draws nothing and takes no tap.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	/**
	 * MapView calls this twice per frame, first with shadow true, then with shadow false.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * MapView offers a tap to its overlays, last added first, until one returns true.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
