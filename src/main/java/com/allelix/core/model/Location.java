/*
 * An immutable value with a Parcelable form, so it can be put into an Intent and rebuilt on the
 * other screen.
 */
package com.allelix.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place found by the geocoder or picked for a search: coordinates as decimal text and the
 * address to show. It travels between screens as the "location" extra.
 */
public class Location implements Parcelable {
	/**
	 * Latitude and longitude stay as text; nothing here parses or checks them.
	 */
	private String lat, lng, address;

	public Location(String lat, String lng, String address) {
		this.lat = lat;
		this.lng = lng;
		this.address = address;
	}

	/**
	 * Reads the three strings in the same order writeToParcel writes them; changing the order in
	 * one place and not the other would swap the fields.
	 */
	private Location(Parcel in) {
		this.lat = in.readString();
		this.lng = in.readString();
		this.address = in.readString();
	}

	public String getLatitude() {
		return lat;
	}

	public String getLongitude() {
		return lng;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(lat);
		dest.writeString(lng);
		dest.writeString(address);
	}

	/**
	 * Android looks up this static field by the name CREATOR to unmarshal the extra, so it must
	 * stay public, static and final under that name.
	 */
	public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
		public Location createFromParcel(Parcel in) {
			return new Location(in);
		}

		public Location[] newArray(int size) {
			return new Location[size];
		}
	};
}
