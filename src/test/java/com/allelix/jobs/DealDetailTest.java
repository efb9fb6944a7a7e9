/*
 * Opens deal 1030 from the local list through AppHost and checks its detail screen as text from
 * AppHost.describe, its map, and the coupon/view requests that the stub DealsServer records.
 * Picking a store, or handing a new deal in by intent, must update the running detail activity
 * instead of starting another, so tests hold the first instance and compare it with assertSame.
 * Recorded lists are read from their last entry because setup's requests come first.
 */
package com.allelix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.allelix.app.ui.activity.CouponDetailActivity;
import com.allelix.app.ui.listactivity.LocalDealsListActivity;
import com.allelix.app.ui.listactivity.OnlineDealsListActivity;
import com.allelix.app.ui.listactivity.SavedDealsListActivity;
import com.allelix.app.ui.listactivity.StoreListActivity;
import com.allelix.core.model.Coupon;
import com.allelix.host.AppHost;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubserver.DealsServer;

/** A deal's detail: opened from the local list, saved, listed in Saved deals; and its stores. */
@RunWith(RobolectricTestRunner.class)
public class DealDetailTest {

	private AppHost host;

	@Test
	public void openDealSaveItAndSeeItInSavedDeals() {
		CouponDetailActivity detail = openCrustAndCo();
		String screen = AppHost.describe(detail);
		for (String shown : new String[] { "Coffee and a croissant for £3", "Crust & Co",
				"Any regular hot drink with a butter croissant for £3.", "Bakery cafés across the country",
				"6 Market Street", "CB2 3PA", "Sun,Mon,Tue,Wed,Thu,Fri,Sat", "Show the barcode at the till." }) {
			assertTrue(shown + " in " + screen, screen.contains(shown));
		}
		// The deal's category shows as a single icon.
		assertEquals(1, ((ViewGroup) view(detail, "icon_category")).getChildCount());
		MapView map = (MapView) view(detail, "mapview");
		assertEquals("the deal's pin and the user's", 2, map.getOverlays().size());
		// getLatitudeE6 is in millionths of a degree, so the map is centred at latitude 52.2061.
		assertEquals(52206100, map.getMapCenter().getLatitudeE6());
		List<Map<String, String>> views = DealsServer.recorded("coupon/view");
		assertEquals("1030", views.get(views.size() - 1).get("couponId"));
		// The last view record names both the deal and the store shown, 5031.
		assertEquals("5031", views.get(views.size() - 1).get("locationId"));

		host.click(view(detail, "btn_saveDeal"));
		// Back to the list, whose menu has Saved deals.
		host.back();
		host.menu("menu_saveddeals");
		SavedDealsListActivity saved = host.until(SavedDealsListActivity.class);
		assertTrue(AppHost.describe(saved), AppHost.describe(saved).contains("Coffee and a croissant for £3 | Crust & Co"));
	}

	@Test
	public void storesAreListedByDistanceAndThePickedOneIsShown() {
		CouponDetailActivity detail = openCrustAndCo();
		host.click(view(detail, "btn_stores"));
		StoreListActivity stores = host.until(StoreListActivity.class);
		ListView list = stores.getListView();
		// The adapter's count includes the header rows, so a count above the headers means at
		// least one store has arrived.
		host.until("the stores", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		List<Map<String, String>> asked = DealsServer.recorded("location/list");
		assertEquals("1030", asked.get(asked.size() - 1).get("couponId"));
		String rows = AppHost.describe(stores);
		// Nearest store first: each address must appear before the next one in the screen text.
		assertTrue(rows, rows.indexOf("6 Market Street") < rows.indexOf("Grafton Centre Fitzroy Street")
				&& rows.indexOf("Grafton Centre") < rows.indexOf("1 Station Square"));

		// List positions count the headers, so this is the second store row.
		int grafton = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getAdapter().getView(grafton, null, list), grafton, list.getAdapter().getItemId(grafton));
		host.settle();
		// The store list hands the store back to the running detail, not to a new one.
		assertSame("the running detail is handed the store", detail, host.top());
		String screen = AppHost.describe(detail);
		assertTrue(screen, screen.contains("Grafton Centre") && screen.contains("CB1 1PS") && screen.contains("01632 960133"));
		// The first store's address and postcode must be gone, not shown beside the new ones.
		assertFalse(screen, screen.contains("6 Market Street") || screen.contains("CB2 3PA"));
		List<Map<String, String>> views = DealsServer.recorded("coupon/view");
		assertEquals("the view is recorded at the picked store", "5033", views.get(views.size() - 1).get("locationId"));
		assertEquals(1, ((ViewGroup) view(detail, "icon_category")).getChildCount());
		MapView map = (MapView) view(detail, "mapview");
		assertEquals(2, map.getOverlays().size());
		// Re-centred on the picked store, at 52.206 degrees.
		assertEquals(52206000, map.getMapCenter().getLatitudeE6());
	}

	/** Launcher, Skip, then the Crust & Co deal (1030, three stores) from the local list. */
	private CouponDetailActivity openCrustAndCo() {
		host = new AppHost();
		Activity signIn = host.launch();
		host.click(view(signIn, "btn_skip"));
		ListView list = host.until(LocalDealsListActivity.class).getListView();
		host.until("deal 1030 in the list", () -> row(list) >= 0);
		int row = row(list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
		host.settle();
		return host.until(CouponDetailActivity.class);
	}

	private static int row(ListView list) {
		// A null adapter also gives -1, so until can poll before the list is filled.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Coupon && ((Coupon) item).getId() == 1030) {
				return i;
			}
		}
		return -1;
	}

	private static android.view.View view(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", AppHost.PACKAGE));
	}

	/**
	 * A running detail handed a deal in stores (as the store list hands one back) after an online
	 * deal: its stores, address and map show, and Stores asks for that deal's stores.
	 */
	@Test
	public void aStoreDealHandedToAnOnlineDealsDetailShowsItsStores() {
		// The store deal is kept so it can be handed to the online deal's detail later.
		Coupon inStores = openCrustAndCo().getCoupon();
		// Back from the detail leaves the tabs screen on top for the cast below.
		host.back();
		((android.app.TabActivity) host.top()).getTabHost().setCurrentTab(1);
		host.settle();
		ListView online = host.until(OnlineDealsListActivity.class).getListView();
		host.until("the online deals", () -> online.getAdapter() != null && online.getCount() > 2);
		// Position 0 may be a header rather than a deal; in that case the first deal is at 1.
		int row = online.getItemAtPosition(0) instanceof Coupon ? 0 : 1;
		online.performItemClick(online.getAdapter().getView(row, null, online), row, online.getAdapter().getItemId(row));
		host.settle();
		CouponDetailActivity detail = host.until(CouponDetailActivity.class);
		// An online deal has no stores, so its Stores button is hidden.
		assertEquals(View.GONE, view(detail, "btn_stores").getVisibility());

		// CLEAR_TOP on the detail's own class, with the coupon and the list view type, reaches the
		// running activity as a new intent; -1 is the request code passed to host.start.
		host.start(new Intent(detail, detail.getClass()).putExtra("coupon", inStores).putExtra("viewType", "viewTypeList")
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), -1);
		host.settle();
		assertSame(detail, host.top());
		assertEquals(View.VISIBLE, view(detail, "btn_stores").getVisibility());
		assertEquals(View.VISIBLE, view(detail, "mapview").getVisibility());
		assertTrue(AppHost.describe(detail), AppHost.describe(detail).contains("6 Market Street"));
		host.click(view(detail, "btn_stores"));
		host.until(StoreListActivity.class);
		List<Map<String, String>> asked = DealsServer.recorded("location/list");
		assertEquals("1030", asked.get(asked.size() - 1).get("couponId"));
	}
}
