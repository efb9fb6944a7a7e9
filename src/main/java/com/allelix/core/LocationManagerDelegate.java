package com.allelix.core;

import android.location.Location;

/**
 * An abstract interface that receives notifications from LocationManager.
 *
 */
public interface LocationManagerDelegate {
	/**
	 * Called when location updates failed.
	 */
	public void onLocationFailed();
	/**
	 * Called when location updates have changed for one or more locations.
	 */
	public void onLocationChanged(Location location); 
	/**
	 * Called once at the conclusion of location updates.
	 */
	public void gotLocation(Location location);
	/**
	 * Called if location updates sent to provider disabled.
	 */
	public void onProviderDisabled();

}
