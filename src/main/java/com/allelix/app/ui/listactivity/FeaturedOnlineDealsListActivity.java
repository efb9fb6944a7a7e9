/*
 * A tab list screen of online coupons. The request fixes channel "4", types "1,2,3,4", the
 * non-location-based flag and the national flag, and can add a category. It starts the same way as
 * the other deal lists, reusing or fetching a set cached under its own Broker key, and registers
 * for coupon and tab callbacks. A refresh replaces the coupon set, sets the loading dialog text
 * from a string resource, fetches featured deals again, caches the new set and rebinds the
 * adapter.
 */
package com.allelix.app.ui.listactivity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.allelix.app.ui.activity.CustomTabActivity;
import com.allelix.app.ui.activity.OptionMenu;
import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;
import com.allelix.core.resultset.CouponResultSet;
import com.allelix.widget.CouponListAdapter;

import java.util.HashMap;

public class FeaturedOnlineDealsListActivity extends ListActivity {

	private HashMap<String,String> deviceParams;
	private CouponResultSet couponResultSet;
	
	private OptionMenu optionMenu;
	/**
	 * Used only in onRefresh, to look up the loading dialog text.
	 */
	private ParcelHelper parcelHelper;
	
	private CouponResultSet featuredDealsResultSet;
	
	public void onActivityStart() {
		
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		optionMenu = OptionMenu.getDefaultOptionMenu(this);

		deviceParams = new HashMap<String,String>();
		// These four entries stay for the life of the screen; only CATEGORY is added or removed
		// later.
		deviceParams.put(AppVariables.COUPON_CHANNELS_KEY, "4");
		deviceParams.put(AppVariables.COUPON_TYPE_KEY, "1,2,3,4");
		deviceParams.put(AppVariables.NON_LOCATION_BASED_KEY,"1");
		deviceParams.put(AppVariables.IS_NATIONAL_KEY,"1");
		
		couponResultSet = (CouponResultSet) Broker.getDefaultBroker().getResultSet(AppVariables.FEATURED_ONLINE_DEALS_LIST_ACTIVITY);

		if(couponResultSet != null){
			super.setResultSet(couponResultSet);
			// A cached set is reused as it is; the else branch fetches a set and caches it under
			// this screen's key.
			super.setListAdapter(); //important
		}else{
			
			showDialog();
			couponResultSet = Broker.getDefaultBroker().fetchCouponList(deviceParams);
			Broker.getDefaultBroker().setResultSet(AppVariables.FEATURED_ONLINE_DEALS_LIST_ACTIVITY, couponResultSet);
			super.setResultSet(couponResultSet);
		}
		
		couponResultSet.addDelegate(this);
		
		CustomTabActivity.removeAllDelegateExceptThis(AppVariables.ACTIVITY_MANAGER);
		CustomTabActivity.setTabDelegate(this);
		
		featuredDealsResultSet = super.fetchFeaturedDeals(deviceParams,this);
		
	}
	
	/**
	 * Replaces the activity's intent, so later getIntent calls return the callback's intent.
	 */
	public void onActivityCallBack(Intent intent){
		setIntent(intent);
	}

	public Boolean onSearch() {
		return null;
	}

	public void onRefresh() {

		if(getFooterView()!=null)
			getFooterView().setVisibility(View.GONE);
		
		// The previous set is emptied and detached first, so only the new set reports to this
		// screen.
		couponResultSet.deleteAllCoupons();
		couponResultSet.removeDelegate(this);
		couponResultSet = Broker.getDefaultBroker().fetchCouponList(deviceParams);		
		couponResultSet.addDelegate(this);
		// The dialog text is set before showDialog runs below, so the loader shows the deal
		// message.
		setDefaultLoadingDialog(getResources().getString(parcelHelper.getStringId("deal_dialog_loader_text")));
		
		featuredDealsResultSet = super.fetchFeaturedDeals(deviceParams,this);
		
		showDialog();
		
		// Caching the new set means that when this screen starts again, it reuses this set instead
		// of fetching.
		Broker.getDefaultBroker().setResultSet(AppVariables.FEATURED_ONLINE_DEALS_LIST_ACTIVITY, couponResultSet);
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
		
		// catID 0 drops the category filter; for example, catID 12 puts "12" into the map before
		// the refresh.
		if(catID==0){
			if(deviceParams.get(AppVariables.CATEGORY)!=null){
				deviceParams.remove(AppVariables.CATEGORY);
			}
		}else{
			deviceParams.put(AppVariables.CATEGORY, catID+"");
		}
		
		onRefresh();
		
	}
	
	protected void onPause(){
		super.onPause();
	}

	public void onActivityResume() {
	}

	/**
	 * Passes the featured-deals set from the latest fetch to the base class.
	 */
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
