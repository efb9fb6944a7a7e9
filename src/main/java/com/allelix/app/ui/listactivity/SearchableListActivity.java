/*
 * Runs a coupon search and lists the results. Header buttons search again or refresh, and a footer
 * button switches to the map view. onActivityStart reads the query, type and target coordinates
 * from the intent extras and builds the request parameters. It reuses the broker's cached result
 * set only when the intent asks for it, and stores the active set back in the broker under this
 * class's simple name. refreshCouponList repeats the current set's request, and onNewIntent reruns
 * the whole start sequence for a new search intent with the cache turned off.
 */
package com.allelix.app.ui.listactivity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.allelix.app.ui.activity.CustomAnimation;
import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;
import com.allelix.core.Tracker;
import com.allelix.core.resultset.CouponResultSet;
import com.allelix.widget.CouponListAdapter;

import java.net.URLEncoder;
import java.util.HashMap;

public class SearchableListActivity extends ListActivity 
{
	private CouponResultSet couponResultSet;
	private String searchString;
	private ParcelHelper parcelHelper;
	private Tracker tracker;
	/**
	 * Read from the intent extras. It is false when the extra is missing, which forces a new
	 * fetch.
	 */
	private Boolean reloadResultsFromCache;
	
	@Override
	public void onActivityStart() 
	{		
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		
		// A page view is recorded and dispatched on each start, including restarts from
		// onNewIntent.
		tracker = new Tracker();
		tracker.getInstance();
		tracker.start(this);
		tracker.trackPageView("/Search/");
		tracker.dispatch();
		
		//Getting all the extra params
		Bundle bundle = getIntent().getExtras();
		searchString = bundle.getString(AppVariables.SEARCH_STRING);
		String targetLat = bundle.getString(AppVariables.TARGET_LAT);
		String targetLng = bundle.getString(AppVariables.TARGET_LNG);
		String type = bundle.getString(AppVariables.TYPE);
		reloadResultsFromCache = bundle.getBoolean(AppVariables.RELOAD_RESULTS_FROM_CACHE);
		
		if (getFooterView() != null)
			getFooterView().setVisibility(View.GONE);
		
		//Handle the search intent
		handleSearchIntent(getIntent());
		
		//Creating device params		
		HashMap<String,String> deviceParams = new HashMap<String, String>();
		// A search intent may already have replaced searchString, so the request uses the
		// submitted query rather than the extra.
		deviceParams.put(AppVariables.SEARCH, searchString);
		
		// The type is sent only when it is non-empty.
		if (type != null && type.length() > 0) {
			deviceParams.put(AppVariables.TYPE, type);
			if(type.equals(AppVariables.DEAL_TYPE_ONLINE))
			 {
				findViewById(parcelHelper.getItemId("btn_maplist_switch")).setVisibility(View.GONE);
			 }
		}

		// Coordinates are sent only as a pair. If either is null or empty, neither is added.
		if (targetLat != null && targetLng != null && targetLat.length() > 0 && targetLng.length() > 0) {
			deviceParams.put(AppVariables.TARGET_LAT, targetLat);
			deviceParams.put(AppVariables.TARGET_LNG, targetLng);
		}
		
		couponResultSet = (CouponResultSet) Broker.getDefaultBroker().getResultSet(AppVariables.SEARCHABLE_LIST_ACTIVITY);
		// Cached results are reused only when the caller asked for them and a cached set exists.
		// Otherwise a new fetch starts behind the loading dialog.
		if(!reloadResultsFromCache || couponResultSet == null ) {
			showDialog();
			couponResultSet = Broker.getDefaultBroker().fetchCouponList(deviceParams);
		}
		
		super.setResultSet(couponResultSet);
		couponResultSet.addDelegate(this);
		
		// Written under the simple class name, while the read above uses the
		// SEARCHABLE_LIST_ACTIVITY key.
		Broker.getDefaultBroker().setResultSet(this.getClass().getSimpleName(), couponResultSet);
		
		//Setting the refresh button and search icon state
		View layoutHeader = findViewById(parcelHelper.getItemId("top_header"));
		layoutHeader.setVisibility(View.VISIBLE);
		
		View btnSearch = layoutHeader.findViewById(parcelHelper.getItemId("btn_search"));
		View btnRefresh = layoutHeader.findViewById(parcelHelper.getItemId("btn_refresh"));
		
		btnSearch.setVisibility(View.VISIBLE);
		btnRefresh.setVisibility(View.VISIBLE);		
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});
		
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshCouponList();
			}
		});
		
		setMapViewClickListener(this.getClass().getSimpleName());
	}
	
	/**
	 * Only ACTION_SEARCH intents change the query. The submitted text replaces searchString and is
	 * form-encoded, so "pizza hut" becomes "pizza+hut". Other intents keep the value from the
	 * extras.
	 */
	private void handleSearchIntent(Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SEARCH.equals(action)) {
			searchString = intent.getStringExtra(SearchManager.QUERY);
			// Tracking errors are caught and ignored so they cannot stop the search.
			try {
				tracker.trackEvent("Home/ButtonClick", "Search", searchString, 1);
				tracker.dispatch();
			} catch(Exception e) {
				
			}
			// Sent as it is in the request path, so it is URL-encoded like the advance search text.
			if (searchString != null) searchString = URLEncoder.encode(searchString);
		}
	}

	private void refreshCouponList() {
		if (getFooterView() != null) 
			getFooterView().setVisibility(View.GONE);	
		
		// Taken from the current set so the refresh repeats its request parameters.
		HashMap<String, String> defaultParams = couponResultSet.getParams();
		couponResultSet.deleteAllCoupons();
		// This activity detaches from the old set before the new one takes its place. The new set
		// then gets the delegate, the cache slot and a new adapter on its coupon list.
		couponResultSet.removeDelegate(this);	
		couponResultSet = Broker.getDefaultBroker().fetchCouponList(defaultParams);
		couponResultSet.addDelegate(this);	
		showDialog();
		Broker.getDefaultBroker().setResultSet(this.getClass().getSimpleName(), couponResultSet );
		super.setResultSet(couponResultSet);	
		super.setListAdapter(new CouponListAdapter(this, couponResultSet.getCoupons()));		
	}
	
	public void setMapViewClickListener(final String callBackActivity ) {
		findViewById(parcelHelper.getItemId("list_footer")).setVisibility(View.VISIBLE);
		
		View btnMap = findViewById(parcelHelper.getItemId("btn_maplist_switch"));
		btnMap.setVisibility(View.VISIBLE);
		
		btnMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Every extra from the starting intent is forwarded to the map view. Added to them
				// are the screen to return to, the current category (null when none is set) and a
				// flag to show the header.
				bundle.putAll(getIntent().getExtras());
				bundle.putString(AppVariables.CALL_BACK_ACTIVITY, callBackActivity);
				bundle.putString(AppVariables.CATEGORY_ID, couponResultSet.getParams().get(AppVariables.CATEGORY));
				bundle.putBoolean(AppVariables.SHOW_HEADER_LAYOUT, true);
				Intent intent = getMapViewActivity();
				intent.putExtras(bundle);
				startActivity(intent);
				finish();  

				// The fade runs only on SDK levels above DONUT.
				if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {	
					new CustomAnimation().showFadingAnimation(SearchableListActivity.this);
				}	
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the adapter and closes the screen. False is returned for every key, back
		// included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CouponListAdapter cla = (CouponListAdapter)getListAdapter();
			cla.clearAdapter();
			finish();
		}
		return false;
	}
	
	@Override
	public void onNewIntent(Intent intent){
		// setIntent makes getIntent return the new search, which onActivityStart then reads. The
		// cache flag is cleared so that start fetches fresh results, and refreshCouponList then
		// reissues that request with a new adapter.
		setIntent(intent);
		reloadResultsFromCache = false;
		onActivityStart();
		refreshCouponList();
	}
	
	@Override
	public Boolean onSearch() {
		return null;
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onCategoryChanged(int categoryId) {
		
	}

	@Override
	public void onFeaturedCouponRequestResponse() {
	}

	@Override
	public void onGetCouponDetailActivity(Intent intent) {
		
	}

	@Override
	public void onActivityResume() {
		
	}

	@Override
	public void onGetMapSearchActivity(Intent intent) {
		
	}

	@Override
	public void onGetMapViewActivity(Intent intent) {
		
	}

}
