/*
 * main hands the optional coordinates to the test through the start.lat and start.lng system
 * properties, runs the class with JUnitCore, prints each failure's message and trace, and exits 0
 * only on success. The test falls back to the host's default coordinates when no property is set.
 */
package com.allelix.host;

import android.app.Activity;
import android.view.View;

import com.allelix.app.ui.activity.SignInActivity;
import com.allelix.app.ui.listactivity.LocalDealsListActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: starts the app from its launcher under Robolectric, the app's host here, at
 * the location given (latitude longitude; default near the data's town), prints each screen it
 * reaches, takes Skip on the sign-in screen, and stops on the first tab's deals list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		if (args.length >= 2) {
			System.setProperty("start.lat", args[0]);
			System.setProperty("start.lng", args[1]);
		}
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getMessage());
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		// The defaults are the host's constants as strings, so the parse always has a value.
		double lat = Double.parseDouble(System.getProperty("start.lat", "" + AppHost.DEFAULT_LAT));
		double lng = Double.parseDouble(System.getProperty("start.lng", "" + AppHost.DEFAULT_LNG));
		System.out.println("Device location: " + lat + ", " + lng);
		AppHost host = new AppHost(lat, lng);
		Activity screen = host.launch();
		System.out.println("\n== " + AppHost.describe(screen));
		if (screen instanceof SignInActivity) {
			System.out.println("Taking Skip");
			int skip = screen.getResources().getIdentifier("btn_skip", "id", AppHost.PACKAGE);
			// The Skip button is found by resource name in the app's package; click fails if it
			// has no listener.
			host.click(screen.findViewById(skip));
		}
		// The list may be embedded in a tab, so the wait uses find over every built activity.
		LocalDealsListActivity deals = host.until(LocalDealsListActivity.class);
		// The wait is done when the list has rows or its empty view is showing, so an area with no
		// deals still ends it.
		host.until("the deals list", () -> deals.getListView().getAdapter() != null
				&& deals.getListView().getAdapter().getCount() > 0
				|| deals.getListView().getEmptyView() != null
				&& deals.getListView().getEmptyView().getVisibility() == View.VISIBLE);
		host.settle();
		System.out.println("\n== " + AppHost.describe(host.top()));
	}
}
