package com.allelix.core;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Asks for one fix from whichever of GPS and network is enabled. The first update from either
 * provider stops both. If none arrives within MIN_TIME, the last known locations are reported
 * instead.
 */
public class LocationManager  {
	private static final int MIN_TIME = 1000*60; 
	private static final int TWO_MINUTES = 1000 * 60 * 2; 
	private static final int MIN_DISTANCE = 10;
	private android.location.LocationManager locationManager;
	private Location location;
	private Timer timer;
	private LocationManagerDelegate delagate;
	private double latitude,longitude;
	String mode = "publish";
	private LocationListener locationListenerGps ;
	private LocationListener locationListenerNetwork  ;
	private boolean gps_enabled = false;
	private boolean network_enabled = false;
	
	/**
	 * Register the request to receive updates from the enabled providers for the delegate.
	 * @param locationManager Takes the system location manager to request the location. 
	 * @param delagate Takes the LocationManagerDelegate object. 
	 * @return Returns true if a provider is enabled, false otherwise.
	 */
	public boolean getUserLocation(android.location.LocationManager locationManager, LocationManagerDelegate delagate){
		this.locationManager = locationManager;
		this.delagate = delagate;
		// Unregisters listeners and cancels the timer left from an earlier call before new ones
		// replace them, so old requests stop reporting.
		removeAllUpdates();
		if(timer != null){
			timer.cancel();
		}
		setGpsLocationListener();
		setNetworkLocationListener();
		
		// If a provider check throws, its flag keeps its previous value, which is false on first
		// use.
		try{ 
			gps_enabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		}catch(Exception e){
		}
		try{
			network_enabled = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
		}catch(Exception e){
		}

		// With neither provider on, the delegate gets onProviderDisabled and no timer is started.
		if(!gps_enabled && !network_enabled){
			delagate.onProviderDisabled();
			return false;
		}

		if(gps_enabled) {
			// Zero time and zero distance request every update; each listener unregisters itself
			// after the first one.
			locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0 , locationListenerGps);
		}

		if(network_enabled){
			locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);  
		}

		timer =new Timer();
		// GetLastLocation fires once after MIN_TIME (60,000 ms) unless a listener cancels the
		// timer first.
		timer.schedule(new GetLastLocation(), MIN_TIME); 
		return true;
	}
	
	/**
	 * Removes the listeners if not null and disables the location updates.
	 */
	private void removeAllUpdates(){
		if(locationManager != null){
			if(locationListenerGps != null){
				locationManager.removeUpdates(locationListenerGps);
			}

			if(locationListenerNetwork != null) {
				locationManager.removeUpdates(locationListenerNetwork);
			}
		}
	}
	
	/**
	 * Sets gps location  listener
	 */
	public void setGpsLocationListener(){
		locationListenerGps =  new LocationListener() {
			// The first fix wins. It cancels the fallback timer, stores the fix, notifies the
			// delegate, then removes both listeners so the other provider can't report a second
			// time.
			public void onLocationChanged(Location newLocation) {
				timer.cancel();
				setLocation(newLocation);
				delagate.onLocationChanged(newLocation);
				locationManager.removeUpdates(this);
				locationManager.removeUpdates(locationListenerNetwork);
			}
			public void onProviderDisabled(String provider) {}
			public void onProviderEnabled(String provider) {}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
		};
	}
	
	/**
	 * Sets network location  listener
	 */
	public void setNetworkLocationListener(){
		locationListenerNetwork  =  new LocationListener() {
			// Mirrors the GPS listener, with the roles of the two listeners swapped.
			public void onLocationChanged(Location newLocation) {
				timer.cancel();
				setLocation(newLocation);
				delagate.onLocationChanged(newLocation);
				locationManager.removeUpdates(this);
				locationManager.removeUpdates(locationListenerGps);
			}
			public void onProviderDisabled(String provider) {}
			public void onProviderEnabled(String provider) {}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
		};
	}
	
	/**
	 * Gets the last obtained location
	 * @return The Location, or null if none was obtained. 
	 */
	public Location getLocationParams(){
		return location;
	}
	
	/**
	 * Sets the new location 
	 * @param location Takes new location as parameter.
	 */
	private void setLocation(Location location) {
		this.location = location;
	}
	
	/**
	 * Stops the timer and removes the updates for the listeners if not null.
	 */
	public void cancelTimer()
	{
		if(timer != null){
			timer.cancel();
		}

		if(locationManager != null){
			if(locationListenerGps != null) {
				locationManager.removeUpdates(locationListenerGps);
			}
			if(locationListenerNetwork != null) {
				locationManager.removeUpdates(locationListenerNetwork);
			}
		}
	}

	/**
	 * This runs on the Timer's own thread, so gotLocation and onLocationFailed reach the delegate
	 * off the main thread.
	 */
	class GetLastLocation extends TimerTask {
		@Override
		public void run(){
			locationManager.removeUpdates(locationListenerGps);
			locationManager.removeUpdates(locationListenerNetwork);

			Location net_loc = null;
			Location gps_loc = null;

			if(gps_enabled) {
				gps_loc=locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
			}
			if(network_enabled) {
				net_loc=locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
			}
			//if there are both values use the latest one 
			if(gps_loc != null && net_loc !=null){
				// The newer fix is chosen by getTime(); if the times are equal, the network fix is
				// used.
				if(gps_loc.getTime() > net_loc.getTime()){
					location = gps_loc;
					delagate.gotLocation(gps_loc);
				}else{
					delagate.gotLocation(net_loc);
					location = net_loc;
				}
			}else if(gps_loc!=null){
				location = gps_loc;
				delagate.gotLocation(gps_loc);
			}else if(net_loc!=null){
				location = net_loc;
				delagate.gotLocation(net_loc);
			}else if(location == null){
				delagate.onLocationFailed();
			}else{
				delagate.gotLocation(location);

			}
		}
	}

}
