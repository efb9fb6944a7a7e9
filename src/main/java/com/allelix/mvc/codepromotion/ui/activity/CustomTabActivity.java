/*
 * Sets up the two deal tabs, choosing what the online tab shows from the launch-activity key in
 * params. Featured keys switch it to the featured online list and the local key to the plain one.
 * Any other value is treated as a class name and started directly. The chosen key and current tab
 * are then stored in the bundle that addTabsToTabView reads, so they are added first.
 */
package com.allelix.mvc.codepromotion.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.allelix.core.AppVariables;
import com.allelix.mvc.codepromotion.ui.listactivity.FeaturedOnlineDealsListActivity;
import com.allelix.mvc.codepromotion.ui.listactivity.OnlineDealsListActivity;

/**
 * It is used to perform the tab operation
 * It extends com.allelix.app.ui.activity.CustomTabActivity class which is
 * shared by all flavours directly
 * It prepares two tabs: Tab1=local deals; Tab2=online deals
 * 
 */
@SuppressWarnings("deprecation")
public class CustomTabActivity extends com.allelix.app.ui.activity.CustomTabActivity{

	/**
	 * The key is read from params on each callback, and null is replaced by the local deals key.
	 */
	private String launchActivity;

	/**
	 * It decides which Tab is opened if this
	 * activity is invoked.It also create tabs according to
	 * flag specified.
	 */
	@Override
	public void onActivityCallBack(Bundle params) {
		setOnlineIntent(new Intent(this, OnlineDealsListActivity.class));
		// CLEAR_TOP makes a return to the activity manager drop screens stacked above it.
		setActivityManagerIntent(new Intent(this, ActivityManager.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		launchActivity = params.getString(AppVariables.LAUNCH_ACTIVITY);
		setCategoryFocus(getCategoryIdFromResultSet());

		/**
		 * if no launch activity is given
		 * it shows the LOCAL_DEALS_LIST_ACTIVITY list.
		 */
		if(launchActivity == null)
			launchActivity = AppVariables.LOCAL_DEALS_LIST_ACTIVITY;
		
		if(launchActivity != null){
			if(launchActivity.equals(AppVariables.FEATURED_LOCAL_DEALS_LIST_ACTIVITY)||
					launchActivity.equals(AppVariables.FEATURED_ONLINE_DEALS_LIST_ACTIVITY)){
	        	setOnlineIntent(new Intent().setClass(this, FeaturedOnlineDealsListActivity.class));
	        } 
			else if (launchActivity.equals(AppVariables.LOCAL_DEALS_LIST_ACTIVITY)) {
				setOnlineIntent(new Intent().setClass(this, OnlineDealsListActivity.class));
			} 
			else {
				// any other launch activity is a class name that is started directly
				try {
					// If the name does not resolve or the start fails, the exception is dropped
					// and the tabs are still added below.
					Intent intent = new Intent();
					intent.setClass(this, Class.forName(launchActivity));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.startActivity(intent);
				} catch (Exception e) {
				}
			}
			/**
			 * now it adds the tabs label to the 
			 * tab view in the order output is required
			 */
			if(getTabWidget().getChildCount()>0){
				// The saved tab index is only applied when tabs already exist.
				setCurrentTab(params.getInt(AppVariables.CURRENT_SELECTED_TAB));
				addToBundle(AppVariables.CURRENT_SELECTED_TAB,getCurrentSelectedTab());
			}
			addToBundle(AppVariables.LAUNCH_ACTIVITY,launchActivity);
			// This runs after both addToBundle calls, so the tabs see the current key.
			addTabsToTabView(getBundleParams());
		}
	}
}
