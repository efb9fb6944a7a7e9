/*
 * Drives the map and search screens through AppHost against the stub DealsServer. tabs sets up the
 * local list and then clears the recorded requests, so lastList, which takes the latest
 * coupon/list request, only sees requests made by the test itself. Map tests read the pins from
 * the map's first overlay and open a deal as a user would, tapping the pin's point and then its
 * balloon; search tests fill AdvanceSearchActivity's fields and read the request's search and
 * target fields.
 */
package com.allelix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allelix.app.ui.activity.AdvanceSearchActivity;
import com.allelix.app.ui.activity.CouponDetailActivity;
import com.allelix.app.ui.listactivity.LocalDealsListActivity;
import com.allelix.app.ui.listactivity.LocationListActivity;
import com.allelix.app.ui.listactivity.SearchableListActivity;
import com.allelix.app.ui.mapactivity.MapSearchActivity;
import com.allelix.app.ui.mapactivity.MapViewActivity;
import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.model.Coupon;
import com.allelix.core.resultset.CouponResultSet;
import com.allelix.host.AppHost;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.DealsServer;

/** Deals on a map, and search: advanced search, the place picker and the search results. */
@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {

	/**
	 * Set by tabs, which every test calls first.
	 */
	private AppHost host;

	/** Launcher, Skip, and the local deals list once it shows its deals; returns the tabs screen. */
	private Activity tabs() {
		host = new AppHost();
		Activity signIn = host.launch();
		host.click(view(signIn, "btn_skip"));
		LocalDealsListActivity deals = host.until(LocalDealsListActivity.class);
		host.until("the deals", () -> deals.getListView().getAdapter() != null
				&& deals.getListView().getAdapter().getCount() > 2);
		host.settle();
		// Cleared only after the list has loaded, so setup's own requests never reach lastList.
		DealsServer.clearRecorded();
		return host.top();
	}

	private static View view(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", AppHost.PACKAGE));
	}

	private static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}

	private static ItemizedOverlay<?> pins(MapViewActivity map) {
		// The pins are expected as the map view's first overlay.
		return (ItemizedOverlay<?>) map.getDefaultMapView().getOverlays().get(0);
	}

	private MapViewActivity switchToMap(Activity screen) {
		host.click(view(screen, "btn_maplist_switch"));
		MapViewActivity map = host.until(MapViewActivity.class);
		host.settle();
		return map;
	}

	/** The user taps the coupon's pin, checks its balloon, and taps the balloon. */
	private CouponDetailActivity openDeal(MapViewActivity map, Coupon coupon) {
		MapView mapView = map.getDefaultMapView();
		// Coordinates come as text in degrees; GeoPoint takes millionths, and the int cast drops
		// any fraction.
		GeoPoint point = new GeoPoint((int) (Double.parseDouble(coupon.getLatitude()) * 1E6),
				(int) (Double.parseDouble(coupon.getLongitude()) * 1E6));
		// A true onTap means a pin was hit; the balloon's texts are checked next.
		assertTrue(pins(map).onTap(point, mapView));
		host.settle();
		assertEquals(coupon.getName(), text(map, "cOfferTitleText"));
		assertEquals(coupon.getMerchant().getName(), text(map, "cMerchantNameText"));
		View balloon = view(map, "balloon_main_layout");
		long t = SystemClock.uptimeMillis();
		balloon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// A down and an up at the same spot 50 ms apart make a tap on the balloon, which opens the
		// deal.
		balloon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		CouponDetailActivity detail = host.until(CouponDetailActivity.class);
		host.settle();
		return detail;
	}

	/** Advanced search from the menu: the text typed, then Search; returns the screen it opens. */
	private Activity advancedSearch(AdvanceSearchActivity form, String what, boolean online) {
		((TextView) view(form, "edit_searchOffer")).setText(what);
		// When asked for, Online is switched on by its button before Search is pressed.
		if (online) {
			host.click(view(form, "btn_search_online"));
		}
		host.click(view(form, "btn_advance_search"));
		// Whatever screen Search leaves on top is returned, so callers check its type.
		return host.top();
	}

	private AdvanceSearchActivity openAdvancedSearch() {
		host.menu("menu_advancesearch");
		return host.until(AdvanceSearchActivity.class);
	}

	private static Map<String, String> lastList() {
		// The latest coupon/list request, whatever it asked for; throws if none was recorded since
		// setup.
		List<Map<String, String>> lists = DealsServer.recorded("coupon/list");
		return lists.get(lists.size() - 1);
	}

	@Test
	public void mapShowsTheListedDealsAndAPinOpensItsDeal() {
		Activity tabs = tabs();
		List<Coupon> listed = new ArrayList<Coupon>(((CouponResultSet) Broker.getDefaultBroker()
				.getResultSet("LocalDealsListActivity")).getCoupons());
		MapViewActivity map = switchToMap(tabs);
		// The map shows at most 25 pins: 12 listed deals give 12 pins, and 40 would give 25.
		int shown = Math.min(25, listed.size());
		assertEquals(shown, pins(map).size());
		// The last pin is drawn on top, so a tap on its point finds it even where pins overlap.
		Coupon coupon = listed.get(shown - 1);
		CouponDetailActivity detail = openDeal(map, coupon);
		assertEquals(coupon.getName(), text(detail, "cOfferTitleText"));
	}

	@Test
	public void advancedSearchListsTheServersResults() {
		tabs();
		Activity results = advancedSearch(openAdvancedSearch(), "free delivery", false);
		assertTrue(results instanceof SearchableListActivity);
		host.settle();
		Map<String, String> request = lastList();
		assertEquals("free delivery", request.get("search"));
		// With no place picked, the search centres on the device, sent as targetLat.
		assertEquals("52.2053", request.get("targetLat"));
		String shown = AppHost.describe(results);
		assertTrue(shown, shown.contains("Free delivery on bouquets over £30"));
		assertTrue(shown, !shown.contains("Any large pizza"));
	}

	@Test
	public void aPlacePickedOnTheMapIsWhereTheSearchLooks() {
		tabs();
		AdvanceSearchActivity form = openAdvancedSearch();
		host.click(view(form, "txt_searchLocation"));
		MapSearchActivity picker = host.until(MapSearchActivity.class);
		((TextView) view(picker, "edit_search")).setText("mill road");
		host.click(view(picker, "btn_search"));
		LocationListActivity places = host.until(LocationListActivity.class);
		host.settle();
		ListView list = places.getListView();
		int row = list.getCount() - 1;
		assertEquals("Mill Road, Cambridge CB1 2AZ, UK", list.getItemAtPosition(row));
		// No row view is passed; the click hands the list only the position and id.
		list.performItemClick(null, row, list.getItemIdAtPosition(row));
		host.settle();
		// Picking a place returns to the map picker, where Done takes it to the form.
		picker = host.until(MapSearchActivity.class);
		host.click(view(picker, "btn_done"));
		form = host.until(AdvanceSearchActivity.class);
		assertEquals("Mill Road, Cambridge CB1 2AZ, UK", text(form, "txt_searchLocation"));
		advancedSearch(form, "pizza", false);
		host.settle();
		// The search now goes out from the picked place, not from the device.
		assertEquals("52.199", lastList().get("targetLat"));
		assertEquals("0.141", lastList().get("targetLng"));
	}

	/** The tab map follows the category chosen and the tab's refresh; the switch goes back to the list. */
	@Test
	public void tabMapRefetchesForCategoryAndRefresh() {
		Activity tabs = tabs();
		MapViewActivity map = switchToMap(tabs);
		// Category icons live on the tabs screen around the map; tag 2 is sent as cats 2.
		host.click(tabs.getWindow().getDecorView().findViewWithTag(2));
		assertEquals("2", lastList().get("cats"));
		ArrayList<Coupon> restaurants = map.getDefaultCoupons();
		assertEquals(restaurants.size(), pins(map).size());
		// Fewer than the 12 of a full first page, but not none.
		assertTrue(restaurants.size() > 0 && restaurants.size() < 12);
		host.moveTo(52.199, 0.141);
		host.click(view(tabs, "btn_refresh"));
		assertEquals("52.199", lastList().get("deviceLat"));
		// Refresh reads the new location and keeps the chosen category.
		assertEquals("2", lastList().get("cats"));
		host.click(view(tabs, "btn_maplist_switch"));
		// The switch drops the map activity and leaves the list running.
		assertTrue(host.find(MapViewActivity.class) == null && host.find(LocalDealsListActivity.class) != null);
	}

	/** The search results map: its refresh repeats the search, and its switch goes back with it. */
	@Test
	public void searchResultsMapRefreshesAndReturnsWithTheSearch() {
		tabs();
		Activity results = advancedSearch(openAdvancedSearch(), "free delivery", false);
		host.settle();
		// The Broker holds each list's results under the activity's simple name.
		int found = ((CouponResultSet) Broker.getDefaultBroker().getResultSet("SearchableListActivity")).getCoupons().size();
		MapViewActivity map = switchToMap(results);
		assertEquals(found, pins(map).size());
		// Cleared so that lastList is the refresh's request.
		DealsServer.clearRecorded();
		host.click(view(map, "btn_refresh"));
		assertEquals("free delivery", lastList().get("search"));
		assertEquals(pins(map).size(), map.getDefaultCoupons().size());
		// A pin's deal, and Back from it to the map, keep the search too.
		openDeal(map, map.getDefaultCoupons().get(pins(map).size() - 1));
		host.back();
		// Back from the deal returns to the map screen.
		map = host.until(MapViewActivity.class);
		host.click(view(map, "btn_maplist_switch"));
		SearchableListActivity back = host.until(SearchableListActivity.class);
		// The search text is passed on encoded, with its space as a plus.
		assertEquals("free+delivery", back.getIntent().getStringExtra("searchOfferString"));
	}

	/** What the user typed reaches the server whole, with the kind of deal asked for. */
	@Test
	public void searchesSendTheWholeTextAndTheType() {
		tabs();
		// The system search box hands its text to the search results list.
		host.start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "free delivery")
				.setClassName(AppHost.PACKAGE, AppHost.PACKAGE + ".ui.listactivity.SearchableListActivity"), -1);
		// settle lets the list's request go out before lastList reads it.
		host.settle();
		assertEquals("free delivery", lastList().get("search"));
		host.back();
		advancedSearch(openAdvancedSearch(), "online", true);
		host.settle();
		// The online search goes out with type 8.
		assertEquals("8", lastList().get("type"));
		String shown = AppHost.describe(host.top());
		assertTrue(shown, shown.contains("15% off online orders, collect in store"));
	}

	/**
	 * A place handed in without coordinates (as this form hands its own to the place picker before
	 * it has any) counts as none, on the first start and on a new intent: the form works from the
	 * device's location.
	 */
	@Test
	public void aPlaceWithoutCoordinatesSearchesAroundTheDevice() {
		tabs();
		// The Location has no latitude or longitude, only a name.
		Intent intent = new Intent().setClassName(AppHost.PACKAGE, AppHost.PACKAGE + ".ui.activity.AdvanceSearchActivity")
				.putExtra("location", new com.allelix.core.model.Location(null, null, "Mill Road"));
		AdvanceSearchActivity form = (AdvanceSearchActivity) host.start(intent, -1);
		host.settle();
		host.click(view(form, "btn_search_online"));
		// With Online on, the place field is hidden.
		assertEquals(View.GONE, view(form, "txt_searchLocation").getVisibility());
		// REORDER_TO_FRONT brings the same form back with the place again, this time through a new
		// intent; form still points at that form.
		host.start(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), -1);
		host.settle();
		advancedSearch(form, "pizza", false);
		host.settle();
		// The device's latitude, as with no place, since a place without coordinates counts as
		// none.
		assertEquals("52.2053", lastList().get("targetLat"));
	}

	/** The map comes back with the 13th pin's balloon; a refresh then brings 12 deals, which it shows. */
	@Test
	public void tabMapRefreshedWithFewerDealsThanTheOpenedPin() {
		Activity tabs = tabs();
		LocalDealsListActivity deals = host.find(LocalDealsListActivity.class);
		// Load more first, so the map gets two pages, 24 deals.
		host.click(deals.getFooterView().findViewById(deals.getResources().getIdentifier("btn_footer", "id", AppHost.PACKAGE)));
		MapViewActivity map = switchToMap(tabs);
		assertEquals(24, pins(map).size());
		// Zoomed in, as the user would, so the 13th pin stands clear of its neighbours.
		map.getDefaultMapView().getController().setZoom(21);
		// get(12) is the 13th deal, and the detail is started with that index as
		// MAP_ITEM_POSITION.
		CouponDetailActivity detail = openDeal(map, map.getDefaultCoupons().get(12));
		assertEquals(12, detail.getIntent().getIntExtra(AppVariables.MAP_ITEM_POSITION, -1));
		host.back();
		map = host.until(MapViewActivity.class);
		assertEquals(24, pins(map).size());
		tabs = host.top();
		host.click(view(tabs, "btn_refresh"));
		// Refresh brings back one page of 12, fewer than the opened pin's position, and the map
		// must still show them all.
		assertEquals(12, pins(host.until(MapViewActivity.class)).size());
	}
}
