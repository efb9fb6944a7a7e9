// Stand-in for Google Analytics v1's GoogleAnalyticsTracker. Analytics cannot be reached, so the
// page views and events it is given are kept: in getPendingHits() until dispatch() moves them to
// getDispatchedHits(), each as "<account> pageview <page>" or
// "<account> event <category> <action> <label> <value>".
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private final List<String> pending = new ArrayList<String>();
	private final List<String> dispatched = new ArrayList<String>();
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	/**
	 * context goes unused and nothing is stored, where the library keeps hits in a database on the
	 * device until they are dispatched.
	 */
	public synchronized void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
	}

	public synchronized void trackPageView(String page) {
		pending.add(accountId + " pageview " + page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		pending.add(accountId + " event " + category + " " + action + " " + label + " " + value);
	}

	/**
	 * Sends the pending hits; returns false when there were none.
	 */
	public synchronized boolean dispatch() {
		if (pending.isEmpty()) {
			return false;
		}
		dispatched.addAll(pending);
		pending.clear();
		return true;
	}

	public synchronized void stopSession() {
		accountId = null;
	}

	public synchronized List<String> getPendingHits() {
		return new ArrayList<String>(pending);
	}

	public synchronized List<String> getDispatchedHits() {
		return new ArrayList<String>(dispatched);
	}
}
