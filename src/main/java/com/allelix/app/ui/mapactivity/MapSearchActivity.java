/*
 * Builds the screen from resources looked up by name, then picks the place in getActivityParams
 * and draws it in showLocation. That order matters, because showLocation reads the field that
 * getActivityParams sets. The chosen place lives in location; the typed text is held URL-encoded
 * in searchLocation only until the location list starts. searchOfferString is passed on unchanged
 * in both directions, and every way out starts another screen and finishes this one.
 */
package com.allelix.app.ui.mapactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.allelix.app.ui.activity.AdvanceSearchActivity;
import com.allelix.app.ui.listactivity.LocationListActivity;
import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.ParcelHelper;
import com.allelix.core.model.Location;

import java.net.URLEncoder;

/**
 * Map screen where the user picks the place an advance search runs around. It shows the
 * "location" extra, or the device location without one. Search sends the typed place to the
 * location list, whose chosen match comes back here; Done and back return the place and the offer
 * search text to advance search.
 */
public class MapSearchActivity extends MapActivity {

	/**
	 * Zoom level applied when a place is shown; larger values zoom in closer.
	 */
	private static final int ZOOM_LEVEL = 14;

	private ParcelHelper parcelHelper;
	private Functions func;
	private MapView mapView;
	private EditText editSearch;
	private Location location;
	private String searchOfferString;
	private String searchLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		// Every id comes from ParcelHelper by name, so the layout must contain views named
		// mapview, edit_search, btn_search and btn_done. If one is missing, findViewById returns
		// null and the calls below fail.
		setContentView(parcelHelper.getLayoutId("map"));
		func = new Functions();

		mapView = (MapView) findViewById(parcelHelper.getItemId("mapview"));
		// Clickable lets the user pan and zoom the map by touch.
		mapView.setClickable(true);
		editSearch = (EditText) findViewById(parcelHelper.getItemId("edit_search"));
		Button btnSearch = (Button) findViewById(parcelHelper.getItemId("btn_search"));
		Button btnDone = (Button) findViewById(parcelHelper.getItemId("btn_done"));
		btnSearch.setText(getResources().getString(parcelHelper.getStringId("advancesearch_map_button_search_text")));
		btnDone.setText(getResources().getString(parcelHelper.getStringId("advancesearch_map_button_done_text")));

		getActivityParams();
		showLocation();

		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty place shows the same incomplete dialog as advance search.
				String place = editSearch.getText().toString().trim();
				// The text was trimmed, so a box holding only spaces counts as empty.
				if (place.length() == 0) {
					func.showAlertDialog(MapSearchActivity.this, getResources().getString(parcelHelper.getStringId("registration.dialog.incomplete.text")), getResources().getString(parcelHelper.getStringId("registration.dialog.button.close.text")));
					return;
				}
				try {
					// The list sends it unchanged into the geocode request, so it travels
					// URL-encoded, as advance search does with its search text.
					searchLocation = URLEncoder.encode(place, "UTF-8");
				} catch (Exception e) {
					// Without an encoded place nothing starts, and the screen stays open with no
					// message.
					return;
				}
				// searchLocation was set just above, so the intent carries the text from this
				// click.
				startActivity(getLocationListActivity());
				// The list starts a new map search with the chosen place, or without one on back.
				finish();
			}
		});

		btnDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startAdvanceSearchActivity();
			}
		});
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn; every MapActivity must report this to the maps library.
		return false;
	}

	/**
	 * A missing location, or one whose coordinates are not numbers or are zero, is replaced by
	 * the device location, which has no address. Without a device fix there is no place.
	 */
	private void getActivityParams() {
		// When the extra is absent, searchOfferString stays null and is passed on as null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			location = (Location) extras.getParcelable("location");
			searchOfferString = extras.getString("searchOfferString");
		}

		if (location != null) {
			try {
				// Example: latitude "0" with longitude "-0.12" is rejected, because either
				// coordinate being zero drops the whole place. Text such as "abc" or a null
				// coordinate throws, and the catch below drops the place the same way.
				if (Double.parseDouble(location.getLatitude()) == 0 || Double.parseDouble(location.getLongitude()) == 0) {
					location = null;
				}
			} catch (Exception e) {
				location = null;
			}
		}

		if (location == null) {
			// getLocationParams may return null, and then location stays null.
			android.location.Location device = Broker.getDefaultBroker().getDefaultLocationManager().getLocationParams();
			if (device != null) {
				// The coordinates become text by concatenation, for example 51.5 gives "51.5", so
				// showLocation can parse them back the same way as the extra's.
				location = new Location(device.getLatitude() + "", device.getLongitude() + "", null);
			}
		}
	}

	/**
	 * Centres the map on the place with a pin on it, and puts its address in the search box.
	 */
	private void showLocation() {
		// Without a place, the map keeps its initial view and the search box stays empty.
		if (location == null) {
			return;
		}
		// The device location has no address, so in that case the box stays empty for the user to
		// type into.
		if (location.getAddress() != null) {
			editSearch.setText(location.getAddress());
		}

		// GeoPoint takes microdegrees.
		GeoPoint point = new GeoPoint(
				(int) (Double.parseDouble(location.getLatitude()) * 1E6),
				(int) (Double.parseDouble(location.getLongitude()) * 1E6));

		// point holds microdegrees, truncated toward zero by the int cast; for example 51.50735
		// becomes 51507350. A new overlay is added on each call, and the pin's title is the
		// address, which is null for the device location.
		ItemizedOverlay itemizedOverlay = new ItemizedOverlay(getResources().getDrawable(parcelHelper.getDrawableId("mappin")));
		itemizedOverlay.addOverlay(new OverlayItem(point, location.getAddress(), ""));
		mapView.getOverlays().add(itemizedOverlay);

		MapController mc = mapView.getController();
		mc.setZoom(ZOOM_LEVEL);
		mc.animateTo(point);
		// invalidate asks the map to redraw, so the new pin appears at once.
		mapView.invalidate();
	}

	/**
	 * A place with an address is also kept in the "lat", "lng" and "address" preferences that
	 * advance search falls back to when it is opened without a location; its back key clears
	 * them. The device location is left out, so advance search still looks up its address.
	 */
	private void startAdvanceSearchActivity() {
		// Nothing is cleared here, so preferences saved for an earlier place remain when this
		// place has no address.
		if (location != null && location.getAddress() != null) {
			func.setPreferences(this, "lat", location.getLatitude());
			func.setPreferences(this, "lng", location.getLongitude());
			func.setPreferences(this, "address", location.getAddress());
		}
		startActivity(getAdvanceSearchActivity());
		// Advance search finished itself when it opened this screen, so it starts anew.
		finish();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called; startAdvanceSearchActivity finishes this screen
		// itself.
		startAdvanceSearchActivity();
	}

	/**
	 * Get AdvanceSearchActivity Intent
	 * @return Intent with "location" (when there is a place) and "searchOfferString"
	 */
	public Intent getAdvanceSearchActivity() {
		Intent intent = new Intent(this, AdvanceSearchActivity.class);
		if (location != null) {
			intent.putExtra("location", location);
		}
		intent.putExtra("searchOfferString", searchOfferString);
		return intent;
	}

	/**
	 * Get LocationListActivity Intent
	 * @return Intent with the URL-encoded typed place as "searchLocation" and "searchOfferString"
	 */
	public Intent getLocationListActivity() {
		Intent intent = new Intent(this, LocationListActivity.class);
		// searchLocation is null if Search was never tapped, and only the Search click calls this
		// method.
		intent.putExtra("searchLocation", searchLocation);
		intent.putExtra("searchOfferString", searchOfferString);
		return intent;
	}
}
