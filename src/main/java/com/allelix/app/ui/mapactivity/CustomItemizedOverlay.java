/*
 * Draws coupon markers on a map and shows a popup balloon for the tapped marker. Items are added
 * with addOverlay, and pop then calls populate, which reads size and createItem. onTap shows the
 * balloon at the item's point, filled with the coupon whose unique id is the item title. It also
 * hides balloons of other overlays of this class and animates the map to the point. Releasing a
 * touch on the balloon starts CouponDetailActivity with the original params plus position, coupon
 * and map view type, then finishes the hosting activity. The marker-only constructor needs
 * setMapView, setParams, setCoupons and setCouponsByUniqueId called before any tap.
 */
package com.allelix.app.ui.mapactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.allelix.app.ui.activity.CouponDetailActivity;
import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;
import com.allelix.core.model.Coupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {


	/**
	 * These offsets become the balloon's padding, set per screen resolution in
	 * deviceResolutionSettings.
	 */
	private int leftOffset;
	private int topOffset;
	private int rightOffset;
	private int bottomOffset;

	private MapAnnotationPopupView mAnnotation;
	private MapController mc;
	private MapView mapView;
	private Drawable defaultMarker;
	/**
	 * Indexed by overlay position in onBalloonTap, so its order must match the order of addOverlay
	 * calls.
	 */
	private ArrayList<Coupon> coupons = null;
	private HashMap<String, Coupon> couponsByUniqueId = null;
	private Context context;
	/**
	 * Obtained with a null context when the overlay is constructed.
	 */
	private ParcelHelper parcelHelper = Broker.getDefaultBroker()
			.getDefaultParcelHelper(null);
	private Intent couponDetailActivity;
	private String callBackActivity;
	private String searchString;
	private Bundle params;
	private View clickRegion;
	/**
	 * Instance: ArrayList<OverlayItem>
	 */
	private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();

	public CustomItemizedOverlay(Drawable defaultMarker) {
		// boundCenter sets the marker's bounds so that its centre, not its bottom, sits on the
		// point.
		super(boundCenter(defaultMarker));

		this.leftOffset = 0;
		this.topOffset = 0;
		this.rightOffset = 10;
		this.bottomOffset = 34;

		// This constructor leaves mapView, mc, context, coupons and params null until their
		// setters run.
		deviceResolutionSettings();
	}

	public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView,
			ArrayList<Coupon> coupons,
			HashMap<String, Coupon> couponsByUniqueId, Bundle params) {
		super(boundCenter(defaultMarker));
		this.mapView = mapView;
		mc = mapView.getController();
		this.context = mapView.getContext();

		this.leftOffset = 0;
		this.topOffset = 0;
		this.rightOffset = 10;
		this.bottomOffset = 34;

		this.coupons = coupons;
		this.couponsByUniqueId = couponsByUniqueId;

		// params must be non-null; the callback activity and search string are read once here.
		callBackActivity = params.getString(AppVariables.CALL_BACK_ACTIVITY);
		searchString = params.getString(AppVariables.SEARCH_STRING);
		this.params = params;

		deviceResolutionSettings();

	}

	/**
	 * Method: deviceResolutionSettings
	 * 
	 * When the activity is created this method adjust the placement of the
	 * balloon view.
	 */
	public void deviceResolutionSettings() {

		String deviceResolution = Broker.getDefaultBroker().getDefaultDevice()
				.getDeviceResolution();
		if (deviceResolution != null) {
			// Resolution strings are matched exactly. Any other value keeps the defaults of right
			// 10 and bottom 34; "160_320_480", for example, gives right 20 and bottom 17.
			if (deviceResolution.equals("120_240_320")) {
				bottomOffset = 11;
				rightOffset = 2;
			} else if (deviceResolution.equals("120_240_400")
					|| deviceResolution.equals("120_240_432")) {
				bottomOffset = 11;
				rightOffset = 2;
			} else if (deviceResolution.equals("160_320_480")) {
				bottomOffset = 17;
				rightOffset = 20;

			}

		}

	}

	/**
	 * Added items are not shown until pop runs populate.
	 */
	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
	}

	public void pop() {
		// Must run after all addOverlay calls, because populate reads size and createItem to build
		// the item list.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	public int size() {
		return overlays.size();
	}

	public boolean drawBalloonOverlay(int index) {
		boolean isRecycled;

		// Set position
		GeoPoint point = createItem(index).getPoint();

		try {
			// Hides the shared balloon, which may belong to another overlay. Before any balloon
			// exists getDefaultView returns null, and the exception is ignored.
			MapAnnotationPopupView.getDefaultView().setVisibility(View.GONE);
		} catch (Exception ex) {
		}

		// Each overlay creates its balloon once through setDefaultView, which also replaces the
		// static shared instance. Later taps reuse it and only move it.
		if (mAnnotation == null) {
			mAnnotation = MapAnnotationPopupView.setDefaultView(
					mapView.getContext(), leftOffset, topOffset, rightOffset,
					bottomOffset);

			clickRegion = mAnnotation
					.findViewById(parcelHelper.getItemId("balloon_main_layout"));

			isRecycled = false;

		} else {
			isRecycled = true;
		}

		mAnnotation.setVisibility(View.GONE);
		List<Overlay> mapOverlays = mapView.getOverlays();
		if (mapOverlays.size() > 1) {
			hideOtherBalloons(mapOverlays);
		}

		OverlayItem tempItem = createItem(index);
		// The item title holds the coupon's unique id, which is the key into
		// couponsByUniqueId.
		String uniqueCouponId = tempItem.getTitle();

		// If the title is not a key in couponsByUniqueId, a null coupon is passed.
		mAnnotation.setData(getCouponByUniqueId(uniqueCouponId));

		MapView.LayoutParams params = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, point,
				MapView.LayoutParams.BOTTOM_CENTER);

		// MODE_MAP ties the balloon to a geographic point so it pans with the map. BOTTOM_CENTER
		// puts its bottom centre on that point.
		params.mode = MapView.LayoutParams.MODE_MAP;
		params.point = new GeoPoint(point.getLatitudeE6(),
				point.getLongitudeE6());

		setBalloonTouchListener(index);

		mAnnotation.setVisibility(View.VISIBLE);

		// A reused balloon is already a child of mapView, so only its params change. Adding a view
		// that already has a parent would throw.
		if (isRecycled) {
			mAnnotation.setLayoutParams(params);
		} else {
			mapView.addView(mAnnotation, params);
		}
		mc.animateTo(point);

		return true;
	}

	private void setBalloonTouchListener(int thisIndex) {
		final int _thisIndex = thisIndex;
		try {
			// Down sets the pressed state on the balloon background; up clears it and opens the
			// coupon detail. Any other action returns false.
			clickRegion.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					View balloonLayout = ((View) view.getParent()).findViewById(
							parcelHelper.getItemId("balloon_main_layout"));
					Drawable d = balloonLayout.getBackground();
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						int[] states = { android.R.attr.state_pressed };
						// setState returns true only when the drawable's look changes, and only
						// then is a redraw requested.
						if (d.setState(states)) {
							d.invalidateSelf();
						}

						return true;

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						int newStates[] = {};
						if (d.setState(newStates)) {
							d.invalidateSelf();
						}
						onBalloonTap(_thisIndex);
						return true;
					} else
						return false;
				}
			});
		} catch (java.lang.SecurityException e) {
		}
	}

	public boolean onTap(int index) {

		return drawBalloonOverlay(index);

	}

	protected boolean onBalloonTap(int index) {
		// The unique id comes from coupons at the same index, not from the item title, so both
		// lists must share one order.
		startCouponDetailActivity(index,
				coupons.get(index).getUniqueId(), callBackActivity);
		return true;
	}

	private void hideOtherBalloons(List<Overlay> overlays) {
		// Only other instances of this class are touched; other overlay types are left as they
		// are.
		for (Overlay overlay : overlays) {
			if (overlay instanceof CustomItemizedOverlay && overlay != this) {
				((CustomItemizedOverlay) overlay).hideBalloon();
			}
		}
	}

	private void hideBalloon() {
		if (mAnnotation != null) {
			mAnnotation.setVisibility(View.GONE);
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Always passes false for shadow, so no marker shadows are drawn.
		super.draw(canvas, mapView, false);
	}

	public void startCouponDetailActivity(int index, String uniqueId,
			String callBackActivity) {
		Intent intent = getCouponDetailActivity(index, uniqueId);

		// context is cast to Activity, so the map view must belong to an Activity. That activity
		// is finished after the detail screen is started.
		context.startActivity(intent);
		((Activity) context).finish();

	}

	public Intent getCouponDetailActivity(int index, String uniqueId) {
		Bundle params = new Bundle();

		Intent intent = new Intent(context, CouponDetailActivity.class);

		// Copies all original params first, then overwrites the position, coupon, view type,
		// callback and search keys.
		params.putAll(this.params);
		params.putInt(AppVariables.MAP_ITEM_POSITION, index);
		params.putParcelable(AppVariables.COUPON,
				couponsByUniqueId.get(uniqueId));
		params.putString(AppVariables.VIEW_TYPE, AppVariables.VIEW_TYPE_MAP);
		params.putString(AppVariables.CALL_BACK_ACTIVITY, callBackActivity);
		params.putString(AppVariables.SEARCH_STRING, searchString);

		intent.putExtras(params);

		return intent;
	}

	public Coupon getCouponByUniqueId(String uniqueId) {
		return couponsByUniqueId.get(uniqueId);
	}


	public void setDefaultMarker(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}


	public void setCouponsByUniqueId(
			HashMap<String, Coupon> couponsByUniqueId) {
		this.couponsByUniqueId = couponsByUniqueId;
	}

	public void setCoupons(ArrayList<Coupon> coupons) {
		this.coupons = coupons;
	}

	/**
	 * Also refreshes the map controller and context that the balloon and activity start depend on.
	 */
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
		mc = mapView.getController();
		this.context = mapView.getContext();
	}


	/**
	 * Re-reads the callback activity and search string, which the constructor would otherwise have
	 * set.
	 */
	public void setParams(Bundle params) {
		this.params = params;
		callBackActivity = params.getString(AppVariables.CALL_BACK_ACTIVITY);
		searchString = params.getString(AppVariables.SEARCH_STRING);
	}


	public ArrayList<Coupon> getCoupons() {
		return coupons;
	}


	public HashMap<String, Coupon> getCouponsByUniqueId() {
		return couponsByUniqueId;
	}


	public Drawable getDefaultMarker() {
		return defaultMarker;
	}


	public MapView getMapView() {
		return mapView;
	}


	public Bundle getParams() {
		return params;
	}

}
