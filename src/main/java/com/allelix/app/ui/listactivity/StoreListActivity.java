/*
 * Lists the stores that offer one coupon and opens that coupon's detail screen for whichever store
 * the user picks. onActivityStart reads the coupon from the intent extras, sets up the header and
 * list layout, and requests the locations through Broker using the device position and the coupon
 * id. It registers itself as the result set's delegate, so results arrive through didComplete or
 * didFail. updateListAdapter rebuilds the list and a "load more" footer, and the footer's button
 * calls fetch on the same result set again. A row tap copies that store's address and position
 * into the shared coupon before the detail intent is built.
 */
package com.allelix.app.ui.listactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.Dialog;
import com.allelix.core.ParcelHelper;
import com.allelix.core.model.Coupon;
import com.allelix.core.model.CouponLocation;
import com.allelix.core.resultset.CouponLocationResultSet;
import com.allelix.core.resultset.ResultSet;
import com.allelix.widget.CouponLocationListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreListActivity extends ListActivity {

	/**
	 * Instance: ParcelHelper
	 */
	private ParcelHelper parcelHelper;
	/**
	 * Instance: View
	 */
	private View footerView;
	/**
	 * Instance: Bundle
	 */
	private Bundle params;
	/**
	 * Instance: Boolean
	 */
	private Boolean activityCreated = false;
	/**
	 * Instance: Coupon
	 */
	private Coupon coupon;
	/**
	 * Instance: CouponLocationResultSet
	 */
	private CouponLocationResultSet couponLocationResultSet;
	/**
	 * Instance: ArrayList<CouponLocation>
	 */
	private ArrayList<CouponLocation> couponLocations;
	/**
	 * Instance: Button
	 */
	private Button btnCancel;

	/**
	 * Method: onActivityStart
	 */
	public void onActivityStart() {
		// Must be assigned first, because every view, layout and string lookup below goes through
		// parcelHelper by name.
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		// These extras are kept whole and later copied into the detail intent in
		// getOnListItemClick.
		params = getIntent().getExtras();
		// Get Coupon from Intent
		coupon = (Coupon) params.get(AppVariables.COUPON);

		super.setDefaultLoadingDialog(super.getResources().getString(
				parcelHelper.getStringId("deal.label.loader.text")));

		// Only the first call skips showDialog; every later call of onActivityStart shows the
		// loading dialog again.
		if (activityCreated == false) {
			activityCreated = true;

		} else {
			showDialog();
		}

		// Set UI appearance this ListActivity
		findViewById(parcelHelper.getItemId("top_header")).setVisibility(
				View.GONE);
		findViewById(parcelHelper.getItemId("storeListHeader"))
				.setVisibility(View.VISIBLE);

		// Places the list container below the store list header, full width and content height, so
		// the list does not draw over the header.
		RelativeLayout.LayoutParams frlm = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		frlm.addRule(RelativeLayout.BELOW,
				findViewById(parcelHelper.getItemId("storeListHeader"))
						.getId());
		View FrmLayoutContainer = findViewById(parcelHelper
				.getItemId("frmlayoutContainer"));
		FrmLayoutContainer.setLayoutParams(frlm);

		findViewById(parcelHelper.getItemId("loaderLayout")).setVisibility(
				View.VISIBLE);

		// Setup DealLocation Request Params
		HashMap<String, String> deviceParams = new HashMap<String, String>();
		// Values are turned into strings by concatenating with an empty string, because the
		// request map holds only strings; a longitude of -0.12 becomes "-0.12".
		deviceParams.put("deviceLng", ""
				+ Broker.getDefaultBroker().getDefaultLocationManager()
						.getLocationParams().getLongitude());
		deviceParams.put("deviceLat", ""
				+ Broker.getDefaultBroker().getDefaultLocationManager()
						.getLocationParams().getLatitude());
		deviceParams.put("couponId", "" + coupon.getId());

		couponLocationResultSet = Broker.getDefaultBroker()
				.fetchCouponLocationList(deviceParams);
		// Registering this activity is what routes the fetch outcome to didComplete or didFail
		// below.
		couponLocationResultSet.addDelegate(this);

		btnCancel = (Button) findViewById(parcelHelper.getItemId("btn_cancel"));
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public Boolean onSearch() {

		return null;
	}

	/**
	 * Method: onRefresh
	 */
	public void onRefresh() {

	}

	/**
	 * Method: updateListAdapter
	 */
	public void updateListAdapter() {
		boolean showFooter = true;

		checkAssingFooterView();

		if (couponLocationResultSet != null) {
			// Fewer locations than COUPONS_PER_REQUEST is treated as the last page and hides the
			// footer. For example, if the constant were 10 and 7 locations were held, the footer
			// is hidden; with 10 or more it is shown.
			if (couponLocationResultSet.getCouponLocations().size() < AppVariables.COUPONS_PER_REQUEST) {
				showFooter = false;
				footerView.setVisibility(View.GONE);
			} else {
				showFooter = true;
				footerView.setVisibility(View.VISIBLE);
			}
		}

		// Fast path: an adapter exists, a footer is wanted and one is already attached, so only
		// the data is refreshed. Every other case rebuilds the footer and the adapter.
		if (getListAdapter() != null && (showFooter)
				&& getListView().getFooterViewsCount() > 0) {
			((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		} else {
			// Removes any existing footer first so the same footer view is never attached twice.
			if (getListView().getFooterViewsCount() > 0)
				getListView().removeFooterView(footerView);
			if (showFooter) {
				// The footer is added before setListAdapter below, an order older ListView
				// versions require.
				getListView().addFooterView(footerView);

				// Rewires the load-more click each time the footer is attached.
				onLoadMoreDealsListener();
			}
			if (couponLocationResultSet != null) {
				// Built over couponLocations, which didComplete assigns before scheduling this
				// method.
				setListAdapter(new CouponLocationListAdapter(this,
						couponLocations));

			}

		}

	}

	/**
	 * Method: checkAssingFooterView
	 * 
	 * Create the footer view if it doesn't exist yet.
	 * 
	 */
	protected View checkAssingFooterView() {
		// Inflated once and reused across every later updateListAdapter call.
		if (footerView == null) {
			// Passing the list as parent with attachToRoot false gives list-style layout params
			// without adding the view. addFooterView attaches it later.
			footerView = getLayoutInflater().inflate(
					parcelHelper.getLayoutId("loadmoredeals_list_footer"),
					getListView(), false);
			// The height is a fixed 85 pixels, not density-scaled.
			footerView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, 85));
			footerView.setPadding(0, 0, 0, 0);
			View footer = footerView.findViewById(parcelHelper
					.getItemId("btn_footer"));
			((TextView) footer).setText(parcelHelper
					.getStringId("deal.button.stores.loadmore.label.text"));
		}

		return footerView;
	}

	/**
	 * Method: didComplete to get the delegate of the completed result set
	 */
	public void didComplete(ResultSet resultSet) {
		// Reads the list from the couponLocationResultSet field, not from the resultSet argument.
		couponLocations = couponLocationResultSet.getCouponLocations();

		// List and adapter changes are posted with runOnUiThread, so they run on the UI thread
		// whatever thread delivers this callback.
		runOnUiThread(new Runnable() {
			public void run() {
				updateListAdapter();
			}
		});

		super.dismissLoadingDialog();

	}

	/**
	 * Method: didFail to get the delegate of the fail result set
	 */
	public void didFail(ResultSet resultSet) {
		runOnUiThread(new Runnable() {
			public void run() {
				new Dialog(
						StoreListActivity.this,
						getResources().getString(
								parcelHelper.getStringId("error_network_default_text")),
						getResources().getString(
								parcelHelper.getStringId("error_network_slow_text")),
						true, true).show();
			}
		});

		super.dismissLoadingDialog();
	}

	/**
	 * Method: onLoadMoreDealsListener
	 * 
	 * When the footer View is clicked the onLoadMoreDeals event is triggered
	 */
	public void onLoadMoreDealsListener() {
		View btnLoadmore = footerView.findViewById(parcelHelper
				.getItemId("btn_footer"));

		btnLoadmore.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				showDialog();
				// Refetches on the same result set. The delegate is already registered, so
				// completion comes back to didComplete, which rebuilds the list.
				couponLocationResultSet.fetch();

			}
		});

	}

	protected void onListItemClick(ListView lv, View v, int position, long id) {
		// The coupon must be updated first, because getOnListItemClick puts this same coupon into
		// the intent.
		updateCoupon(id);
		startActivity(getOnListItemClick(lv, v, position, id));
	}

	public void updateCoupon(long id) {
		// Treats the row id as an index into couponLocations, so the id must fall within that
		// list. Every field below is copied from the same CouponLocation.
		coupon.setLocationId(couponLocations.get((int) id).getLocationId());
		coupon.setAddress1(couponLocations.get((int) id).getAddress1());
		coupon.setAddress2(couponLocations.get((int) id).getAddress2());
		coupon.setAddress3(couponLocations.get((int) id).getAddress3());
		coupon.setCity(couponLocations.get((int) id).getCity());
		coupon.setCounty(couponLocations.get((int) id).getCounty());
		coupon.setCountryCode(couponLocations.get((int) id).getCCd());
		coupon.setPostCode(couponLocations.get((int) id).PC);
		coupon.setPhone(couponLocations.get((int) id).getPN());
		coupon.setDistance(couponLocations.get((int) id).distInMiles);
		coupon.setLatitude(couponLocations.get((int) id).getLat());
		coupon.setLongitude(couponLocations.get((int) id).getLng());
	}

	public Intent getOnListItemClick(ListView lv, View v, int position, long id) {

		Intent intent = getCouponDetailActivity(coupon);

		// The original extras are copied first, then COUPON is overwritten with the coupon now
		// carrying the chosen store's location.
		intent.putExtras(params);
		intent.putExtra(AppVariables.COUPON, coupon);

		// If a CouponDetailActivity instance already sits in the task, the activities above it are
		// cleared rather than a new copy being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

	/** Empty methods **/
	public void onCategoryChanged(int categoryId) {

	}

	public void onActivityResume() {

	}

	public void onFeaturedCouponRequestResponse() {

	}

	public void onGetMapViewActivity(Intent intent) {

	}

	public void onGetMapSearchActivity(Intent intent) {

	}

	public void onGetCouponDetailActivity(Intent intent) {

	}

}
