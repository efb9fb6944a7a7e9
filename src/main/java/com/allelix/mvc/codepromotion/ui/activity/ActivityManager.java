/*
 * Reopens the screen the user last had open by turning a stored launch-activity key into an intent
 * for this flavour's classes. Map requests start from the shared intent and are pointed at the
 * local map activity, while list requests get a fresh intent for the matching list activity. Every
 * option menu callback is handed to the one shared OptionMenu instance, which is passed this
 * activity on each call.
 */
package com.allelix.mvc.codepromotion.ui.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.allelix.core.AppVariables;
import com.allelix.mvc.codepromotion.ui.listactivity.FeaturedLocalDealsListActivity;
import com.allelix.mvc.codepromotion.ui.listactivity.FeaturedOnlineDealsListActivity;
import com.allelix.mvc.codepromotion.ui.listactivity.LocalDealsListActivity;
import com.allelix.mvc.codepromotion.ui.listactivity.OnlineDealsListActivity;
import com.allelix.mvc.codepromotion.ui.mapactivity.MapViewActivity;

/**
 * It extends com.allelix.app.ui.activity.ActivityManager.java which is shared by all 
 * flavours.
 * It launches an activity which was the last activity of the 
 * app before exiting it.
 * 
 */
public class ActivityManager extends com.allelix.app.ui.activity.ActivityManager {


	@Override
	public Intent getMapViewActivity() {
		// Starting from the shared intent keeps its extras, because setClass only swaps the target
		// component.
		Intent intent = super.getMapViewActivity();
		intent.setClass(this, MapViewActivity.class);
		return intent;
	}
	@Override
	public Intent getListActivity(String launchActivity) {
		// A fresh intent is built here, so nothing from the shared version is reused except the
		// bundle params added below. launchActivity must be non-null, because equals is called on
		// it. A key matching none of the four constants falls back to LocalDealsListActivity; for
		// example, the featured online key gives FeaturedOnlineDealsListActivity.
		Intent intent = new Intent();
		if (launchActivity.equals(AppVariables.LOCAL_DEALS_LIST_ACTIVITY))
			intent.setClass(this, LocalDealsListActivity.class);
		else if (launchActivity.equals(AppVariables.ONLINE_DEALS_LIST_ACTIVITY))
			intent.setClass(this, OnlineDealsListActivity.class);
		else if (launchActivity.equals(AppVariables.FEATURED_LOCAL_DEALS_LIST_ACTIVITY))
			intent.setClass(this, FeaturedLocalDealsListActivity.class);
		else if (launchActivity.equals(AppVariables.FEATURED_ONLINE_DEALS_LIST_ACTIVITY))
	        intent.setClass(this, FeaturedOnlineDealsListActivity.class);
		else
			intent.setClass(this, LocalDealsListActivity.class);
		// The chosen list activity receives the same bundle params the shared manager holds.
		intent.putExtra(AppVariables.BUNDLE_PARAMS, super.getBundleParams());
		return intent;
	}
	
	/*------------------------------------------------------------------------------------------
	 * option menu
	 *------------------------------------------------------------------------------------------
	 */
    /**
     * Handle the creation of actionbar option menu.
     */	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The instance is looked up on every callback, not cached, so the shared menu is rebound
		// to this activity before the menu is built.
		return OptionMenu.getDefaultOptionMenuInstance(this).onCreateOptionMenu(menu);
	}
	
	/**
     * Handle the option item when it is selected.
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return OptionMenu.getDefaultOptionMenuInstance(this).onOptionItemSelected(item);
	}
	
	 /**
     * Handle the option menu preparation when it is called by user.
     */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return OptionMenu.getDefaultOptionMenuInstance(this).onPrepareOptionMenu(menu);
	}
}
