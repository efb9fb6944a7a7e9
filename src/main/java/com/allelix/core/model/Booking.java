/*
 * A Parcelable holder. Its private constructor reads the fields in exactly the order writeToParcel
 * writes them, six strings then two ints, and CREATOR uses it to rebuild a Booking from a parcel.
 * The date and time have no plain setters; only setAutoFormatedDateTime fills them.
 */
package com.allelix.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One bookable time slot of a booking deal, and the booking made for it. It travels from the slot
 * grid to the confirmation and receipt screens as the "booking" extra.
 */
public class Booking implements Parcelable {
	/**
	 * strDate and strTime hold the formatted parts and stay null until setAutoFormatedDateTime
	 * succeeds.
	 */
	private String bookingId, strDate, strTime, nameOfBooking, email, phone;
	/**
	 * Both are 0 on a new Booking until set.
	 */
	private int isAvailable, numberOfPeople;

	public Booking() {
	}

	/**
	 * Must read in writeToParcel's order; adding a field means adding it at the same position in
	 * both methods.
	 */
	private Booking(Parcel in) {
		this.bookingId = in.readString();
		this.strDate = in.readString();
		this.strTime = in.readString();
		this.nameOfBooking = in.readString();
		this.email = in.readString();
		this.phone = in.readString();
		this.isAvailable = in.readInt();
		this.numberOfPeople = in.readInt();
	}

	/**
	 * Splits the server's "yyyy-MM-dd HH:mm[:ss]" slot into the date, "yyyy-MM-dd", sent back as
	 * the booking's date, and the time, "HH:mm", shown on the slot button and sent as its time.
	 * For example "2024-05-03 19:30:00" gives "2024-05-03" and "19:30". Text that does not start
	 * with that form throws ParseException and leaves both unchanged.
	 */
	public void setAutoFormatedDateTime(String dateTime) throws ParseException {
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);
		// One fixed zone for reading and writing, so no clock change can shift the slot.
		TimeZone utc = TimeZone.getTimeZone("UTC");
		in.setTimeZone(utc);
		date.setTimeZone(utc);
		time.setTimeZone(utc);
		// Non-lenient, so out-of-range fields are rejected: "2024-02-30 10:00" throws instead of
		// rolling over into March.
		in.setLenient(false);
		Date slot = in.parse(dateTime);
		// Formatting from the parsed Date, rather than cutting up the string, also pads single
		// digits: "2024-5-3 9:05" gives "2024-05-03" and "09:05".
		this.strDate = date.format(slot);
		this.strTime = time.format(slot);
	}

	public String getStrDate() {
		return strDate;
	}

	public String getStrTime() {
		return strTime;
	}

	public int getIsAvailable() {
		return isAvailable;
	}

	public void setIsAvailable(int isAvailable) {
		this.isAvailable = isAvailable;
	}

	public String getBookingId() {
		return bookingId;
	}

	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}

	public int getNumberOfPeople() {
		return numberOfPeople;
	}

	public void setNumberOfPeople(int numberOfPeople) {
		this.numberOfPeople = numberOfPeople;
	}

	public String getNameOfBooking() {
		return nameOfBooking;
	}

	public void setNameOfBooking(String nameOfBooking) {
		this.nameOfBooking = nameOfBooking;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so this returns 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings may be null; writeString and readString carry null through unchanged.
		dest.writeString(bookingId);
		dest.writeString(strDate);
		dest.writeString(strTime);
		dest.writeString(nameOfBooking);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeInt(isAvailable);
		dest.writeInt(numberOfPeople);
	}

	/**
	 * Android finds this field by its exact name to unparcel the "booking" extra.
	 */
	public static final Parcelable.Creator<Booking> CREATOR = new Parcelable.Creator<Booking>() {
		public Booking createFromParcel(Parcel in) {
			return new Booking(in);
		}

		public Booking[] newArray(int size) {
			return new Booking[size];
		}
	};
}
