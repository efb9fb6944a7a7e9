/*
 * Shows bookable time slots as grid buttons, one per Booking, and opens the booking confirmation
 * screen when a button is tapped. The bookings come from a list or a result set, optionally with a
 * coupon that is sent along with the chosen booking. getView reuses cells through a ViewHolder and
 * sets each button's label, background and click listener. When a result set was given, it also
 * copies the result set's NOP parameter into the booking's number of people as the cell is bound.
 * The click handler casts the context to BookingActivity, so the adapter needs that activity.
 */
package com.allelix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.allelix.app.ui.activity.Activity;
import com.allelix.app.ui.activity.BookingActivity;
import com.allelix.app.ui.activity.BookingConfirmationActivity;
import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;
import com.allelix.core.model.Booking;
import com.allelix.core.model.Coupon;
import com.allelix.core.resultset.BookingResultSet;

import java.util.ArrayList;

public class CustomGridViewAdapter extends BaseAdapter {
	private ArrayList<Booking> bookings;
	private Activity context;
    /**
     * Holds the holder of the cell bound most recently; getView replaces it on every call.
     */
    private ViewHolder holder;
    private LayoutInflater inflater;
    private Coupon coupon;
    private ParcelHelper parcelHelper;
	/**
	 * This is set only by the third constructor; getView reads the people count from its params.
	 */
	private BookingResultSet bookingResultSet;
	
	public CustomGridViewAdapter(Activity context,ArrayList<Booking> bookings) {
		this.bookings = bookings;
        parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	public CustomGridViewAdapter(Activity context,ArrayList<Booking> bookings,Coupon coupon) {
		this.bookings = bookings;
		this.context = context;
		this.coupon = coupon;
        parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(context);
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * The list is taken from the result set, and the result set is kept for its params.
	 */
	public CustomGridViewAdapter(Activity context,BookingResultSet bookingResultSet,Coupon coupon) {
		this.bookings = bookingResultSet.getBookingArrayList();
		this.context = context;
		this.coupon = coupon;
		this.bookingResultSet = bookingResultSet;
        parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(context);
		this.inflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return bookings.size();
	}

	public Booking getItem(int position) {
		return bookings.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "NewApi", "NewApi" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new cell inflates gridlayoutbuttons and caches its button in the tag; a recycled cell
		// gets its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
	        convertView = inflater.inflate(parcelHelper.getLayoutId("gridlayoutbuttons"), null);
	        holder.btnBooking = (Button) convertView.findViewById(parcelHelper.getItemId("btn_booking_time"));
	        holder.btnBooking.setPadding(5, 5, 5, 5);
	        convertView.setTag(holder);    
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// With no result set, or with a missing or non-numeric NOP value, the lookup or parse
		// throws and the booking's people count is left as it was.
		try{
			bookings.get(position).setNumberOfPeople(Integer.parseInt(bookingResultSet.getParams().get(AppVariables.NOP)));
		}catch(Exception e){
			
		}
		
        holder.btnBooking.setText(bookings.get(position).getStrTime());
        holder.btnBooking.setTag(position);
        // The listener captures position, so a tap sends the booking for the row this button was
        // last bound to; rebinding a recycled button replaces the listener.
        holder.btnBooking.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = getBookingConfirmationActivity();
				intent.putExtra("booking", bookings.get(position));
				intent.putExtra(AppVariables.COUPON, coupon);
				// For a result, so a booking made there closes the booking screen too.
				context.startActivityForResult(intent, 0);
				// The dialog is dismissed after the confirmation screen is started; the cast
				// throws ClassCastException for any other activity.
				BookingActivity ba = (BookingActivity) context;
				ba.getDialogActivityContext().dismiss();
			}
		});
        
        // Slots with an availability above zero get the cornered green background, and all others
        // get the plain one.
        if(bookings.get(position).getIsAvailable() >0){
        	holder.btnBooking.setBackgroundDrawable(context.getResources().getDrawable(parcelHelper.getDrawableId("btn_smallgreen_2x_wcorner")));
        }else{
            holder.btnBooking.setBackgroundDrawable(context.getResources().getDrawable(parcelHelper.getDrawableId("btn_smallgreen_2x")));

        }
		
        return convertView;
    }
    static class ViewHolder {
    	Context context;
        Button btnBooking;
        Button getButton() {
            return btnBooking;
        }
    }
	/**
	 * Builds the explicit intent; the click handler adds the booking and coupon extras.
	 */
	public Intent getBookingConfirmationActivity() {
		return new Intent(context,BookingConfirmationActivity.class);
	}

}
