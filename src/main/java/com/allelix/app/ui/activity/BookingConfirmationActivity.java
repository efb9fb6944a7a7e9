/*
 * Collects contact details for a booking and sends the redemption request through the broker. The
 * booking and coupon come from the intent extras. The confirm button runs getDataFromEditBoxes,
 * which validates the four fields, copies them into the fields and the booking, and opens a
 * confirmation dialog whose accept button calls makeBooking. makeBooking reads strEmail and
 * strPhone, so it depends on that validation having run first. On success didComplete opens the
 * BookingReceipt screen, sets RESULT_OK and finishes; server errors show dialogs instead and a
 * failed request shows a toast.
 */
package com.allelix.app.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.Dialog;
import com.allelix.core.Functions;
import com.allelix.core.LoadingDialog;
import com.allelix.core.ParcelHelper;
import com.allelix.core.model.Booking;
import com.allelix.core.model.Coupon;
import com.allelix.core.resultset.BookingRedemptionResultSet;
import com.allelix.core.resultset.ResultSet;
import com.allelix.core.resultset.ResultSetDelegate;

import java.net.URLEncoder;
import java.util.HashMap;

/*
 * Activity that collects the user's contact details to complete the process of booking.
 */
public class BookingConfirmationActivity extends Activity implements
		ResultSetDelegate {
	private Button btnConfirm;
	private Coupon coupon;
	private Booking booking;
	/**
	 * Set only after validation passes; makeBooking reads strEmail and strPhone from here.
	 */
	private String strFName, strLName, strEmail, strPhone;

	private EditText fName, lName, email, phone;
	private BookingRedemptionResultSet bookingRedemptionResultSet;
	private Functions functions;
	private TextView validationErrorMessage;
	private ParcelHelper parcelHelper;
	private LoadingDialog loadingDialog;

	@Override
	public void onStartActivity() {
		functions = new Functions(this);
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		setContentView(parcelHelper.getLayoutId("booking_confirmation"));
		Bundle bundle = getIntent().getExtras();
		// Read under the literal key "booking", the same key getBookingReceipt uses to pass it on.
		booking = bundle.getParcelable("booking");
		coupon = bundle.getParcelable(AppVariables.COUPON);

		// Widgets
		validationErrorMessage = (TextView) findViewById(parcelHelper
				.getItemId("validate_message"));
		fName = (EditText) findViewById(parcelHelper.getItemId("edit_fname"));
		lName = (EditText) findViewById(parcelHelper.getItemId("edit_lname"));
		email = (EditText) findViewById(parcelHelper.getItemId("edit_email"));
		phone = (EditText) findViewById(parcelHelper.getItemId("edit_phone"));
		btnConfirm = (Button) findViewById(parcelHelper
				.getItemId("btn_confirm"));

		// Listener for button
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getDataFromEditBoxes();

			}
		});
	}

	// Validate Edit text box data
	private void getDataFromEditBoxes() {
		// The checks stop at the first failure, in the order first name, last name, email, phone,
		// then email format. Only a bad email format adds an alert dialog to the message; for
		// example, an empty last name with a bad email shows just the message.
		Boolean error = false;
		// Hidden first so that an earlier failure's message disappears once the input passes.
		validationErrorMessage.setVisibility(View.GONE);
		Editable strFName = fName.getText();

		Editable strLName = lName.getText();

		Editable strEmail = email.getText();

		Editable strPhone = phone.getText();
		if (!validateField(strFName)) {
			error = true;
			// If error validate == false
		} else if (!validateField(strLName)) {
			error = true;
		} else if (!validateField(strEmail)) {
			error = true;
		} else if (!validateField(strPhone)) {
			error = true;

		} else if (!functions.isEmailValid(strEmail.toString())) {

			functions.showAlertDialog(
					this,
					"" + getResources().getText(parcelHelper.getStringId("reportdeal_validationdialog_invalidemail_text")),
					"" + getResources().getText(parcelHelper.getStringId("reportdeal_validationdialog_button_close_text")));
			error = true;
		}
		if (error) {
			// set error code
			validationErrorMessage.setVisibility(View.VISIBLE);
		} else {
			// The local Editables shadow the String fields of the same names, so this. is needed
			// to store into the fields.
			this.strFName = strFName.toString();
			this.strLName = strLName.toString();
			this.strEmail = strEmail.toString();
			this.strPhone = strPhone.toString();
			booking.setEmail(this.strEmail);
			booking.setPhone(this.strPhone);
			// First and last name are joined with a single space.
			booking.setNameOfBooking(this.strFName + " " + this.strLName);
			// Show the confirmation dialog box
			showConfirmationDialog();
		}
	}

	// Method that will show confirmation pop-up dialog box
	public void showConfirmationDialog() {
		AlertDialog alertConfirmDialog = new AlertDialog.Builder(this).create();
		alertConfirmDialog.setTitle(getResources().getString(
				parcelHelper
						.getStringId("booking.confirmation.dialog.title.text")));
		alertConfirmDialog
				.setMessage(getResources().getString(
						parcelHelper
								.getStringId("booking.confirmation.dialog.message.text")));
		// Not cancelable, so only the accept or reject button closes it.
		alertConfirmDialog.setCancelable(false);
		alertConfirmDialog.setButton(
				DialogInterface.BUTTON_POSITIVE,
				getResources().getString(
						parcelHelper
								.getStringId("deal_phone_dialog_button_accept_text")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int buttonId) {
						makeBooking();

					}
				});
		alertConfirmDialog.setButton(
				DialogInterface.BUTTON_NEGATIVE,
				getResources().getString(
						parcelHelper
								.getStringId("deal_phone_dialog_button_reject_text")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int buttonId) {
						dialog.dismiss();
					}
				});

		alertConfirmDialog.show();
	}

	// Method that calls the BookingRedemption request
	public void makeBooking() {
		loadingDialog = functions.setDefaultLoadingDialog(null, this);
		loadingDialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		// Fill param with post data
		params.put(AppVariables.COUPON_ID, coupon.getId() + "");
		params.put(AppVariables.LOCATION_ID,coupon.getLocationId());
		params.put(AppVariables.DATE, booking.getStrDate()); 
		params.put(AppVariables.TIME, booking.getStrTime());
		params.put(AppVariables.NOP, booking.getNumberOfPeople() + "");
		// The one-argument URLEncoder.encode uses the platform default charset and turns spaces
		// into '+'. Only the name, email and phone are encoded; date, time and counts go as they
		// are.
		params.put(AppVariables.NAME_OF_BOOKING, URLEncoder.encode(booking.getNameOfBooking()));
		params.put(AppVariables.EMAIL_KEY, URLEncoder.encode(strEmail));
		params.put(AppVariables.PHONE_NUMBER, URLEncoder.encode(strPhone));

		bookingRedemptionResultSet = Broker.getDefaultBroker()
				.redeemBookingCoupon(params);
		// The delegate is registered after the request is created; the outcome arrives in
		// didComplete or didFail.
		bookingRedemptionResultSet.addDelegate(this);
	}

	// Ternary operator for validation
	private Boolean validateField(Editable field) {
		// Null or empty fails, but a field with only spaces passes.
		return (field != null) && (field.length() > 0) ? true : false;
	}

	@Override
	public void onActivityPause() {

	}

	@Override
	public void onActivityResume() {
		// Recreated with the no-argument constructor, unlike the Functions(this) built in
		// onStartActivity.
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

	@Override
	public void didComplete(ResultSet resultSet) {
		runOnUiThread(new Runnable() {
			public void run() {
				functions.dismissLoadingDialog(loadingDialog);
				// Checking errors are present
				Boolean flagError = false;
				// Any error at all blocks the receipt below, even if a redemption is present.
				if (bookingRedemptionResultSet.getErrorMessages().size() > 0) {
					flagError = true;
					for (com.allelix.core.model.Error error : bookingRedemptionResultSet
							.getErrorMessages()) {
						// An error with the ERROR_BOOKING id shows a local string whose resource
						// name is that same constant; the rest show the server's title and
						// message. Each error opens its own dialog.
						if (error.getId().equals(AppVariables.ERROR_BOOKING)) {
							new Dialog(functions.goUp(BookingConfirmationActivity.this), null, getResources().getString(parcelHelper.getStringId(AppVariables.ERROR_BOOKING)), true).show();
						} else {
							new Dialog(functions.goUp(BookingConfirmationActivity.this), error.getTitle(), error.getMessage(), true).show();

						}
					}

				}

				// No Errors are present just set the bookingId and launch the
				// activity
				if (!flagError) {
					// The server's booking id is copied onto the booking before it is put into the
					// receipt intent.
					booking.setBookingId(bookingRedemptionResultSet
							.getRedemption().getBookingId());
					Intent intent = getBookingReceipt();
					startActivity(intent);
					// Booked: this form and the booking screen below close, so the receipt's Close
					// returns to the deal.
					setResult(RESULT_OK);
					finish();
				}
			}

		});
	}

	/**
	 * Uses the same extra keys this activity reads, "booking" and AppVariables.COUPON, so the
	 * receipt can read them the same way.
	 */
	public Intent getBookingReceipt() {
		Intent intent = new Intent(this, BookingReceipt.class);
		intent.putExtra("booking", booking);
		intent.putExtra(AppVariables.COUPON, coupon);
		return intent;
	}

	@Override
	public void didFail(ResultSet resultSet) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The typed details stay in the fields, so the user can press confirm again to
				// retry.
				functions.dismissLoadingDialog(loadingDialog);
				Toast toast = Toast.makeText(
						getApplicationContext(),
						getResources()
								.getString(
										parcelHelper
												.getStringId("booking.confirmation.dialog.bookingerror.text")),
						Toast.LENGTH_LONG);
				toast.show();

			}
		});
	}
}
