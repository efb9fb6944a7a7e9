/*
 * End-to-end Robolectric tests of redeeming a deal in store and online, of the server refusing a
 * deal, and of reporting or rating a deal afterwards. Most tests call getDeal, which drives the
 * app as a user from launch through Skip and the local list to the deal's detail screen and
 * presses Get deal. getDeal clears DealsServer's record just before that press, so last() finds
 * only the requests the press caused. Other tests start a screen directly with an Intent carrying
 * a Coupon made by coupon(). Views are looked up by resource name in the app package through id()
 * and text(), and requests are read back as maps of their parameters.
 */
package com.allelix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.allelix.app.ui.activity.CouponDetailActivity;
import com.allelix.app.ui.listactivity.LocalDealsListActivity;
import com.allelix.core.model.Coupon;
import com.allelix.host.AppHost;
import com.allelix.mvc.codepromotion.ui.activity.CouponRedemptionActivity;
import com.allelix.mvc.codepromotion.ui.activity.DealInteractionActivity;
import com.allelix.mvc.codepromotion.ui.activity.ReportDealActivity;
import com.allelix.mvc.codepromotion.ui.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.DealsServer;

/** Redeeming a deal: in store, online; reporting it or rating it afterwards. */
@RunWith(RobolectricTestRunner.class)
public class RedeemDealTest {

	/**
	 * Set by getDeal or by the test itself before any helper that clicks or waits uses it.
	 */
	private AppHost host;

	@Test
	public void inStoreRedemptionShowsTheCodeTheServerGives() {
		// btn_instore is the in-store button of the choice dialog that Get deal opens for deal
		// 1004.
		Activity redeem = getDeal(AppHost.DEFAULT_LAT, AppHost.DEFAULT_LNG, 1004, "btn_instore");

		assertTrue(AppHost.describe(redeem), redeem instanceof CouponRedemptionActivity);
		Map<String, String> asked = last("coupon/redeem");
		assertEquals("1004", asked.get("couponId"));
		assertEquals("5004", asked.get("locationId"));
		// Only the shape is checked, a BNP- prefix and digits, so a code such as BNP-4821 passes
		// whatever number the server issues.
		assertTrue(text(redeem, "ccodeText"), text(redeem, "ccodeText").matches("BNP-\\d+"));
		assertEquals("Any large pizza for £9", text(redeem, "cOfferTitleText"));
		assertEquals("Bella Napoli Pizzeria", text(redeem, "cMerchantNameText"));
		assertTrue(text(redeem, "cVoucherLocation").startsWith("48 Regent Street"));
		assertEquals(View.GONE, redeem.findViewById(id(redeem, "callRetailer")).getVisibility());
	}

	@Test
	public void reportingADealSendsTheDealWithReasonCommentsAndEmail() {
		// No channel button is passed: for deal 1019 the redemption screen opens straight from Get
		// deal.
		Activity redeem = getDeal(AppHost.DEFAULT_LAT, AppHost.DEFAULT_LNG, 1019, null);
		host.click(redeem.findViewById(id(redeem, "btn_redeem_cross")));
		Activity report = host.top();
		assertTrue(AppHost.describe(report), report instanceof ReportDealActivity);

		((Spinner) report.findViewById(id(report, "spin_reason"))).setSelection(2);
		((EditText) report.findViewById(id(report, "edit_comments"))).setText("Shop closed & gone");
		((EditText) report.findViewById(id(report, "edit_email"))).setText("ann@example.com");
		// The fields above are filled by setting the views directly, and Done then sends them.
		host.click(report.findViewById(id(report, "btn_done")));

		Map<String, String> sent = last("coupon/redeemresult");
		assertEquals("1019", sent.get("couponId"));
		assertEquals("5020", sent.get("locationId"));
		// The reason arrives as the spinner position, so selecting item 2 sends "2".
		assertEquals("2", sent.get("reason"));
		assertEquals("Shop closed & gone", sent.get("comments"));
		assertEquals("ann@example.com", sent.get("email"));
		assertTrue(report.isFinishing());
		assertTrue("the redeemed deal's screen closes after a report", redeem.isFinishing());
	}

	@Test
	public void ratingADealThatWorkedSendsTheStarsAndSharingCarriesTheText() {
		Activity redeem = getDeal(AppHost.DEFAULT_LAT, AppHost.DEFAULT_LNG, 1019, null);
		// The tick moves on to the interaction screen and finishes the redemption screen.
		host.click(redeem.findViewById(id(redeem, "btn_redeem_tick")));
		Activity interaction = host.top();
		assertTrue(AppHost.describe(interaction), interaction instanceof DealInteractionActivity);
		assertTrue(redeem.isFinishing());

		// The Facebook icon opens a share screen whose description must contain the app's default
		// share text, looked up by resource name; Back then returns to the interaction screen.
		host.click(interaction.findViewById(id(interaction, "icon_facebook")));
		String message = interaction.getString(interaction.getResources()
				.getIdentifier("share_message_default_text", "string", AppHost.PACKAGE));
		assertTrue(AppHost.describe(host.top()), AppHost.describe(host.top()).contains(message));
		host.back();

		((RatingBar) interaction.findViewById(id(interaction, "ratingbar"))).setRating(4);
		// With 4 stars set, Yes sends two requests: the rating to coupon/redeemresult as value
		// "4", and a coupon/interaction record.
		host.click(interaction.findViewById(id(interaction, "btn_yes")));
		Map<String, String> result = last("coupon/redeemresult");
		assertEquals("1019", result.get("couponId"));
		assertEquals("5020", result.get("locationId"));
		assertEquals("4", result.get("value"));
		Map<String, String> worked = last("coupon/interaction");
		assertEquals("0", worked.get("type"));
		assertEquals("1", worked.get("value"));
		assertTrue(interaction.isFinishing());
	}

	@Test
	public void theServersMessageIsShownAndClosingItClosesTheScreen() {
		// No getDeal here: the app is launched first, then the redemption screen is started
		// directly for deal 1099, which the server answers as not found.
		host = new AppHost();
		host.launch();
		Intent intent = new Intent().setClassName(AppHost.PACKAGE, CouponRedemptionActivity.class.getName());
		intent.putExtra("coupon", coupon(1099, "5004", 2, "4", "5", "6"));
		// couponObjPos joins the deal id and the location id with a hyphen.
		intent.putExtra("couponObjPos", "1099-5004");
		Activity redeem = host.start(intent, -1);
		host.settle();

		// This is the newest dialog shown anywhere; its views are found through redeem's resources
		// because id() takes an Activity.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Deal not found", ((TextView) dialog.findViewById(id(redeem, "dialog_title"))).getText().toString());
		assertEquals("This deal is no longer available.",
				((TextView) dialog.findViewById(id(redeem, "dialog_message"))).getText().toString());
		host.click(dialog.findViewById(id(redeem, "btn_close")));
		// Closing the message also finishes the screen behind it.
		assertTrue(redeem.isFinishing());
	}

	@Test
	public void anOnlineDealShowsItsCodeToCopyOrThatNoCodeIsNeeded() {
		// Deal 1031 is looked for in the list seen from this position rather than from the default
		// one.
		Activity web = getDeal(52.1907, 0.1366, 1031, "btn_online");
		assertTrue(AppHost.describe(web), web instanceof WebViewActivity);
		// The web view has loaded the deal's URL.
		assertEquals("http://fitlifegyms.example/join",
				shadowOf((WebView) web.findViewById(id(web, "web_view"))).getLastLoadedUrl());
		String code = text(web, "txt_code");
		assertTrue(code, code.matches("FG-\\d+"));
		host.click(web.findViewById(id(web, "btn_copy")));
		ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the exact code text on the system clipboard.
		assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// The server's deal 1015 carries an empty promotion code.
		Coupon noCode = coupon(1015, "5015", 7, "1", "5", "6");
		// The URL is set on the coupon and is also passed as the Url extra.
		noCode.setUrl("http://graftonthreads.example/shop");
		Intent intent = new Intent().setClassName(AppHost.PACKAGE, WebViewActivity.class.getName());
		intent.putExtra("coupon", noCode);
		intent.putExtra("Url", noCode.getUrl());
		// The screen is started directly rather than through getDeal, then settled before its code
		// label is read.
		web = host.start(intent, -1);
		host.settle();
		assertEquals("No code needed", text(web, "txt_code"));
		// With no code there is nothing to copy, so the copy button is disabled.
		assertFalse(web.findViewById(id(web, "btn_copy")).isEnabled());
	}

	/**
	 * As a user standing here: the launcher, Skip, the local list, the deal, Get deal, and the
	 * channel's button when the deal offers a choice. Returns the screen that opens.
	 */
	private Activity getDeal(double lat, double lng, int couponId, String channelButton) {
		// A new AppHost per call, placed at lat/lng, so each test starts from a fresh launch.
		host = new AppHost(lat, lng);
		Activity signIn = host.launch();
		host.click(signIn.findViewById(id(signIn, "btn_skip")));
		LocalDealsListActivity list = host.until(LocalDealsListActivity.class);
		ListView rows = list.getListView();
		// The adapter may still be missing or short when the list opens, so this waits for it.
		// Rows need not all be Coupons, and the loop below skips the others.
		host.until("the deals list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItemAtPosition(i);
			// If no row has couponId, nothing is clicked and the detail screen never opens.
			if (row instanceof Coupon && ((Coupon) row).getId() == couponId) {
				// No row view is passed; the position and the row id are both i.
				rows.performItemClick(null, i, i);
				break;
			}
		}
		CouponDetailActivity detail = host.until(CouponDetailActivity.class);
		// Settling first lets the detail screen's own requests arrive before the record is
		// cleared, so they never show up in last().
		host.settle();
		DealsServer.clearRecorded();
		host.click(detail.findViewById(id(detail, "get_deal")));
		if (channelButton != null) {
			// The channel buttons are in the latest dialog, but their ids come from the app
			// package through detail.
			host.click(ShadowDialog.getLatestDialog().findViewById(id(detail, channelButton)));
		}
		// Whatever is on top: the screen Get deal opened, or still the detail screen if it opened
		// nothing.
		return host.top();
	}

	/** A deal as the detail screen hands it on, with the channels it does NOT offer. */
	private static Coupon coupon(int id, String locationId, int type, String... notOffered) {
		Coupon coupon = new Coupon();
		coupon.setId(id);
		coupon.setLocationId(locationId);
		coupon.setType(type);
		// The channel list receives the ways the deal does not offer. It is copied into an
		// ArrayList because Arrays.asList has a fixed size.
		coupon.setChannel(new ArrayList<String>(Arrays.asList(notOffered)));
		return coupon;
	}

	private static Map<String, String> last(String method) {
		List<Map<String, String>> recorded = DealsServer.recorded(method);
		// Fails naming the method when nothing was recorded; otherwise the newest request is
		// returned.
		assertFalse("nothing arrived at " + method, recorded.isEmpty());
		return recorded.get(recorded.size() - 1);
	}

	private static int id(Activity activity, String name) {
		// getIdentifier gives 0 for a name the package does not define.
		return activity.getResources().getIdentifier(name, "id", AppHost.PACKAGE);
	}

	private static String text(Activity activity, String name) {
		return ((TextView) activity.findViewById(id(activity, name))).getText().toString();
	}

	/** A deal that offers none of the ways to redeem: Get deal opens nothing, and the deal stays. */
	@Test
	public void getDealOnADealOfferingNoWayToRedeemOpensNothing() {
		host = new AppHost();
		Activity signIn = host.launch();
		host.click(signIn.findViewById(id(signIn, "btn_skip")));
		ListView rows = host.until(LocalDealsListActivity.class).getListView();
		// More than two rows are awaited, so both index 0 and index 1 exist for the pick below.
		host.until("the deals list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
		// Row 0 is used if it is a Coupon, else row 1; the clone keeps the channel change below
		// off the list's own coupon.
		Coupon none = ((Coupon) rows.getItemAtPosition(rows.getItemAtPosition(0) instanceof Coupon ? 0 : 1)).clone();
		// Every one of these channels is marked not offered, so the deal offers no way to redeem.
		none.setChannel(new ArrayList<String>(Arrays.asList("1", "4", "5", "6")));
		// The detail screen is started by class name with a list view type, skipping the list
		// click.
		Activity detail = host.start(new Intent().setClassName(AppHost.PACKAGE, AppHost.PACKAGE + ".ui.activity.CouponDetailActivity")
				.putExtra("coupon", none).putExtra("viewType", "viewTypeList"), -1);
		host.settle();
		host.click(detail.findViewById(id(detail, "get_deal")));
		assertTrue(detail == host.top() && !detail.isFinishing());
	}

	@Test
	public void theInstructionsButtonWorksAgainAfterBackClosesTheirDialog() {
		Activity redeem = getDeal(AppHost.DEFAULT_LAT, AppHost.DEFAULT_LNG, 1004, "btn_instore");
		View instructions = redeem.findViewById(id(redeem, "btn_redeem_instructions"));
		host.click(instructions);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Back goes to the dialog itself, and settling lets the screen react before the checks.
		dialog.onBackPressed();
		host.settle();
		assertFalse(dialog.isShowing());
		assertTrue("the instructions button is enabled again", instructions.isEnabled());
	}
}
