/*
 * A tab list screen of local coupons whose request starts with no fixed parameters. On start it
 * reuses the set cached in the Broker only if that set holds at least one coupon; in that case it
 * clears the set's stored errors and takes over the parameters the set carries. Otherwise it
 * fetches a new set with an empty map, caches it and shows the loading dialog. It then takes over
 * tab callbacks and requests featured deals, and both category changes and refreshes fetch both
 * lists again with the current parameters.
 */
package com.allelix.app.ui.listactivity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.allelix.app.ui.activity.CustomTabActivity;
import com.allelix.app.ui.activity.OptionMenu;
import com.allelix.app.ui.activity.TabActivity;
import com.allelix.app.ui.activity.TabDelegate;
import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.resultset.CouponResultSet;
import com.allelix.widget.CouponListAdapter;

import java.util.HashMap;

public class LocalDealsListActivity extends ListActivity implements TabDelegate  {

	/**
	 * Starts empty, but is replaced by the cached set's parameters when that set is reused, so
	 * later refreshes and category changes edit those parameters.
	 */
	private HashMap<String,String> deviceParams;
	private CouponResultSet couponResultSet;
	private OptionMenu optionMenu;
	private CouponResultSet featuredDealsResultSet;
	
	public void onActivityStart() {

	    optionMenu = OptionMenu.getDefaultOptionMenu(this);
		
		deviceParams = new HashMap<String,String>();
		
		couponResultSet = (CouponResultSet) Broker.getDefaultBroker().getResultSet(AppVariables.LOCAL_DEALS_LIST_ACTIVITY);
		
		// An empty cached set is treated as missing and fetched again, whereas the featured lists
		// reuse any cached set.
		if(couponResultSet != null && couponResultSet.getCoupons().size()>0){

			// Errors left from the earlier fetch are cleared before the set is shown again.
			couponResultSet.getErrorList().clear();
			
			super.setResultSet(couponResultSet);
			super.setListAdapter(); //important
			couponResultSet.addDelegate(this);
			
			if(couponResultSet.getParams() != null)
				deviceParams = couponResultSet.getParams();

		}else{	
			showDialog();	
			couponResultSet = Broker.getDefaultBroker().fetchCouponList(deviceParams);
			couponResultSet.addDelegate(this);
			Broker.getDefaultBroker().setResultSet(AppVariables.LOCAL_DEALS_LIST_ACTIVITY, couponResultSet);
			super.setResultSet(couponResultSet);
		}
		
		CustomTabActivity.removeAllDelegateExceptThis(AppVariables.ACTIVITY_MANAGER);
		CustomTabActivity.setTabDelegate(this);
		
		featuredDealsResultSet = super.fetchFeaturedDeals(deviceParams,this);
		
	}

	/**
	 * Each menu handler asks OptionMenu for its default instance on every call.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return OptionMenu.getDefaultOptionMenu(this).onCreateOptionMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		return OptionMenu.getDefaultOptionMenu(this).onOptionItemSelected(item);
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		return OptionMenu.getDefaultOptionMenu(this).onPrepareOptionMenu(menu);
	}
	
	protected void onPause(){
		super.onPause();
	}
	
	public boolean onSearchRequested() {
		return TabActivity.categoryListener.onSearchRequest();
	}

	public void onRefresh() {
		
		if(getFooterView()!=null)
			getFooterView().setVisibility(View.GONE);
		
		// The old set is emptied and detached before the replacement is fetched, so its callbacks
		// stop reaching this screen.
		couponResultSet.deleteAllCoupons();
		couponResultSet.removeDelegate(this);
		couponResultSet = Broker.getDefaultBroker().fetchCouponList(deviceParams);
		couponResultSet.addDelegate(this);

		featuredDealsResultSet = super.fetchFeaturedDeals(deviceParams,this);
		
		showDialog();
		
		// Caching under this screen's key lets the next start reuse the refreshed set, as long as
		// it holds coupons.
		Broker.getDefaultBroker().setResultSet(AppVariables.LOCAL_DEALS_LIST_ACTIVITY, couponResultSet);
		super.setResultSet(couponResultSet);
			
		super.setListAdapter(new CouponListAdapter(this, couponResultSet.getCoupons()));
		
	}
	
	
	public void onCategoryChanged(int catID) {

		// catID 0 removes any CATEGORY entry; for example, catID 7 stores "7", and onRefresh then
		// fetches with that filter.
		if (catID == 0) {
			if (deviceParams.get(AppVariables.CATEGORY) != null) {
				deviceParams.remove(AppVariables.CATEGORY);
			}
		} else {
			deviceParams.put(AppVariables.CATEGORY, catID + "");
		}

		onRefresh();
	}

	public void onActivityResume() {		
	}

	@Override
	public void onNewIntent(Intent intent){
		// A new intent only logs heap use for this class; the intent is not stored and the list is
		// not refreshed.
		Functions function = new Functions();
		function.logHeap(this.getClass());
	}

	public Boolean onSearch() {
		return null;
	}
	
	public void onFeaturedCouponRequestResponse() {
		super.onFeaturedCouponRequestResponse(featuredDealsResultSet);
	}


	public void onGetMapViewActivity(Intent intent) {
	}
	
	
	public void onGetMapSearchActivity(Intent intent) {
	}

	public void onGetCouponDetailActivity(Intent intent) {
	}
}
