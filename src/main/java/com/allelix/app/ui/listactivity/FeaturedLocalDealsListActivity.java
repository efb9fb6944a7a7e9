/*
 * A tab list screen of coupons requested with the national flag set, optionally narrowed by
 * category. On start it reuses the coupon set cached in the Broker under this screen's key; if
 * none exists, it fetches one, caches it and shows the loading dialog. In both cases it registers
 * as delegate and tab delegate and requests featured deals with the same parameters. A category
 * change edits the shared parameter map and calls onRefresh, which discards the old list, fetches
 * both lists again and installs a new adapter.
 */
package com.allelix.app.ui.listactivity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.allelix.app.ui.activity.CustomTabActivity;
import com.allelix.app.ui.activity.OptionMenu;
import com.allelix.app.ui.activity.TabActivity;
import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.resultset.CouponResultSet;
import com.allelix.widget.CouponListAdapter;

import java.util.HashMap;

public class FeaturedLocalDealsListActivity extends ListActivity {

	/**
	 * The request parameters used by the first fetch, by refreshes and by featured deals;
	 * onCategoryChanged edits this map in place.
	 */
	private HashMap<String,String> deviceParams;
	private CouponResultSet couponResultSet;
	private OptionMenu optionMenu;
	private CouponResultSet featuredDealsResultSet;
	
	public void onActivityStart() {

		optionMenu = OptionMenu.getDefaultOptionMenu(this);

		deviceParams = new HashMap<String,String>();
		deviceParams.put(AppVariables.IS_NATIONAL_KEY,"1");
		couponResultSet = (CouponResultSet) Broker.getDefaultBroker().getResultSet(AppVariables.FEATURED_LOCAL_DEALS_LIST_ACTIVITY);

		if(couponResultSet != null){
			// A cached set is bound to the adapter at once; the fetch branch only shows the
			// loading dialog.
			super.setResultSet(couponResultSet);
			super.setListAdapter(); //important
		}else{
			
			couponResultSet = Broker.getDefaultBroker().fetchCouponList(deviceParams);
			Broker.getDefaultBroker().setResultSet(AppVariables.FEATURED_LOCAL_DEALS_LIST_ACTIVITY, couponResultSet);
			super.setResultSet(couponResultSet);
			showDialog();
		}

		couponResultSet.addDelegate(this);

        // Only this activity stays registered as a tab delegate, so tab callbacks go to this
        // screen.
        CustomTabActivity.removeAllDelegateExceptThis(AppVariables.ACTIVITY_MANAGER);
        CustomTabActivity.setTabDelegate(this);

        featuredDealsResultSet = super.fetchFeaturedDeals(deviceParams,this);
	}
 
	public Boolean onSearch() {
		return false;
	}

	public void onRefresh() {
		
		if(getFooterView()!=null)
			getFooterView().setVisibility(View.GONE);
		
		// The old set is emptied and detached before the replacement is fetched, so its callbacks
		// no longer reach this screen.
		couponResultSet.deleteAllCoupons();
		couponResultSet.removeDelegate(this);
		
		couponResultSet = Broker.getDefaultBroker().fetchCouponList(deviceParams);
		couponResultSet.addDelegate(this);
		
		super.fetchFeaturedDeals(deviceParams,this);
		featuredDealsResultSet = super.fetchFeaturedDeals(deviceParams,this);
		
		showDialog();
		
		// Caching the new set under the same key lets the next onActivityStart reuse it instead of
		// fetching again.
		Broker.getDefaultBroker().setResultSet(AppVariables.FEATURED_LOCAL_DEALS_LIST_ACTIVITY, couponResultSet);
		super.setResultSet(couponResultSet);
			
		super.setListAdapter(new CouponListAdapter(this,couponResultSet.getCoupons()));
		
	}

	// ********* OPTION MENU FUNCTIONS ********* //
	
	
	public boolean onCreateOptionsMenu(Menu menu) {
		return optionMenu.onCreateOptionMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		return optionMenu.onOptionItemSelected(item);
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		return optionMenu.onPrepareOptionMenu(menu);
	}
	
	// ********* END OPTIONS MENU FUNCTIONS ********* //
	
	public void onCategoryChanged(int catID) {
		
		// Category 0 clears the filter. For example, catID 5 stores "5" under CATEGORY, and a
		// later 0 removes that key so the refetch has no category.
		if(catID==0){
			if(deviceParams.get(AppVariables.CATEGORY)!=null){
				deviceParams.remove(AppVariables.CATEGORY);
			}
		}else{
			deviceParams.put(AppVariables.CATEGORY, catID+"");
		}
		
		onRefresh();
		
	}
	
	public boolean onSearchRequested() {
		return TabActivity.categoryListener.onSearchRequest();
	}
	
	protected void onPause(){
		super.onPause();
	}

	public void onActivityResume() {
	}

	public void onActivityCallBack(Intent intent) {
	}

	public void onGetMapViewActivity(Intent intent) {
	}
	
	public void onGetMapSearchActivity(Intent intent) {
	}

	public void onGetCouponDetailActivity(Intent intent) {
	}	

	
	
	
	@Override
	public void onFeaturedCouponRequestResponse() {
		super.onFeaturedCouponRequestResponse(featuredDealsResultSet);
	}
}
