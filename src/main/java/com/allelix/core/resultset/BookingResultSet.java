/*
 * Stores the parsed bookings and the error list, and builds an index from each booking's date
 * string to the booking, so getBookingByDate can find one without scanning the list.
 */
package com.allelix.core.resultset;

import com.allelix.core.AppVariables;
import com.allelix.core.model.Booking;
import com.allelix.core.model.Error;

import java.util.ArrayList;
import java.util.HashMap;

public class BookingResultSet extends ResultSet<ArrayList<Booking>> {

	private ArrayList<Error> error;
	ArrayList<Booking> bookings = new ArrayList<Booking>();

	/**
	 * Never cleared, so entries from earlier calls remain. Two bookings with the same getStrDate
	 * keep only the later one.
	 */
	HashMap<String, Booking> hashMapBookings = new HashMap<String, Booking>();

	@Override
	protected void storeParsedData(ArrayList<Booking> parsedData, ArrayList<Error> error) {
		bookings = parsedData;
		this.error = error;

		// drop the last error when there are several
		if (this.error.size() > 1) {
			this.error.remove(this.error.size() - 1);
		}

		// A null list appends an ERROR_BOOKING error and leaves the date index unchanged.
		if (bookings == null) {
			this.error.add(new Error(AppVariables.ERROR_BOOKING,
					AppVariables.ERROR_CUSTOM_LEVEL, null, null));
		} else if (bookings != null) {
			for (int i = 0; i < bookings.size(); i++) {
				hashMapBookings.put(bookings.get(i).getStrDate(), bookings.get(i));
			}

		}
	}
	

	public HashMap<String, Booking> getBookingHashMap() {
		return hashMapBookings;
	}

	public ArrayList<Booking> getBookingArrayList() {
		return bookings;
	}

	/**
	 * Returns null when no booking has that exact date string.
	 */
	public Booking getBookingByDate(String key) {
		return hashMapBookings.get(key);
	}

	public ArrayList<Error> getErrorMessages() {
		return error;
	}

}
