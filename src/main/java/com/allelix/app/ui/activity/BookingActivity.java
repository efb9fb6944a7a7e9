/*
 * Lets the user pick a date and a party size on wheel widgets for the coupon passed in the intent,
 * asks the broker whether that booking is available, and shows the returned slots in a
 * BookingAvailabilityDialogActivity. onStartActivity builds the month, year, day and people
 * wheels, and one change listener on month and year rebuilds the day range. The button runs
 * checkBookingAvailability, which rejects past dates and calls makeBookingFetchRequest. That
 * stores the loading dialog and result set in fields, which didComplete or didFail later read on
 * the UI thread. When a later screen returns RESULT_OK, this activity finishes.
 */
package com.allelix.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.LoadingDialog;
import com.allelix.core.ParcelHelper;
import com.allelix.core.imageloader.bitmap.AsyncImageLoader;
import com.allelix.core.model.Coupon;
import com.allelix.core.resultset.BookingResultSet;
import com.allelix.core.resultset.ResultSet;
import com.allelix.core.resultset.ResultSetDelegate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.joda.time.DateTime;

public class BookingActivity extends Activity implements ResultSetDelegate{
	private WheelView month, day, year, noOfPeople;
	private String[] strMonths;
	private Coupon coupon;
	private ParcelHelper parcelHelper;
	/**
	 * Range of the people wheel: index i shows the value minPeople + i, and
	 * checkBookingAvailability sends index + 1, which matches only while minPeople is 1.
	 */
	private int minPeople = 1;
	private int maxPeople = 20;
	private Functions functions;
	private LoadingDialog loadingDialog;
	/**
	 * Replaced by each request; the callbacks read this field rather than their resultSet
	 * argument, so they always see the most recent request.
	 */
	private BookingResultSet bookingResultSet;
	private BookingAvailabilityDialogActivity availabilityDialog;
	private Button btnBookingAvailability;

	@Override
	public void onStartActivity() {
		// Load references
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		functions = new Functions();
		strMonths = getResources().getStringArray(
				parcelHelper.getIdentifier("booking_months", "array"));

		setContentView(parcelHelper.getLayoutId("booking"));
		Calendar calendar = Calendar.getInstance();
		// WheelWidget for months
		month = (WheelView) findViewById(parcelHelper.getItemId("month"));

		// WheelWidget for years
		year = (WheelView) findViewById(parcelHelper.getItemId("year"));

		// WheelWidget for days
		day = (WheelView) findViewById(parcelHelper.getItemId("day"));

		// WheelWidget for Number of people
		noOfPeople = (WheelView) findViewById(parcelHelper.getItemId("nop"));

		// Listener for date changes
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Attached to the month and year wheels only, so the day range follows the
				// selected month and year; the people adapter is rebuilt too, keeping its current
				// index highlighted.
				updateDays(year, month, day, noOfPeople);
			}
		};

		// Month Module
		// Set Current Month
		int curMonth = calendar.get(Calendar.MONTH);
		// The third argument is the index to highlight, here the current month, which is 0-based
		// in Calendar and in strMonths alike.
		month.setViewAdapter(new DateArrayAdapter(this, strMonths, curMonth));
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);

		// Year Module
		// Set Current Year
		int curYear = calendar.get(Calendar.YEAR);
		// Eleven entries from the current year to ten years ahead; the selected index is an offset
		// that updateDays and checkBookingAvailability add to the current year.
		year.setViewAdapter(new DateNumericAdapter(this, curYear, curYear + 10,
				0));
		year.setCurrentItem(curYear);
		year.addChangingListener(listener);

		// Day Module
		// Set Current Day
		updateDays(year, month, day, noOfPeople);
		// DAY_OF_MONTH is 1-based while wheel indexes are 0-based, so the 15th becomes index 14.
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		// Number of people Module
		noOfPeople.setCurrentItem(1);
		// Reads the coupon from the intent; checkBookingAvailability and the result dialog both
		// need it, so this runs before the button is wired.
		setPreLoadData();
		
		// OnClick Listener for a button
		btnBookingAvailability = (Button) findViewById(parcelHelper.getItemId("btn_checkavailability"));
		btnBookingAvailability.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				checkBookingAvailability();
			}
		});
	}

	private void checkBookingAvailability() {
		HashMap<String, String> params = new HashMap<String, String>();
		DateTime dt = new DateTime();
		// The month index gets 1 added because Joda months are 1-based, and so does the day index;
		// with year index 2, month index 0 and day index 4 the date is the 5th of the first month
		// two years ahead. The time of 23:59:59 lets today's date still count as after now.
		DateTime selectedDateTime = dt.withDate(dt.getYear() + year.getCurrentItem(), Math.abs(month.getCurrentItem()+1), Math.abs(day.getCurrentItem()+1)).withTime(23, 59, 59, 0);
	
		
		if(selectedDateTime.isAfterNow())
		{
			// The server receives only the date, as in 2 digits of month and day padded, for
			// example year-01-05.
			String date = selectedDateTime.toString("yyyy-MM-dd");
			// Fill param with post data
			params.put(AppVariables.COUPON_ID, coupon.getId() + "");
			params.put(AppVariables.LOCATION_ID, coupon.getLocationId()
					+ "");
			// Index 1 is sent as 2 people.
			params.put(AppVariables.NOP, Math.abs(noOfPeople.getCurrentItem()+1)
					+ "");
			params.put(AppVariables.DATE, date);
			makeBookingFetchRequest(params);
		}else{
			Toast toast = Toast.makeText(getApplicationContext(),
					getResources().getString(parcelHelper.getStringId("error_dialog_invaliddate")), Toast.LENGTH_LONG);
			toast.show();
		}
		
	}

	// Method that calls bookingcouponavailability
	public void makeBookingFetchRequest(HashMap<String, String> params) {
		// The loading dialog is kept in a field so that whichever callback arrives can dismiss it.
		loadingDialog = functions.setDefaultLoadingDialog(
				getResources().getString(
						parcelHelper
								.getStringId("booking.dialog.availabilitycheck.text")),
				this);
		loadingDialog.show();
		// Fetch booking availability
		bookingResultSet = Broker.getDefaultBroker()
				.fetchBookingCouponAvailability(params);
		// The delegate is added after the fetch call returns; didComplete or didFail then handles
		// the outcome.
		bookingResultSet.addDelegate(this);
	}

	@Override
	public void onActivityPause() {

	}

	@Override
	public void onActivityResume() {
		// Functions may be null if resume runs before onStartActivity has created it.
		if (functions == null) {
			functions = new Functions();
		}
		functions.onAppResumed(this);
	}

	@Override
	public void onActivityResult(Intent intent, int requestCode, int resultCode) {
		// The confirmation screen made the booking: back to the deal below.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onActivityCallBack(Intent intent) {

	}

	/**
	 * Adapter for numeric wheels. Highlights the current value.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			// current is an item index, not a value; the year wheel passes 0 so its first entry,
			// the current year, is highlighted.
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// currentItem was set by getItem just before the base class configures the view for
			// that index, so only the matching item gets the highlight colour.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index being built so configureTextView, called from inside
			// super.getItem, can compare it with the highlighted index.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	private void setPreLoadData() {
		// If the intent carries no coupon, the name lookups below throw and the screen cannot
		// start.
		coupon = getIntent().getParcelableExtra(AppVariables.COUPON);
		ImageView imgMerchantLogo = (ImageView) findViewById(parcelHelper
				.getItemId("img_merchantLogo"));
		View merchantName = findViewById(parcelHelper
				.getItemId("txt_merchant_name"));
		View offerTitle = findViewById(parcelHelper
				.getItemId("txt_offer_title"));
		View tvOfferDetails = findViewById(parcelHelper
				.getItemId("txt_offer_details"));

		((TextView) merchantName).setText(Html.fromHtml(coupon.getMerchant()
				.getName()));
		((TextView) offerTitle).setText(Html.fromHtml(coupon.getName()));
		((TextView) tvOfferDetails).setText(Html.fromHtml(coupon.getAddress1()));
		// Populate the logo
		try {
			// The tag is set to the same key passed to requestBitmapImage. Any exception from the
			// loader is swallowed, leaving the logo as laid out.
			imgMerchantLogo.setTag(coupon.getMerchantId() + "");
			// Fetch image data
			AsyncImageLoader imageLoader;
			imageLoader = Broker.getDefaultBroker().getDefaultImageLoader(this);

			imageLoader.setDefaultImageParams();
			imageLoader.requestBitmapImage(coupon.getMerchantId() + "",
					imgMerchantLogo);

		} catch (Exception e) {

		}
	}

	/**
	 * Adapter for string based wheel. Highlights the current value.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Same pattern as DateNumericAdapter: the index is stored before the base class
			// configures the text view.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day,
			WheelView noOfPeople) {
		// Rebuilds the day adapter from the selected year offset and month, highlighting today's
		// day index whatever month is shown, then clamps the selected day; it also rebuilds the
		// people adapter.
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// From the 1st, so that on the 29th to 31st a shorter month is not rolled into the next.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
				+ year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// today - 1 is an index, so the highlighted day keeps the same number in every month.
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today - 1));
		// Keeps the selection inside a shorter month: with the 31st selected (index 30) and a
		// 30-day month chosen, min(30, 31) gives 30, so index 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		// Number of People
		noOfPeople.setViewAdapter(new DateNumericAdapter(this, minPeople,
				maxPeople, noOfPeople.getCurrentItem()));

	}

	// Booking Time slot is available or not
	@Override
	public void didComplete(ResultSet resultSet) {
		// UI work is posted with runOnUiThread, so the dialogs and toasts run on the main thread
		// whichever thread calls the delegate.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					functions.dismissLoadingDialog(loadingDialog);
					// Below values are used for getting the error message

					ArrayList<com.allelix.core.model.Error> errorMessages;

					errorMessages = bookingResultSet.getErrorMessages();
					// Each error produces its own toast, using the server message or the generic
					// not-available text when the message is null.
					if (errorMessages.size() > 0) {
						for (com.allelix.core.model.Error error : errorMessages) {
							if (error.getMessage() != null) {
								Toast toast = Toast.makeText(
										getApplicationContext(),
										error.getMessage(), Toast.LENGTH_LONG);
								toast.show();
							} else {
								Toast toast = Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												parcelHelper
														.getStringId("booking_dialog_notavailable_text")),
										Toast.LENGTH_LONG);
								toast.show();
							}
						}

					}
					// Show the available slots
					if (bookingResultSet.getBookingArrayList() != null) {
						// Shown whenever a booking list exists, even after error toasts. The dialog is kept
						// for getDialogActivityContext and stays null until a list arrives.
						availabilityDialog = new BookingAvailabilityDialogActivity(
								BookingActivity.this, bookingResultSet,
								coupon);
						availabilityDialog.show();
					}
				} catch (Exception e) {
					// Any failure while showing the results is only logged, after the loading
					// dialog has been dismissed.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void didFail(ResultSet resultSet) {
		// Dismisses the loading dialog and shows the generic not-available toast; exceptions here
		// are ignored.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					functions.dismissLoadingDialog(loadingDialog);
					Toast toast = Toast.makeText(
							getApplicationContext(),
							getResources()
									.getString(
											parcelHelper
													.getStringId("booking_dialog_notavailable_text")),
							Toast.LENGTH_LONG);
					toast.show();
				} catch (Exception e) {
					// Do nothing
				}
			}
		});

	}

	private String getStringMonth(int mon) {
		// Takes a 0-based month index, as Calendar.MONTH gives; values outside the array's range
		// throw.
		return strMonths[mon];
	}

	public BookingAvailabilityDialogActivity getDialogActivityContext() {
		return availabilityDialog;
	}
}
