package com.allelix.core;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * getInstance() must run first, because every other method uses the tracker field it sets.
 */
public class Tracker {
	private final String trackerId = "UA-XXXXXXXX-X";
	public GoogleAnalyticsTracker tracker;

	/**
	 * Returns a Tracker
	 * @return Tracker
	 */

	public GoogleAnalyticsTracker Tracker(){
		return this.tracker;
	}

	/**
	 * gets the analytics tracker instance
	 */
	public void getInstance(){
		this.tracker =  GoogleAnalyticsTracker.getInstance();
	}

	/**
	 * tracks the page
	 * @param Page Refers to the page url
	 */
	public void trackPageView(String Page){
		tracker.trackPageView(Page);
	}

	/**
	 * starts a new tracking session
	 * @param context The context the session is started in
	 */
	public void start(Context context){
		tracker.startNewSession(trackerId, context);
	}

	/**
	 * dispatches the tracked data
	 */
	public void dispatch(){
		// The Runnable is called directly, so dispatch happens on the calling thread rather than a
		// new one.
		Runnable r = new Runnable() {
			@Override
			public void run(){
				tracker.dispatch();
			}
		}; 
		r.run();
	}

	/**
	 * stops the tracking session
	 */
	public void stop(){
		tracker.stopSession();
	}

	/**
	 * tracks the category/action/label value.
	 * @param Category
	 * @param Action
	 * @param Label
	 * @param value
	 */
	public void trackEvent(String Category,
			String Action,
			String Label,
			int value){
		// The Runnable runs right away on the calling thread.
		Runnable r = new Runnable() {
			@Override
			public void run(){
				tracker.trackEvent( Category,
						Action,
						Label,
						value);
			}
		}; 
		r.run();

	}
}
