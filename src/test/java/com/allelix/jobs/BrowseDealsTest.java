/*
 * Drives the deal lists the way a user would, through AppHost against the stub DealsServer, and
 * checks both the screens and the requests the app sent. Every test starts with openDeals, which
 * sets host and waits for the local list's first page; rows counts deal rows only, and lastList
 * skips the featured banner's requests, so expected numbers come straight from the stub's data.
 * The banner test feeds touch events to the strip and moves time on with frame, which draws the
 * screen so the scroll animation runs.
 */
package com.allelix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.allelix.app.ui.activity.WebViewActivity;
import com.allelix.app.ui.listactivity.FeaturedLocalDealsListActivity;
import com.allelix.app.ui.listactivity.FeaturedOnlineDealsListActivity;
import com.allelix.app.ui.listactivity.ListActivity;
import com.allelix.app.ui.listactivity.LocalDealsListActivity;
import com.allelix.app.ui.listactivity.OnlineDealsListActivity;
import com.allelix.core.model.Coupon;
import com.allelix.host.AppHost;
import com.allelix.widget.ScrollViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.DealsServer;

/**
 * Browsing deals: the launcher leads to the local tab's list of nearby deals; load more, the
 * category icons, refresh, the online tab, and the options menu (Featured deals, Deals, About, FAQ).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseDealsTest {

	/**
	 * Set by openDeals, which each test must call before anything else uses host.
	 */
	private AppHost host;

	@Test
	public void launcherLeadsToTheDealsNearTheUserSortedByDistance() {
		LocalDealsListActivity deals = openDeals();
		// 12 rows is the first page; one load more brings it to 24.
		assertEquals(12, rows(deals));
		assertTrue(AppHost.describe(host.top()), AppHost.describe(host.top()).contains(
				"Free eye test and 20% off glasses | Sundial Opticians | 1 min walk | 0.06 miles | In store | By phone"));
		List<Coupon> coupons = deals.getResultSet().getCoupons();
		// Each neighbouring pair must be in order, so equal distances pass.
		for (int i = 1; i < coupons.size(); i++) {
			assertTrue(coupons.get(i - 1).getDistance() <= coupons.get(i).getDistance());
		}
		// With no move, the app reports the host's default latitude, sent as text.
		assertEquals("" + AppHost.DEFAULT_LAT, lastList().get("deviceLat"));
	}

	@Test
	public void loadMoreAppendsEachPageAndEndsOnTheNoMoreDealsMessage() {
		LocalDealsListActivity deals = openDeals();
		// Rows expected after pages 2, 3 and 4: page 3 adds only 11 (24 to 35) and page 4 adds
		// none, so the list stays at 35.
		int[] rowsAfter = { 24, 35, 35 };
		for (int page = 2; page <= 4; page++) {
			loadMore(deals);
			assertEquals("" + page, lastList().get("page"));
			assertEquals(rowsAfter[page - 2], rows(deals));
		}
		// The empty last page ends in the no-more-deals dialog, whose message view must hold that
		// string.
		Dialog message = ShadowDialog.getLatestDialog();
		assertTrue(message.isShowing());
		assertEquals(text(deals, "error_dialog_nomoredeals_text"),
				((TextView) message.findViewById(id(deals, "dialog_message"))).getText().toString());
	}

	@Test
	public void localListReenteredFromTheCacheStillTakesItsNextPage() {
		LocalDealsListActivity first = openDeals();
		showTab(1);
		// Switching to the online tab and back builds a new local list activity, which shows its
		// 12 rows from the cache without a new wait.
		showTab(0);
		LocalDealsListActivity again = host.until(LocalDealsListActivity.class);
		assertNotSame(first, again);
		assertEquals(12, rows(again));
		loadMore(again);
		assertEquals(24, rows(again));
		// The latest dialog is the one shown while the page loaded; it must be gone once the rows
		// arrive.
		assertFalse("the loading dialog stays up", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void categoryIconNarrowsTheListAndAllWidensItAgain() {
		LocalDealsListActivity deals = openDeals();
		Activity tabs = host.top();
		ViewGroup icons = tabs.findViewById(id(tabs, "ll_cat_subview"));
		// Icons are found by integer tag; tag 13 is sent as cats 13 and titled Shopping.
		host.click(icons.findViewWithTag(13));
		assertEquals("13", lastList().get("cats"));
		assertEquals("Shopping", ((TextView) tabs.findViewById(id(tabs, "txt_category_title"))).getText().toString());
		assertEquals(5, rows(deals));
		for (Coupon coupon : deals.getResultSet().getCoupons()) {
			assertTrue(coupon.getName(), coupon.getCats().contains("13"));
		}
		host.click(icons.findViewWithTag(0));
		// Tag 0 drops the filter, so the request carries no cats key at all.
		assertFalse(lastList().containsKey("cats"));
		assertEquals(12, rows(deals));
	}

	@Test
	public void onlineTabAsksForOnlineDealsOnlyAndKeepsToThemWhenNarrowed() {
		openDeals();
		showTab(1);
		OnlineDealsListActivity online = host.until(OnlineDealsListActivity.class);
		Map<String, String> asked = lastList();
		// The online tab asks with these fixed channels, type and nonLocationBased values.
		assertEquals("4", asked.get("channels"));
		assertEquals("1,2,3,4", asked.get("type"));
		assertEquals("1", asked.get("nonLocationBased"));
		assertEquals(6, rows(online));
		Activity tabs = host.top();
		host.click(((ViewGroup) tabs.findViewById(id(tabs, "ll_cat_subview"))).findViewWithTag(13));
		asked = lastList();
		assertEquals("13", asked.get("cats"));
		// Narrowing by category keeps the online-only parameters alongside cats.
		assertEquals("4", asked.get("channels"));
		assertEquals("1", asked.get("nonLocationBased"));
		assertEquals(4, rows(online));
		for (Coupon coupon : online.getResultSet().getCoupons()) {
			assertEquals(0, coupon.getLocationBased());
			assertTrue(coupon.getAvailableChannel().contains("4"));
		}
	}

	@Test
	public void refreshReadsTheLocationAgainAndReloadsFromThere() {
		LocalDealsListActivity deals = openDeals();
		// The host's location changes only now, so the refreshed request proves the app read it
		// again.
		host.moveTo(52.1872, 0.1702);
		Activity tabs = host.top();
		host.click(tabs.findViewById(id(tabs, "btn_refresh")));
		assertEquals("52.1872", lastList().get("deviceLat"));
		assertEquals("Cherry Hinton Car Wash", deals.getResultSet().getCoupons().get(0).getMerchant().getName());
	}

	@Test
	public void menuFeaturedDealsAndDealsSwitchTheListsInTheTabs() {
		openDeals();
		host.menu("menu_featureddeals");
		FeaturedLocalDealsListActivity featured = host.until(FeaturedLocalDealsListActivity.class);
		// The featured list asks for national deals.
		assertEquals("1", lastList().get("isNational"));
		assertTrue(rows(featured) > 0);
		showTab(1);
		host.until(FeaturedOnlineDealsListActivity.class);
		assertEquals("1", lastList().get("nonLocationBased"));
		assertEquals("1", lastList().get("isNational"));
		host.menu("menu_deals");
		LocalDealsListActivity deals = host.until(LocalDealsListActivity.class);
		// Deals replaces the featured lists rather than stacking the normal ones on top of them.
		assertNull(host.find(FeaturedLocalDealsListActivity.class));
		assertEquals(12, rows(deals));
	}

	@Test
	public void aboutAndFaqSendAnEmailAndOpenTheWebSiteInTheApp() {
		openDeals();
		for (String item : new String[] { "menu_about", "menu_faq" }) {
			host.menu(item);
			Activity page = host.top();
			// Cleared so that get(0) is the intent the email button sends out, which wraps the
			// ACTION_SEND intent in EXTRA_INTENT, as a chooser does.
			host.outside.clear();
			host.click(page.findViewById(id(page, "btn_sendEmail")));
			Intent mail = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals(text(page, "about_email_subject_text"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
			host.click(page.findViewById(id(page, "btn_link")));
			WebViewActivity browser = (WebViewActivity) host.top();
			WebView web = browser.findViewById(id(browser, "web_view"));
			assertEquals(text(page, "app_weburl"), shadowOf(web).getLastLoadedUrl());
			// Two backs leave the web page and then the About or FAQ page, so the next menu item
			// opens from the deals screen.
			host.back();
			host.back();
		}
	}

	/** Launcher, Skip on the sign-in screen, then the local tab's list filled from the server. */
	private LocalDealsListActivity openDeals() {
		host = new AppHost();
		Activity signIn = host.launch();
		host.click(signIn.findViewById(id(signIn, "btn_skip")));
		LocalDealsListActivity deals = host.until(LocalDealsListActivity.class);
		host.until("the local deals", () -> rows(deals) > 0);
		host.settle();
		return deals;
	}

	private void loadMore(ListActivity list) {
		View footer = list.getFooterView();
		// Asserted before the click, so a hidden footer fails here.
		assertEquals(View.VISIBLE, footer.getVisibility());
		host.click(footer.findViewById(id(list, "btn_footer")));
	}

	/**
	 * The cast needs the tabs screen on top, and settle lets the chosen tab's activity start.
	 */
	private void showTab(int index) {
		((android.app.TabActivity) host.top()).getTabHost().setCurrentTab(index);
		host.settle();
	}

	/** The deal rows the list view holds (without its banner header and load-more footer). */
	private static int rows(ListActivity list) {
		ListView view = list.getListView();
		// For example, 14 items with one header and one footer give 12.
		return view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	/** The last deals list request (not the featured banner's) that reached the server. */
	private static Map<String, String> lastList() {
		List<Map<String, String>> asked = new ArrayList<>();
		for (Map<String, String> request : DealsServer.recorded("coupon/list")) {
			// Requests with a featured key come from the banner; if none remain, get throws.
			if (!request.containsKey("featured")) {
				asked.add(request);
			}
		}
		return asked.get(asked.size() - 1);
	}

	private static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", AppHost.PACKAGE);
	}

	private static String text(Activity activity, String name) {
		return activity.getString(activity.getResources().getIdentifier(name, "string", AppHost.PACKAGE));
	}

	@Test
	public void aFlingAfterTheBannersMovedOnByThemselvesStepsOneBannerOn() {
		LocalDealsListActivity deals = openDeals();
		ScrollViewAdapter strip = strip(deals.getWindow().getDecorView());
		int width = strip.getWidth();
		// frame always returns true and only moves time on and draws; the check then needs at
		// least two widths scrolled and a whole banner in view, e.g. width 480 passes at 960 but
		// not at 1000.
		host.until("the banners moving on twice", () -> frame() && strip.getScrollX() >= 2 * width
				&& strip.getScrollX() % width == 0);
		int shown = strip.getScrollX() / width;
		long down = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// A quick swipe to the left: x falls from 250 to 150 in steps of 25, one event every
			// 10 ms.
			strip.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, actions[i], 250 - 25 * i, 50, 0));
		}
		frame();
		// The fling moves exactly one banner on from where the strip had stopped.
		assertEquals((shown + 1) * width, strip.getScrollX());
	}

	private static ScrollViewAdapter strip(View view) {
		if (view instanceof ScrollViewAdapter) {
			return (ScrollViewAdapter) view;
		}
		// Depth first; a view that is not a group ends the loop at once, and null comes back when
		// no strip is found.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ScrollViewAdapter found = strip(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Time passes and the screen draws a frame, which runs the strip's scroll animation. */
	private boolean frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		View root = host.top().getWindow().getDecorView();
		// Drawing into a bitmap the size of the decor view is what advances the strip's animation
		// after the clock moves 300 ms; returning true lets this call sit inside until conditions.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		return true;
	}
}
