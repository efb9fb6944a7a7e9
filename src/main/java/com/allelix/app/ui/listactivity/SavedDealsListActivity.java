/*
 * Lists the coupons held by the broker's saved-deal store. The adapter is created empty on start,
 * and its data is replaced on every resume, so changes made elsewhere show on return. Menus go
 * through the shared option menu, and back closes the screen.
 */
package com.allelix.app.ui.listactivity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.allelix.app.ui.activity.OptionMenu;
import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;
import com.allelix.core.model.Coupon;
import com.allelix.widget.CouponListAdapter;

import java.util.ArrayList;

public class SavedDealsListActivity extends ListActivity 
{
	private ArrayList<Coupon> coupons;
	private ParcelHelper parcelHelper;
	
	@Override
	public void onActivityStart() 
	{
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		
		findViewById(parcelHelper.getItemId("top_header")).setVisibility(View.VISIBLE);
		
		
		coupons = new ArrayList<Coupon>();
		// Starts with an empty list so the adapter exists before onResume, which casts it to
		// CouponListAdapter.
		this.setListAdapter(new CouponListAdapter(this, coupons));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Read fresh each time the screen comes to the front, then pushed into the existing
		// adapter.
		coupons = Broker.getDefaultBroker().getDefaultSavedDeal().getSavedCouponList();	
		CouponListAdapter la = (CouponListAdapter) this.getListAdapter();
		la.setData(coupons);
		la.notifyDataSetChanged();
	}

	@Override
	public Boolean onSearch() {
		return false;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The shared option menu is looked up on each call instead of being kept in a field.
		OptionMenu optionMenu = OptionMenu.getDefaultOptionMenu(this);
		return optionMenu.onCreateOptionMenu(menu);
	}

	// Below method will handle the selection of menu items
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The screen is closed before the menu item is handled, so any choice leaves this list.
		finish();
		OptionMenu optionMenu = OptionMenu.getDefaultOptionMenu(this);
		return optionMenu.onOptionItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		OptionMenu optionMenu = OptionMenu.getDefaultOptionMenu(this);
		return optionMenu.onPrepareOptionMenu(menu);
	}

	@Override
	public boolean onKeyBack(int keyCode, KeyEvent event)
	{
		// Back finishes the screen and reports the key as handled. Other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			finish();
			return true;
		}
		else 
		{
			return false;
		}
	}

	@Override
	public void onActivityResume() 
	{
	}

	@Override
	public void onCategoryChanged(int categoryId) 
	{
	}

	@Override
	public void onFeaturedCouponRequestResponse() 
	{
	}

	@Override
	public Intent getCouponDetailActivity(Coupon coupon) 
	{
		return super.getCouponDetailActivity(coupon);
	}
	

	@Override
	public void onGetMapViewActivity(Intent intent) 
	{
	}

	@Override
	public void onGetMapSearchActivity(Intent intent) 
	{
	}

	@Override
	public void onGetCouponDetailActivity(Intent intent) {
	}
}
