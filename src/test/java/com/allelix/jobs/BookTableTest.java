/*
 * Drives the table-booking flow end to end through AppHost against the stub DealsServer, which
 * records every request so tests can check what the app sent. Setup clears that record, then walks
 * from the launcher to deal 1001's booking screen; checkAvailability, slot and book then act on
 * the slot dialog and the confirmation form, in that order. Tests tell free slots from full ones
 * only by the drawable each slot button was built from, and read the receipt's fields by resource
 * id name.
 */
package com.allelix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allelix.app.ui.activity.BookingActivity;
import com.allelix.app.ui.activity.BookingConfirmationActivity;
import com.allelix.app.ui.activity.BookingReceipt;
import com.allelix.app.ui.activity.CouponDetailActivity;
import com.allelix.app.ui.listactivity.LocalDealsListActivity;
import com.allelix.core.model.Coupon;
import com.allelix.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import stubserver.DealsServer;

/** Book a table: the booking deal's date and party size, its free slots, the form, the receipt. */
@RunWith(RobolectricTestRunner.class)
public class BookTableTest {

	/**
	 * A new host per test; detail is kept so the first test can check that Close lands on that
	 * very instance.
	 */
	private AppHost host;
	private CouponDetailActivity detail;

	/**
	 * Looks an id up by name in the app's package; getIdentifier gives 0 for a name it does not
	 * know.
	 */
	private static int id(android.content.Context context, String name) {
		return context.getResources().getIdentifier(name, "id", AppHost.PACKAGE);
	}

	private static View view(Activity screen, String name) {
		return screen.findViewById(id(screen, name));
	}

	private static View view(Dialog screen, String name) {
		return screen.findViewById(id(screen.getContext(), name));
	}

	/**
	 * Used for rows that an adapter builds outside any screen, which carry their own context.
	 */
	private static View view(View row, String name) {
		return row.findViewById(id(row.getContext(), name));
	}

	private static String text(Activity screen, String name) {
		return ((TextView) view(screen, name)).getText().toString();
	}

	/** Launcher -> Skip -> the local list -> the booking deal -> Get deal. */
	@Before
	public void openBooking() {
		// Cleared first so that recorded(...).get(0) in a test is that test's first request of the
		// kind.
		DealsServer.clearRecorded();
		host = new AppHost();
		Activity signIn = host.launch();
		host.click(view(signIn, "btn_skip"));
		LocalDealsListActivity list = host.until(LocalDealsListActivity.class);
		ListView rows = list.getListView();
		host.until("the deals list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object row = rows.getAdapter().getItem(i);
			// Only Coupon items are candidates, and the id is compared as text, so this works
			// whatever number type getId returns.
			if (row instanceof Coupon && "1001".equals("" + ((Coupon) row).getId())) {
				rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, rows.getAdapter().getItemId(i));
			}
		}
		// Lets the click's activity start before waiting for it.
		host.settle();
		detail = host.until(CouponDetailActivity.class);
		host.click(view(detail, "get_deal"));
		host.until(BookingActivity.class);
	}

	/** Check availability; the dialog of slots, if one opened. */
	private Dialog checkAvailability() {
		Dialog before = ShadowDialog.getLatestDialog();
		host.click(view(host.top(), "btn_checkavailability"));
		Dialog slots = ShadowDialog.getLatestDialog();
		// The same latest dialog before and after means none opened, so null tells the caller that
		// availability was refused.
		return slots == before ? null : slots;
	}

	/** The slot button at that time in the grid. */
	private static View slot(Dialog slots, String time) {
		GridView grid = (GridView) view(slots, "grid_bookingtimes");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each row is built afresh with getView(i, null, grid), so the search does not depend
			// on the grid having laid out its children.
			View button = view(grid.getAdapter().getView(i, null, grid), "btn_booking_time");
			if (((TextView) button).getText().toString().equals(time)) {
				return button;
			}
		}
		throw new AssertionError("no slot at " + time);
	}

	/** Takes the slot, fills in the form and confirms it. */
	private void book(Dialog slots, String time) {
		host.click(slot(slots, time));
		Activity form = host.until(BookingConfirmationActivity.class);
		((EditText) view(form, "edit_fname")).setText("Ann");
		((EditText) view(form, "edit_lname")).setText("Lee");
		((EditText) view(form, "edit_email")).setText("ann@example.com");
		((EditText) view(form, "edit_phone")).setText("01632 960000");
		host.click(view(form, "btn_confirm"));
		// Confirm opens an alert, and its positive button must be pressed before either the
		// receipt or a refusal can appear.
		host.click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static int background(View button) {
		// The drawable resource a background was created from marks a slot's state, so two slots
		// in the same state return equal values.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void booksAFreeSlotAndCloseReturnsToTheDeal() {
		// The receipt is expected to show today's date in this yyyy-MM-dd pattern, as the date
		// wheels are left alone in this test.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Dialog slots = checkAvailability();
		// 12:00 has room, 13:00 is full: free slots are marked.
		assertNotEquals(background(slot(slots, "12:00")), background(slot(slots, "13:00")));
		assertEquals(background(slot(slots, "12:00")), background(slot(slots, "18:00")));
		book(slots, "18:00");

		BookingReceipt receipt = host.until(BookingReceipt.class);
		// get(0) is this test's only redeem request, because setup cleared the record.
		Map<String, String> sent = DealsServer.recorded("coupon/redeem").get(0);
		assertEquals("Ann Lee", sent.get("nameOfBooking"));
		assertEquals("01632 960000", sent.get("phoneNumber"));
		assertTrue(text(receipt, "txt_bookingrefrence").startsWith("B"));
		// The 2 is the party size, since the nop wheel is never moved in this test.
		assertEquals("Ann Lee|ann@example.com|01632 960000|2|" + today + "|18:00",
				String.join("|", text(receipt, "txt_name"), text(receipt, "txt_email"), text(receipt, "txt_phone"),
						text(receipt, "txt_bookedfor"), text(receipt, "txt_on"), text(receipt, "txt_at")));

		host.click(view(receipt, "btn_close"));
		assertSame(detail, host.top());
	}

	@Test
	public void aPastDateIsRefused() {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Skipped when yesterday falls in the previous year, as on the year's first day: the
		// wheels set only month and day, so the year's last day would be read in the current year,
		// which is not in the past.
		assumeTrue(yesterday.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR));
		// Calendar.MONTH counts from 0 and the day is lowered by one, so both wheels take
		// zero-based items; yesterday being the 4th of the third month gives items 2 and 3.
		BookingActivity booking = host.find(BookingActivity.class);
		((WheelView) view(booking, "month")).setCurrentItem(yesterday.get(Calendar.MONTH));
		((WheelView) view(booking, "day")).setCurrentItem(yesterday.get(Calendar.DAY_OF_MONTH) - 1);

		assertNull(checkAvailability());
		assertEquals(booking.getString(booking.getResources().getIdentifier("error_dialog_invaliddate", "string",
				AppHost.PACKAGE)), ShadowToast.getTextOfLatestToast());
		// No availability request went out, so the past date is refused before the server is
		// asked.
		assertTrue(DealsServer.recorded("coupon/availability").isEmpty());
	}

	@Test
	public void aSlotTakenForThePartyIsRefusedWithTheServersMessage() {
		// A party of five: 20:00 has two seats left.
		((WheelView) view(host.find(BookingActivity.class), "nop")).setCurrentItem(4);
		Dialog slots = checkAvailability();
		// Wheel item 4 goes out as five people, the item plus one.
		assertEquals("5", DealsServer.recorded("coupon/availability").get(0).get("numberOfPeople"));
		// 20:00 wears 13:00's background, the full one, since two seats left cannot take five.
		assertEquals(background(slot(slots, "13:00")), background(slot(slots, "20:00")));
		book(slots, "20:00");

		// The booking is still attempted, and the server's refusal follows.
		assertEquals("5", DealsServer.recorded("coupon/redeem").get(0).get("numberOfPeople"));
		Dialog refusal = ShadowDialog.getLatestDialog();
		assertTrue(refusal.isShowing());
		assertTrue(((TextView) view(refusal, "dialog_message")).getText().toString().startsWith("Sorry, there is no longer a table for 5 at 20:00"));
		// The refusal leaves the user on the form, and no receipt activity was started.
		assertSame(BookingConfirmationActivity.class, host.top().getClass());
		assertNull(host.find(BookingReceipt.class));
	}
}
