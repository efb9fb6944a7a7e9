/*
 * Shows a read-only receipt for a Booking passed in the launching intent under the "booking"
 * extra. onStartActivity inflates the layout by name through the ParcelHelper, fills one text view
 * per booking field through validateField, and wires the close button to finish the screen. The
 * intent extras are kept in params so that getCouponDetailActivity can later copy the coupon extra
 * into a new coupon detail intent. onActivityResume creates a Functions helper on first use and
 * reuses it on later resumes.
 */
package com.allelix.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.ParcelHelper;
import com.allelix.core.model.Booking;

public class BookingReceipt extends Activity {

	private Bundle params;

	private Booking booking;

	private ParcelHelper parcelHelper;

	private Functions functions;



	@Override
	public void onStartActivity() {

		// The ParcelHelper must be set before anything else, since the layout and every view id
		// below are resolved from names through it.
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		setContentView(parcelHelper.getLayoutId("booking_receipt"));
		// Keeping the extras lets getCouponDetailActivity read the coupon later, after
		// onStartActivity has returned.
		params = getIntent().getExtras();
		try {

			booking = (Booking) getIntent().getExtras().get("booking");
		} catch (Exception e) {
		}

		TextView bookref = (TextView) findViewById(parcelHelper.getItemId("txt_bookingrefrence"));

		bookref.setText(validateField(booking.getBookingId()));

		((TextView) findViewById(parcelHelper.getItemId("txt_name"))).setText(validateField(booking
				.getNameOfBooking()));
		((TextView) findViewById(parcelHelper.getItemId("txt_email")))
				.setText(validateField(booking.getEmail()));
		((TextView) findViewById(parcelHelper.getItemId("txt_phone")))
				.setText(validateField(booking.getPhone()));
		((TextView) findViewById(parcelHelper.getItemId("txt_bookedfor")))
				.setText(validateField(String.valueOf(booking.getNumberOfPeople())));
		((TextView) findViewById(parcelHelper.getItemId("txt_on"))).setText(validateField(booking
				.getStrDate()));
		((TextView) findViewById(parcelHelper.getItemId("txt_at"))).setText(validateField(booking
				.getStrTime()));

		View btnClose = findViewById(parcelHelper.getItemId("btn_close"));
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The booking screens below have closed, so this returns to the deal's detail
				// screen the user came from.
				finishActivity();
			}
		});

	}

	/**
	 * Turns a null or empty string into ""; any other string is returned unchanged, so "ABC123"
	 * stays "ABC123".
	 */
	private CharSequence validateField(String name) {
		if ((name != null) && (name.length() > 0)) {
			return name;
		}
		return "";
	}

	@Override
	public void onActivityPause() {

	}

	@Override
	public void onActivityResume() {
		// The helper is created only on the first resume and reused after that.
		if (functions == null) {
			functions = new Functions();
		}
		functions.onAppResumed(this);

	}

	@Override
	public void onActivityResult(Intent intent, int requestCode, int resultCode) {

	}

	@Override
	public void onActivityCallBack(Intent intent) {

	}

	public Intent getCouponDetailActivity() {

		Intent intent = new Intent(this, CouponDetailActivity.class);
		// params holds the extras of the intent that started this screen; the coupon is copied
		// over under the same AppVariables.COUPON key.
		intent.putExtra(AppVariables.COUPON, (Parcelable) params.getParcelable(AppVariables.COUPON));
		// Bring an existing coupon detail screen to the front, closing the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public void finishActivity() {
		finish();
	}

}
