/*
 * Hosts one embedded child activity, either a deals list or the map view, and swaps between them
 * when the map button is pressed. The launching intent's extras are copied into params, which is
 * the shared state. params keeps the view type and the launch activity name, so each swap knows
 * which list to come back to. onCreate and onNewIntent both call getActivityParams before
 * onActivityStart, because onActivityStart reads params. Every swap reuses the same child id, so
 * only one child runs at a time.
 */
package com.allelix.app.ui.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.allelix.app.ui.listactivity.FeaturedLocalDealsListActivity;
import com.allelix.app.ui.listactivity.FeaturedOnlineDealsListActivity;
import com.allelix.app.ui.listactivity.LocalDealsListActivity;
import com.allelix.app.ui.listactivity.OnlineDealsListActivity;
import com.allelix.app.ui.mapactivity.MapViewActivity;
import com.allelix.core.AppVariables;
import com.allelix.core.Functions;

public class ActivityManager extends ActivityGroup implements TabDelegate {
	/**
	 * Reused by getListActivity on every call; getActivityParams replaces it with a fresh Intent.
	 */
	private Intent intent;
	private Bundle params;
	
	/**
	 * Mirrors the VIEW_TYPE value that setCurrentView also writes into params.
	 */
	private String viewType;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	        
        // Must run first so params exists before onActivityStart reads it.
        this.getActivityParams();		
		this.onActivityStart();
        
    }	
	
	public void getActivityParams() {
		// Replacing both objects drops values left by a previous intent; only the current intent's
		// extras are copied in.
		this.intent = new Intent();
		this.params = new Bundle();
		
        if(this.getIntent().getExtras() != null)
        {
        	params.putAll(this.getIntent().getExtras());
        }
	}
	
	public void onActivityStart() {					
		// Registers this group with TabActivity so tab callbacks such as onMapButtonClicked reach
		// it.
		TabActivity.setTabDelegate(this);

		// A view type passed in the extras wins; otherwise the group starts in list view.
		if (params != null && params.getString(AppVariables.VIEW_TYPE) != null)
		{
			this.setCurrentView( params.getString(AppVariables.VIEW_TYPE) );			
		}
		else {
			this.setCurrentView( AppVariables.VIEW_TYPE_LIST );
		}		
		
		String launchActivity = params.getString(AppVariables.LAUNCH_ACTIVITY);
		// With no launch activity given, defaults to the local deals list and stores that in
		// params for later swaps back from the map.
		if (launchActivity == null) {
			launchActivity = AppVariables.LOCAL_DEALS_LIST_ACTIVITY;
			params.putString(AppVariables.LAUNCH_ACTIVITY, launchActivity);
		}					
		
		if ( this.getCurrentViewType().equals(AppVariables.VIEW_TYPE_MAP) )
		{	
			// Before showing the map, removes the delegate registered under the launch activity's
			// name.
			TabActivity.removeTabDelegateByClassName( params.getString(AppVariables.LAUNCH_ACTIVITY));
			replaceContentView("group", getMapViewActivity());
		} 
		else {	
			replaceContentView("group", getListActivity(launchActivity));			
		}		
	}
	
	public void  replaceContentView(String id, Intent newIntent) {
		// Every call uses the id "group", so the new child replaces the previous one under that
		// id. CLEAR_TOP makes the local manager start a new instance instead of reusing a running
		// one. The child's decor view then becomes this group's content.
		View view = getLocalActivityManager()
				.startActivity(id,
						newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		this.setContentView(view);
	}

	@Override
	public Boolean onSearch() {
		return null;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onCategoryChanged(int category) {
	}

	@Override
	public void onMapButtonClicked() {
		// Each press toggles the view. In list view it switches to the map; otherwise it also
		// removes the map's delegate and restores the list for the stored launch activity.
		TabActivity.removeTabDelegateByClassName( params.getString(AppVariables.LAUNCH_ACTIVITY));
		if ( this.getCurrentViewType().equals(AppVariables.VIEW_TYPE_LIST) ) 
		{			
            this.setCurrentView( AppVariables.VIEW_TYPE_MAP );    			
			replaceContentView("group", getMapViewActivity());					
		}
		else {			
			// remove mapDelegate if exist
			TabActivity.removeTabDelegateByClassName( AppVariables.MAP_VIEW_ACTIVITY );
			this.setCurrentView( AppVariables.VIEW_TYPE_LIST );
			replaceContentView("group", getListActivity( params.getString(AppVariables.LAUNCH_ACTIVITY) ));
		}
	}

	public Intent getMapViewActivity() {
		Intent mapIntent = new Intent().setClass(this, MapViewActivity.class);
		// NO_HISTORY is set on the map intent; the group itself hosts the child rather than the
		// task's back stack.
		mapIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		
		Bundle mapParams = new Bundle();
		// The map gets a flat copy of params, plus CALL_BACK_ACTIVITY set to the launch activity
		// name.
		mapParams.putAll(params);
		mapParams.putString(AppVariables.CALL_BACK_ACTIVITY, params.getString(AppVariables.LAUNCH_ACTIVITY) );
		mapIntent.putExtras(mapParams);
			
		return mapIntent;
	}
	
	public Intent getListActivity(String launchActivity) {
		
		// launchActivity must not be null; the callers pass the value onActivityStart defaulted.
		// Example: ONLINE_DEALS_LIST_ACTIVITY selects OnlineDealsListActivity, and an unrecognised
		// name falls back to LocalDealsListActivity.
		if (launchActivity.equals(AppVariables.LOCAL_DEALS_LIST_ACTIVITY)) {
			this.intent.setClass(this, LocalDealsListActivity.class);
		} else if (launchActivity.equals(AppVariables.ONLINE_DEALS_LIST_ACTIVITY)) {
			this.intent.setClass(this, OnlineDealsListActivity.class);
		} else if (launchActivity.equals(AppVariables.FEATURED_LOCAL_DEALS_LIST_ACTIVITY)) {
			this.intent.setClass(this, FeaturedLocalDealsListActivity.class);
		} else if (launchActivity.equals(AppVariables.FEATURED_ONLINE_DEALS_LIST_ACTIVITY)) {
			this.intent.setClass(this, FeaturedOnlineDealsListActivity.class);
		} else {
			this.intent.setClass(this, LocalDealsListActivity.class);
		}
		// Unlike the map intent, the list gets the whole params bundle nested under one
		// BUNDLE_PARAMS key.
		this.intent.putExtra( AppVariables.BUNDLE_PARAMS, params );
		
		return intent;
	}

	public Bundle getBundleParams() {
		return params;
	}

	public void setParams(Bundle params) {
		this.params = params;
	}
	
	private void setCurrentView(String viewType) {
		this.viewType = viewType;
		// Writes the view type into params and into this activity's own intent extras, then
		// registers this group as the tab delegate again.
		params.putString(AppVariables.VIEW_TYPE, viewType);
		getIntent().putExtras( params );
		
		TabActivity.setTabDelegate(this);
	}
	
	private String getCurrentViewType() {
		return this.viewType;
	}			
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {				
		// All three menu callbacks are handed to the shared OptionMenu for this activity.
		return OptionMenu.getDefaultOptionMenu(this).onCreateOptionMenu(menu);		
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return OptionMenu.getDefaultOptionMenu(this).onOptionItemSelected(item);
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {	
		return OptionMenu.getDefaultOptionMenu(this).onPrepareOptionMenu(menu);		
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent must come first so getActivityParams copies the new intent's extras, not the
		// old ones.
		this.setIntent(intent);
		this.getActivityParams();		
		this.onActivityStart();
	}
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( (keyCode == KeyEvent.KEYCODE_BACK) ) {	
			// Back calls onAppClosed, and the default key handling then runs as usual.
			Functions function = new Functions();
			function.onAppClosed(this);				
		}		
		return super.onKeyDown(keyCode, event);
	}	
	

	
    @Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}
}
