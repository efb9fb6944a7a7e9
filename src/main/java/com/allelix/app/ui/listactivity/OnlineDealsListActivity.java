/*
 * Shows online deals. On start it reuses the coupon result set cached in the broker under this
 * screen's key; otherwise it fetches one with fixed request parameters and caches it. In either
 * case it also requests featured deals with the same parameters. deviceParams is shared state: a
 * category change edits it, and onRefresh refetches with it, swapping in a new result set, cache
 * entry and adapter. This activity registers as delegate of the current result set and as the tab
 * delegate, so results and tab events come back to it.
 */
package com.allelix.app.ui.listactivity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.allelix.app.ui.activity.CustomTabActivity;
import com.allelix.app.ui.activity.OptionMenu;
import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;
import com.allelix.core.resultset.CouponResultSet;
import com.allelix.widget.CouponListAdapter;

import java.util.HashMap;

public class OnlineDealsListActivity extends ListActivity {
	private CouponResultSet featuredDealsResultSet;
	private CouponResultSet couponResultSet;
	/**
	 * Request parameters kept across refreshes. After start, the category entry is the only one
	 * that changes.
	 */
	private HashMap<String, String> deviceParams;
	private OptionMenu optionMenu;
	private ParcelHelper parcelHelper;

	public void onActivityStart() {
		createDialog(this, null);
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);

		optionMenu = OptionMenu.getDefaultOptionMenu(this);
		deviceParams = new HashMap<String, String>();
		deviceParams.put(AppVariables.COUPON_CHANNELS_KEY, "4");
		deviceParams.put(AppVariables.COUPON_TYPE_KEY, "1,2,3,4");
		deviceParams.put(AppVariables.NON_LOCATION_BASED_KEY, "1");
		couponResultSet = (CouponResultSet) Broker.getDefaultBroker().getResultSet(AppVariables.ONLINE_DEALS_LIST_ACTIVITY);
		// With nothing cached, a fetch starts behind the loading dialog. With a cached set, its
		// coupons are shown straight away through the base class adapter.
		if(couponResultSet == null) 
		{
			showDialog();
			couponResultSet = Broker.getDefaultBroker().fetchCouponList(deviceParams);			
			Broker.getDefaultBroker().setResultSet(AppVariables.ONLINE_DEALS_LIST_ACTIVITY, couponResultSet);
			super.setResultSet(couponResultSet);
		}
		else {
			super.setResultSet(couponResultSet);
			super.setListAdapter();
		}
		
		couponResultSet.addDelegate(this);
		CustomTabActivity.removeAllDelegateExceptThis(AppVariables.ACTIVITY_MANAGER);
		CustomTabActivity.setTabDelegate(this);
		featuredDealsResultSet = super.fetchFeaturedDeals(deviceParams, this);
	}
	
	@Override
	public void onActivityResume()
	{
		ListView listView = getListView();
		// Forces the list to lay out again each time the screen resumes.
		listView.requestLayout();
	}

	public Boolean onSearch() {
		return null;
	}

	public void onRefresh() {
		if (getFooterView() != null)
			getFooterView().setVisibility(View.GONE);
		// The old set is emptied and this activity stops being its delegate before the new fetch
		// starts. The new set then gets this activity as delegate and a dialog with the deal
		// loading text.
		couponResultSet.deleteAllCoupons();
		couponResultSet.removeDelegate(this);
		couponResultSet = Broker.getDefaultBroker().fetchCouponList(
				deviceParams);
		couponResultSet.addDelegate(this);
		createDialog(this, getResources().getString(parcelHelper.getStringId("deal_dialog_loader_text")));
		featuredDealsResultSet = super.fetchFeaturedDeals(
				deviceParams, this);
		showDialog();
		// The new set replaces the cached one, so a later start of this screen reuses the
		// refreshed results. The adapter is rebuilt on the new set's coupon list.
		Broker.getDefaultBroker().setResultSet(AppVariables.ONLINE_DEALS_LIST_ACTIVITY, couponResultSet);
		super.setResultSet(couponResultSet);
		super.setListAdapter(new CouponListAdapter(this, couponResultSet.getCoupons()));
	}

	// Below method will create a Menu when Menu button is pressed.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return optionMenu.onCreateOptionMenu(menu);
	}

	// Below method will handle the selection of menu items
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return optionMenu.onOptionItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return optionMenu.onPrepareOptionMenu(menu);
	}

	// Called when the selected category changes; reloads the deals
	public void onCategoryChanged(int categoryId) {
		// Category 0 removes the category filter. Any other id is stored as text before reloading;
		// for example, 12 becomes "12".
		if (categoryId == 0) {
			// Check for category first
			if (deviceParams.get(AppVariables.CATEGORY) != null) {
				deviceParams.remove(AppVariables.CATEGORY);
			}
		} else {
			deviceParams.put(AppVariables.CATEGORY, categoryId
					+ "");
		}
		onRefresh();
	}

	public void onFeaturedCouponRequestResponse() {
		// Passes the featured result set from the last start or refresh to the base class handler.
		super.onFeaturedCouponRequestResponse(featuredDealsResultSet);
	}

	public void onGetCouponDetailActivity(Intent intent) {
	}

	@Override
	public void onGetMapViewActivity(Intent intent) {

	}

	@Override
	public void onGetMapSearchActivity(Intent intent) {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
