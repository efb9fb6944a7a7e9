/*
 * Robolectric tests of signing in with Facebook, of the registration form, and of sharing a deal
 * on Facebook and Twitter, each test on its own AppHost. What was shared is read from static
 * lists, Facebook.getPosts() and TwitterApp.getStatuses(), which keep growing across tests. So
 * each test notes a list's size before sending and then reads the entry at that index. The
 * registration test reads DealsServer's consumer/register record after clearing it, and the
 * expired-token test reaches private fields of the sign-in code through ReflectionHelpers. Helpers
 * find views by resource name in the app package.
 */
package com.allelix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.allelix.app.ui.activity.ConsumerInfoActivity;
import com.allelix.app.ui.activity.CouponDetailActivity;
import com.allelix.app.ui.activity.ShareViaSocial;
import com.allelix.app.ui.activity.SignInActivity;
import com.allelix.app.ui.listactivity.LocalDealsListActivity;
import com.allelix.core.model.Coupon;
import com.allelix.core.social.FacebookConnect;
import com.allelix.host.AppHost;
import com.facebook.android.Facebook;
import com.twitter.android.TwitterApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import stubserver.DealsServer;

/**
 * Signing in with Facebook and registering; sharing a deal on Facebook and Twitter.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInShareTest {

	@Test
	public void connectWithFacebookRegistersAndTheNextLaunchOpensTheDeals() {
		// Cleared so the register count below starts from zero.
		DealsServer.clearRecorded();
		AppHost host = new AppHost();
		Activity signIn = host.launch();
		host.click(view(signIn, "btn_fbconnect"));
		ConsumerInfoActivity form = host.until(ConsumerInfoActivity.class);
		// The form comes prefilled from the Facebook profile.
		assertEquals("Alex", text(form, "edit_fname"));
		assertEquals("alex.morgan@example.com", text(form, "edit_email"));
		host.click(view(form, "btn_signup"));
		host.until(LocalDealsListActivity.class);
		// The request may come after the list opens, so this waits for exactly one.
		host.until("the registration", () -> DealsServer.recorded("consumer/register").size() == 1);
		Map<String, String> sent = DealsServer.recorded("consumer/register").get(0);
		assertEquals("Morgan", sent.get("lastName"));
		assertEquals("100000482915377", sent.get("fbId"));

		// A second launch on a new AppHost opens the deals list, which shows the registration was
		// kept.
		AppHost next = new AppHost();
		next.launch();
		next.until(LocalDealsListActivity.class);
	}

	@Test
	public void theFormRefusesAnIncompleteFormAndAnInvalidEmail() {
		DealsServer.clearRecorded();
		AppHost host = new AppHost();
		Activity signIn = host.launch();
		host.click(view(signIn, "btn_donthavefb"));
		ConsumerInfoActivity form = host.until(ConsumerInfoActivity.class);
		// Without Facebook the form starts empty.
		assertEquals("", text(form, "edit_fname"));
		type(form, "edit_fname", "Sam");
		type(form, "edit_email", "sam@example.com");
		host.click(view(form, "btn_signup"));
		// The last name is still missing here, so the form answers with the incomplete dialog.
		// assertDialog dismisses it before the next step.
		assertDialog(form, "registration_dialog_incomplete_text");
		type(form, "edit_lname", "Reed");
		type(form, "edit_email", "sam@example");
		host.click(view(form, "btn_signup"));
		// All fields are now filled, so the only fault left is the email.
		assertDialog(form, "registration_dialog_invalidemail_text");
		assertTrue(host.top() == form);
		// Neither refusal left the form or sent a registration.
		assertEquals(0, DealsServer.recorded("consumer/register").size());
	}

	@Test
	public void anExpiredTokenSignsInAgain() throws Exception {
		AppHost host = new AppHost();
		SignInActivity signIn = (SignInActivity) host.launch();
		// connect is a private field of the sign-in screen, read by reflection.
		FacebookConnect connect = ReflectionHelpers.getField(signIn, "connect");
		connect.getFacebookObject().setAccessToken("expired");
		// What Facebook answers a request made with a token it no longer accepts.
		String answer = new Facebook("codepromotion-local").request("me", new Bundle());
		// The error text goes into the field that FacebookConsumerResponseRunnable reads, as if
		// the social network had just answered.
		ReflectionHelpers.setField(connect, "facebookResonse", answer);
		// Running the runnable on the UI thread handles the answer as the app would. The app then
		// signs in again and opens the form with the profile.
		signIn.runOnUiThread(ReflectionHelpers.<Runnable>getField(connect, "FacebookConsumerResponseRunnable"));
		ConsumerInfoActivity form = host.until(ConsumerInfoActivity.class);
		assertEquals("Morgan", text(form, "edit_lname"));
		String token = form.getSharedPreferences("mvcpreferences", Context.MODE_PRIVATE).getString("access_token", "");
		// A new, non-empty token replaced the expired one in mvcpreferences.
		assertNotEquals("expired", token);
		assertTrue(token.length() > 0);
	}

	@Test
	public void aDealIsSharedOnFacebookFromItsDetailScreen() {
		AppHost host = new AppHost();
		Activity signIn = host.launch();
		host.click(view(signIn, "btn_skip"));
		LocalDealsListActivity deals = host.until(LocalDealsListActivity.class);
		ListView list = deals.getListView();
		host.until("the deals", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		int row = 0;
		// Skips rows that are not Coupons to find the first deal.
		while (!(list.getItemAtPosition(row) instanceof Coupon)) {
			row++;
		}
		Coupon coupon = (Coupon) list.getItemAtPosition(row);
		list.performItemClick(list.getChildAt(row), row, row);
		host.settle();
		CouponDetailActivity detail = host.until(CouponDetailActivity.class);
		host.click(view(detail, "icon_facebook"));
		// Noted before sending, because the post list is shared by all tests.
		int posts = Facebook.getPosts().size();
		send(host, host.until(ShareViaSocial.class), "Half price fudge!");
		host.until("the post", () -> Facebook.getPosts().size() == posts + 1);
		Bundle post = Facebook.getPosts().get(posts);
		assertEquals("Half price fudge!", post.getString("message"));
		// The post's name joins the deal name and the merchant name with " at ".
		assertEquals(coupon.getName() + " at " + coupon.getMerchant().getName(), post.getString("name"));
		// Settling lets the toast be shown before it is read.
		host.settle();
		assertEquals("Posted to Facebook.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDealIsSharedOnTwitterAfterAuthorizing() {
		AppHost host = new AppHost();
		Activity signIn = host.launch();
		// The share screen is started directly with Twitter extras, without going through a deal
		// screen.
		Intent intent = new Intent(signIn, ShareViaSocial.class).putExtra("ServiceType", "twitter")
				.putExtra("message", "Fudge deal").putExtra("merchantId", 126).putExtra("appUrl", "http://links.example/")
				.putExtra("offerTitle", "Fudge").putExtra("merchantName", "King's Parade Fudge");
		ShareViaSocial share = (ShareViaSocial) host.start(intent, -1);
		// As with Facebook, the status count is noted before sending.
		int statuses = TwitterApp.getStatuses().size();
		send(host, share, "Three slabs of fudge for two");
		host.until("the status", () -> TwitterApp.getStatuses().size() == statuses + 1);
		assertEquals("Three slabs of fudge for two", TwitterApp.getStatuses().get(statuses));
		host.settle();
		assertEquals("Posted to Twitter.", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	/** Edits the share screen's message and taps Send. */
	private static void send(AppHost host, ShareViaSocial share, String message) {
		// The message field is the layout's second-to-last child and Send is the last, so this
		// depends on that child order.
		ViewGroup layout = (ViewGroup) share.findViewById(id(share, "layout_message"));
		((EditText) layout.getChildAt(layout.getChildCount() - 2)).setText(message);
		host.click((Button) layout.getChildAt(layout.getChildCount() - 1));
	}

	private static void assertDialog(Activity a, String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(a.getResources().getIdentifier(text, "string", AppHost.PACKAGE)),
				shadowOf(dialog).getMessage().toString());
		// Dismissed so the form can take the next input.
		dialog.dismiss();
	}

	private static void type(Activity a, String name, String text) {
		((EditText) view(a, name)).setText(text);
	}

	private static String text(Activity a, String name) {
		// Casts to EditText, so it only suits the form's edit fields.
		return ((EditText) view(a, name)).getText().toString();
	}

	private static View view(Activity a, String name) {
		return a.findViewById(id(a, name));
	}

	private static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", AppHost.PACKAGE);
	}
}
