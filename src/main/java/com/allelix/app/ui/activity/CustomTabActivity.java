/*
 * Hosts a category strip above two tabs and picks the activity for the second tab from the
 * LAUNCH_ACTIVITY value in the bundle. The category to highlight is read from that activity's
 * stored result set. onActivityStart must run first, because it sets the parcel helper and starts
 * the tracker that later callbacks use. Category changes are passed to every registered tab
 * delegate, and tab switches and category clicks are sent to the tracker.
 */
package com.allelix.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.allelix.app.ui.listactivity.FeaturedOnlineDealsListActivity;
import com.allelix.app.ui.listactivity.OnlineDealsListActivity;
import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;
import com.allelix.core.Tracker;
import com.allelix.core.resultset.CouponResultSet;

import java.util.ArrayList;

public class CustomTabActivity extends TabActivity {
	
	private String launchActivity;
	private int categoryItemIndex;
	
	private Tracker tracker;
	private ParcelHelper parcelHelper;
	
	
	@Override
	public void onActivityStart() {
		   
		// The delayed scroll in setCategoryFocus looks up views through this helper, so it must be
		// set before onActivityCallBack runs.
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		
		drawCategories(getCategoryIdFromResultSet());
		
		   onActivityCallBack(getBundleParams());
		   
		   //Handle any search operation
		   handleSearchIntent(getIntent());
		   
		   //Start Tracker
		  if(tracker == null){ startTracking();}
		  
	}
	
	@Override
	public void onTabChange() {		
		
		// Tab index 1 counts as online and hides the map icon; every other index counts as local.
		int currentTab = getTabHost().getCurrentTab();
		
		if (currentTab == 1) {
			hideMapIcon(true);
			trackDeals("/Online/");
		}
		else {
			hideMapIcon(false);
			trackDeals("/Local/");
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		try{
			// Any exception, including a null tracker when startTracking failed, is ignored so
			// that destroy always completes.
			tracker.dispatch();
		}catch(Exception e){}
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
	}	
	
	@Override
	public void onActivityCallBack(Bundle params){
		
		launchActivity = params.getString(AppVariables.LAUNCH_ACTIVITY);
		
		setCategoryFocus(getCategoryIdFromResultSet());
		
		// An absent launch activity falls back to the local list. The online tab then shows
		// OnlineDealsListActivity.
		if(launchActivity == null){ launchActivity = AppVariables.LOCAL_DEALS_LIST_ACTIVITY; }
		
		if(launchActivity != null){
				
			//Load Intents based on selected Activity name
			if(launchActivity.equals(AppVariables.FEATURED_LOCAL_DEALS_LIST_ACTIVITY) || launchActivity.equals(AppVariables.FEATURED_ONLINE_DEALS_LIST_ACTIVITY) 
					){
				setOnlineIntent(new Intent().setClass(this, FeaturedOnlineDealsListActivity.class));								
			}
			else if(launchActivity.equals(AppVariables.LOCAL_DEALS_LIST_ACTIVITY)){
				setOnlineIntent(new Intent().setClass(this, OnlineDealsListActivity.class));
			}
			else{
				// Any other value is taken as a fully qualified class name and started on its own
				// with CLEAR_TOP. A bad name is silently skipped.
				try{
					Intent i = new Intent();
					i.setClass(this,Class.forName(launchActivity));
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				catch(Exception ex){}
			}
	
			//Add Intents to the TabView
			if(getTabWidget().getChildCount() > 0){
				// Bundle.getInt gives 0 when the key is missing, so restoring selects the first
				// tab by default.
				setCurrentTab(params.getInt(AppVariables.CURRENT_SELECTED_TAB));
				addToBundle(AppVariables.CURRENT_SELECTED_TAB, getCurrentSelectedTab());
			}
			addToBundle(AppVariables.LAUNCH_ACTIVITY, launchActivity);		
			addTabsToTabView(getBundleParams());				
		}

	}
	
	public static void removeAllDelegateExceptThis(String delegateClassName){
		
		// The delegates are copied first, so the match survives clearDelegateList. Only the first
		// delegate whose simple class name matches is kept; with no match the list is left empty.
		ArrayList<TabDelegate> tabDelegateList = new ArrayList<TabDelegate>();
		TabDelegate delegateClone =null;
		
		if(getTabDelegate() != null){
			tabDelegateList.addAll(getTabDelegate());
		}
		for(TabDelegate tabDelegate: tabDelegateList){
			if(tabDelegate.getClass().getSimpleName().equals(delegateClassName)){
				delegateClone = tabDelegate;
				break;
			}
		}
		clearDelegateList();
		if(delegateClone != null){
			setTabDelegate(delegateClone);
		}
		
	}
	
	
	
	@Override
	public boolean onSearchRequest(){
		return super.onSearchRequested();
	}
	
	public void startTracking(){
		try{
			tracker = new Tracker(); 
			tracker.getInstance();
			tracker.start(this);
		}
		catch(Exception ex){}		
	}
	
	public void trackCategoryChange(){
		tracker.trackEvent("Offers/ButtonClick", "/Options/Categories", Broker.getDefaultBroker().getDefaultDevice().getDeviceManufacturer() +" | "+Broker.getDefaultBroker().getSdkVersion(), 1);
	}
	
	public void trackDeals(String dealType){
		// A null tracker is only started here, so the event that triggered the start is not
		// recorded.
		if(tracker != null){
			tracker.trackEvent(dealType, "", "", 1);
		}
		else{
			startTracking();
		}
	}
	
	public void setCategoryFocus(int index){
		
		setCategoryIndex(index);
		
		final Handler handler = new Handler();
		// The scroll runs 100 ms later, giving the strip time to lay out. It reads
		// categoryItemIndex when it runs, so a newer call made within that window decides the
		// target.
		handler.postDelayed(new Runnable() {
		  @Override
		  public void run() {
		  	int index = getCategoryIndex();
			// The four items before the selected one stay visible. For example, index 7 gives 3
			// and a scroll to 1200 px, while any index up to 4 scrolls to 0.
			if(index > 4){
				index = index -4;
			}
			else{
				index = 0;
			}
			
			final View myLayout = findViewById(parcelHelper.getItemId("category_list"));	
			final HorizontalScrollView sv = (HorizontalScrollView) myLayout.findViewById(parcelHelper.getItemId("scrollview_categories"));		
			sv.smoothScrollTo(index * 400, 0);
		  }
		}, 100);	
	}
	
	private void setCategoryIndex(int index){
		categoryItemIndex = index;
	}
	private int getCategoryIndex(){
		return categoryItemIndex;
	}
	
	@Override
	public void onCategoryChanged(int categoryId){
		
		for(TabDelegate delegate: getTabDelegate()){
			delegate.onCategoryChanged(categoryId);
		}
		
		trackCategoryChange();
	}
	
	public int getCategoryIdFromResultSet() {
		
		String activity = null;
	    	
		if(getBundleParams() != null){
	    	activity = (String) getBundleParams().get(AppVariables.LAUNCH_ACTIVITY);
	    }
	    if(activity != null){
	    	// Integer.parseInt is not guarded, so a non-numeric category throws out of this
	    	// method. A missing bundle, activity or category gives 0.
	    	CouponResultSet couponResultSet = (CouponResultSet) Broker.getDefaultBroker().getResultSet(activity);	
	    	if(couponResultSet != null && couponResultSet.getCategory() != null){
	    		return Integer.parseInt(couponResultSet.getCategory());
	    	}
	    }
	    
	    return 0;
  }
	
	@Override
	public void refreshCategoryIcon(int categoryId){
		drawCategories(categoryId);
	}

}
