/*
 * Geocodes the address passed in the starting intent and lists the address of each returned
 * location. Picking a row opens the map search screen with that location and the carried-over
 * offer string, then closes this screen. onActivityStart sends the request and registers this
 * activity as the result set's delegate. didComplete later fills the list and dismisses the
 * loading dialog.
 */
package com.allelix.app.ui.listactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;
import com.allelix.core.resultset.GeoCodeLocationResultSet;
import com.allelix.core.resultset.ResultSet;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationListActivity extends ListActivity {	
	private ListAdapter listAdapter;
	/**
	 * Backing list for the adapter. Rows are appended in the same order as the geocode result's
	 * location array, so a row's index is also its index in that array.
	 */
	private ArrayList<String> listItems;
	private ParcelHelper parcelHelper;
	private GeoCodeLocationResultSet geoCodeLocationResultSet;
	private String searchLocation;
	private String searchOfferString;	

	@Override
	public void onActivityStart() {    
		Bundle bundle = this.getIntent().getExtras();
		searchOfferString = bundle.getString("searchOfferString");
		searchLocation = bundle.getString("searchLocation");
		
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);		

		listItems = new ArrayList<String>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("address", searchLocation);
		// The address is the only request parameter. Results arrive later through didComplete or
		// didFail.
		geoCodeLocationResultSet = Broker.getDefaultBroker().getGeoCodeLocation(params);
		geoCodeLocationResultSet.addDelegate(LocationListActivity.this);
	}
	
	@Override
	public void didComplete(ResultSet resultSet) {
		// Adapter and view changes must run on the UI thread, so the list update is posted there
		// instead of running inside the callback.
		LocationListActivity.this.runOnUiThread(new Runnable() {
			public void run() {	
				updateListAdapter();
			}
		});
	}
	
	@Override
	public void didFail(ResultSet resultSet) {		
		super.didFail(resultSet);		 
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		// ArrayAdapter reports a row's position as its id, so id indexes the location array
		// directly. For example, tapping the third row reads element 2.
		com.allelix.core.model.Location location = geoCodeLocationResultSet.getLocationArray().get((int) id);
		Intent intent = getMapSearchActivity();	
		intent.putExtra("location",location);
		intent.putExtra("searchOfferString", searchOfferString);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onActivityResume() {
		
	}

	public void onActivityCallBack(Intent bundleData) {
		
	}

	@Override
	public void onCategoryChanged(int categoryId) {
		
	}

	@Override
	public void onFeaturedCouponRequestResponse() {
		
	}

	@Override
	public Boolean onSearch() {
		
		return null;
	}

	@Override
	public void onRefresh() {
		
		
	}
	
	@Override
	public boolean onKeyBack(int keyCode, KeyEvent event)
	{		
				// Back returns to the map search screen with the offer string. This screen is
				// finished so it leaves the back stack.
				Intent intent = getMapSearchActivity();
				intent.putExtra("searchOfferString", searchOfferString);
				startActivity(intent);
				finish(); 	
		return false;
		
	}
	@Override
	public void onGetCouponDetailActivity(Intent intent) {
		
		
	}

	@Override
	public void onGetMapSearchActivity(Intent intent) {
		
		
	}

	@Override
	public void onGetMapViewActivity(Intent intent) {
		
		
	}

	@Override
	public void updateListAdapter() {
		if (geoCodeLocationResultSet.getLocationArray() != null
				&& geoCodeLocationResultSet.getLocationArray().size() > 0) {
			// Addresses are appended to the existing list. A null or empty location array adds
			// nothing, but the adapter is still set up and the dialog dismissed.
			for(int i=0 ; i< geoCodeLocationResultSet.getLocationArray().size() ; i++) {
				listItems.add(geoCodeLocationResultSet.getLocationArray().get(i).getAddress());
			}
			
		}
		// The adapter is created and attached only once and wraps listItems itself, so later calls
		// only extend that list.
		if (listAdapter == null) {
			listAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, listItems);
			this.setListAdapter(listAdapter);
		}
		
		this.getListView().setBackgroundColor(this.getResources().getColor(parcelHelper.getColorId("black")));
		
		
		super.dismissLoadingDialog();
	}
}
