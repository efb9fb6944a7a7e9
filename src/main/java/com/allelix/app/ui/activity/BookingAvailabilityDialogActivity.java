package com.allelix.app.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.GridView;

import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;
import com.allelix.core.model.Booking;
import com.allelix.core.model.Coupon;
import com.allelix.core.resultset.BookingResultSet;
import com.allelix.widget.CustomGridViewAdapter;

import java.util.ArrayList;

/**
 * Dialog that shows the time slots from a BookingResultSet, or a list of bookings, in a grid, built
 * in onCreate for the activity passed in.
 */
public class BookingAvailabilityDialogActivity extends Dialog { 
	private Coupon coupon;
	private Activity context;
	private GridView gridBookingTimes;
	private CustomGridViewAdapter gridViewDataAdapter;
	private BookingResultSet bookingResultSet;
	private ArrayList<Booking> bookingListResults;
	private ParcelHelper parcelHelper;
	public  BookingAvailabilityDialogActivity(Activity context, ArrayList<Booking> bookingListResults, Coupon coupon) {
		super(context);
		this.context = context;
		this.coupon = coupon;
		this.bookingListResults = bookingListResults;
	}
	public BookingAvailabilityDialogActivity(Activity context,
			BookingResultSet bookingResultSet, Coupon coupon) {
		super(context);
		this.context = context;
		this.coupon = coupon;
		this.bookingResultSet = bookingResultSet;
	}
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	   // This must come before setContentView in createGridTimesDialogActivity, since Android
	   // rejects window features once content is set.
	   requestWindowFeature(Window.FEATURE_NO_TITLE);	
	   // Resources are resolved against the owning activity, not the dialog.
	   parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(context);
	   createGridTimesDialogActivity();
	}
	/**
	 * Order matters: the layout is set before the grid is looked up, and the grid is found before
	 * setBookingTimesGrid attaches the adapter.
	 */
	public void createGridTimesDialogActivity()
	{
		
		setContentView(parcelHelper.getLayoutId("booking_availability_dialog"));
		// Get the adapter and assign the resource results, or the list of bookings given, to the adapter
		setGridViewDataAdapter (getBookingResults() != null ? new CustomGridViewAdapter(getContextActivity(), getBookingResults(), getCoupon())
				: new CustomGridViewAdapter(getContextActivity(), bookingListResults, getCoupon()));
		//get the Grid from the layout
		this.gridBookingTimes = (GridView) findViewById(parcelHelper.getItemId("grid_bookingtimes"));
		
		//set the GridAdapter to Grid for displaying GridItems
		setBookingTimesGrid(this.getGridViewDataAdapter());
	}
	
	public void setGridViewDataAdapter(CustomGridViewAdapter gridAdapter)
	{
		this.gridViewDataAdapter = gridAdapter;	
	}
	
	public CustomGridViewAdapter getGridViewDataAdapter()
	{
		return this.gridViewDataAdapter;	
	}
	
	public BookingResultSet getBookingResults()
	{
	  return bookingResultSet;	
	}
	
	public Coupon getCoupon()
	{
	  return coupon ;	
	}
	
	public Activity getContextActivity()
	{
		return this.context;
	}
	
	public GridView getBookingTimesGrid()
	{
		return gridBookingTimes;
	}
	public void setBookingTimesGrid(CustomGridViewAdapter gridViewDataAdapter)
	{
		// Needs gridBookingTimes, which is only found in createGridTimesDialogActivity.
		getBookingTimesGrid().setAdapter(gridViewDataAdapter);
	}

}
