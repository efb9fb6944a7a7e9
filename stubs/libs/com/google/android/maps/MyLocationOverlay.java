// Stand-in for the Google Maps v1 add-on's MyLocationOverlay: while enabled it listens to the
// device's location providers and draws a dot at the latest fix on its MapView.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final Context context;
	private final MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GeoPoint myLocation;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
		paint.setColor(0xFF3070E0);
	}

	/**
	 * Listens to every enabled provider. Returns false when none is enabled or the app may not
	 * read the location.
	 */
	public boolean enableMyLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean any = false;
		try {
			for (String provider : manager.getProviders(true)) {
				manager.requestLocationUpdates(provider, 0, 0, this);
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					onLocationChanged(last);
				}
				any = true;
			}
		} catch (SecurityException e) {
			return false;
		}
		enabled = any;
		return any;
	}

	public void disableMyLocation() {
		if (enabled) {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			manager.removeUpdates(this);
			enabled = false;
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || myLocation == null) {
			return;
		}
		Point p = new Point();
		mapView.toPixels(myLocation, p);
		// This is a fixed 8-pixel dot, whereas the add-on's overlay also draws a circle for the
		// fix's accuracy.
		canvas.drawCircle(p.x, p.y, 8, paint);
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		mapView.postInvalidate();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
