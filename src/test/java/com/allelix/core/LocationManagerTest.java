/*
 * One Robolectric test makes two location requests on one LocationManager and checks, through
 * java.util.Timer's own rule, that the first request's timer was cancelled.
 */
package com.allelix.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

/** A new location request replaces the one before it, its fallback timer included. */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

	@Test
	public void aSecondRequestCancelsTheFirstOnesTimer() {
		android.location.LocationManager system = (android.location.LocationManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The shadow reports the GPS provider enabled for both requests below.
		shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		// The delegate does nothing; only the timer state is under test.
		LocationManagerDelegate delegate = new LocationManagerDelegate() {
			public void onLocationFailed() {}
			public void onLocationChanged(Location location) {}
			public void gotLocation(Location location) {}
			public void onProviderDisabled() {}
		};
		LocationManager locations = new LocationManager();
		locations.getUserLocation(system, delegate);
		// Reads the private field by the name "timer"; renaming it breaks this line at run time.
		Timer first = ReflectionHelpers.getField(locations, "timer");
		locations.getUserLocation(system, delegate);
		try {
			// java.util.Timer throws IllegalStateException when a task is scheduled on a cancelled
			// timer, so a successful schedule means the first timer is still live.
			first.schedule(new TimerTask() {
				public void run() {}
			}, 0);
			fail("the first request's timer still runs");
		} catch (IllegalStateException cancelled) {
		} finally {
			// Both timers are cancelled whatever happened, so no timer thread outlives the test.
			first.cancel();
			locations.cancelTimer();
		}
	}
}
