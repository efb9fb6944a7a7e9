/*
 * Fields arrive through setters. The parcel constructor and writeToParcel mirror each other field
 * by field, and the merchant is written as a presence flag followed by five of its fields.
 * toHashMap gives the storable form, and getAvailableChannel turns the list of excluded channels
 * into the list of offered ones.
 */
package com.allelix.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.allelix.core.AppVariables;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One deal at one of its locations, with its merchant. JSONCouponParser gives one Coupon per
 * coupon-location pair, so a deal is identified by getUniqueId, "id-locationId". It travels
 * between screens as a parcel and is saved on the phone through toHashMap.
 */
public class Coupon implements Parcelable, Cloneable {
	/**
	 * merchantId is kept even when merchant is null, and toHashMap falls back to it in that case.
	 */
	private int id, type, merchantId, locationBased;
	/** Walking distance in whole minutes; the lists sort on it. */
	private int distance;
	/**
	 * startDate and endDate have setters but no getters; they leave only through the parcel and
	 * through toHashMap as "SD" and "ED".
	 */
	private String name, details, termsNCondition, startDate, endDate, url, priority;
	/**
	 * Coordinates and the distance in miles are kept as text, as received.
	 */
	private String locationId, distanceInMiles, latitude, longitude;
	/**
	 * countryCode likewise has a setter but no getter.
	 */
	private String address1, address2, address3, county, city, countryCode, postCode, phone;
	/**
	 * Any of these lists is null until set.
	 */
	private ArrayList<String> cats, availability;
	/** The channel ids ("chnlId") this deal does NOT offer. */
	private ArrayList<String> channel;
	private Merchant merchant;

	public Coupon() {
	}

	/**
	 * Reads in the order writeToParcel writes. A change to one must be made to the other, or every
	 * later field is read from the wrong place.
	 */
	private Coupon(Parcel in) {
		this.id = in.readInt();
		this.type = in.readInt();
		this.merchantId = in.readInt();
		this.locationBased = in.readInt();
		this.distance = in.readInt();
		this.name = in.readString();
		this.details = in.readString();
		this.termsNCondition = in.readString();
		this.startDate = in.readString();
		this.endDate = in.readString();
		this.url = in.readString();
		this.priority = in.readString();
		this.locationId = in.readString();
		this.distanceInMiles = in.readString();
		this.latitude = in.readString();
		this.longitude = in.readString();
		this.address1 = in.readString();
		this.address2 = in.readString();
		this.address3 = in.readString();
		this.county = in.readString();
		this.city = in.readString();
		this.countryCode = in.readString();
		this.postCode = in.readString();
		this.phone = in.readString();
		// A null list written by writeList reads back as null.
		ClassLoader loader = Coupon.class.getClassLoader();
		this.cats = in.readArrayList(loader);
		this.availability = in.readArrayList(loader);
		this.channel = in.readArrayList(loader);
		// A 1 says merchant fields follow; a 0 leaves merchant null. Only id, name, info, web and
		// isNational are carried.
		if (in.readInt() == 1) {
			this.merchant = new Merchant();
			this.merchant.setId(in.readInt());
			this.merchant.setName(in.readString());
			this.merchant.setInfo(in.readString());
			this.merchant.setWeb(in.readString());
			this.merchant.setIsNational(in.readString());
		}
	}

	/**
	 * A shallow copy: the copy shares the lists and the merchant with this coupon.
	 */
	@Override
	public Coupon clone() {
		// Coupon implements Cloneable, so this catch only satisfies the checked exception.
		try {
			return (Coupon) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The deal id and location id joined by a hyphen, e.g. "42-7".
	 */
	public String getUniqueId() {
		// A null locationId gives, for example, "42-null".
		return id + "-" + locationId;
	}

	/**
	 * The fields JSONSavedDealParser reads back, under its keys. Numbers are written as text and
	 * the merchant as a nested map, since only strings, maps and lists are saved.
	 */
	public HashMap<String, Object> toHashMap() {
		// Every key is written even when its value is null, so a reader finds the key with a null
		// value.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		HashMap<String, Object> merchantHashMap = new HashMap<String, Object>();
		// With a merchant, its id, name, info and web are saved, but not isNational; without one,
		// only merchantId is saved as the merchant's "id".
		if (merchant != null) {
			merchantHashMap.put("id", String.valueOf(merchant.getId()));
			merchantHashMap.put("name", merchant.getName());
			merchantHashMap.put("info", merchant.getInfo());
			merchantHashMap.put("web", merchant.getWeb());
		} else {
			merchantHashMap.put("id", String.valueOf(merchantId));
		}
		hashMap.put("merchant", merchantHashMap);
		hashMap.put("id", String.valueOf(id));
		hashMap.put("type", String.valueOf(type));
		// The distance saved is the minutes value; locationBased is not saved.
		hashMap.put("distance", String.valueOf(distance));
		hashMap.put("distanceInMiles", distanceInMiles);
		hashMap.put("url", url);
		// Only the dates use short keys; every other field is saved under its own name.
		hashMap.put("SD", startDate);
		hashMap.put("ED", endDate);
		hashMap.put("name", name);
		hashMap.put("locationId", locationId);
		hashMap.put("latitude", latitude);
		hashMap.put("longitude", longitude);
		hashMap.put("termsNCondition", termsNCondition);
		hashMap.put("details", details);
		hashMap.put("address1", address1);
		hashMap.put("address2", address2);
		hashMap.put("address3", address3);
		hashMap.put("county", county);
		hashMap.put("city", city);
		hashMap.put("postCode", postCode);
		hashMap.put("countryCode", countryCode);
		hashMap.put("phone", phone);
		hashMap.put("priority", priority);
		// The lists are put in by reference, not copied, so later changes to them show in the map.
		hashMap.put("availability", availability);
		hashMap.put("channel", channel);
		hashMap.put("cats", cats);
		return hashMap;
	}

	/**
	 * The channels this deal offers: online, in-store, phone call and booking, in that order, less
	 * those listed in getChannel (as Functions.getAvailableChannelList gives them).
	 */
	public ArrayList<String> getAvailableChannel() {
		ArrayList<String> available = new ArrayList<String>();
		// Only these four ids are checked, so any other id in channel has no effect on the result.
		String[] all = { AppVariables.IS_ONLINE_DEAL, AppVariables.IS_INSTORE_DEAL,
				AppVariables.IS_PHONECALL_DEAL, AppVariables.IS_BOOKING_DEAL };
		for (String channelId : all) {
			// channel must not be null here, or contains throws NullPointerException. Example: a
			// channel list holding only the phone call id gives online, in-store and booking.
			if (!channel.contains(channelId)) {
				available.add(channelId);
			}
		}
		return available;
	}

	public ArrayList<String> getChannel() {
		return channel;
	}

	/**
	 * The list is kept by reference, and getAvailableChannel reads it again on every call.
	 */
	public void setChannel(ArrayList<String> channel) {
		this.channel = channel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(int merchantId) {
		this.merchantId = merchantId;
	}

	public Merchant getMerchant() {
		return merchant;
	}

	/**
	 * Does not touch merchantId; toHashMap uses the merchant's own id whenever a merchant is set.
	 */
	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}

	public int getLocationBased() {
		return locationBased;
	}

	public void setLocationBased(int locationBased) {
		this.locationBased = locationBased;
	}

	public int getDistance() {
		return distance;
	}

	/**
	 * getDistance returns the value set here.
	 */
	public void setDistanceInMins(int distance) {
		this.distance = distance;
	}

	public String getDistanceInMiles() {
		return distanceInMiles;
	}

	public void setDistanceInMiles(String distanceInMiles) {
		this.distanceInMiles = distanceInMiles;
	}

	/**
	 * Takes the distance in miles of the store picked in StoreListActivity.
	 */
	public void setDistance(String distanceInMiles) {
		this.distanceInMiles = distanceInMiles;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getTermsNCondition() {
		return termsNCondition;
	}

	public void setTermsNCondition(String termsNCondition) {
		this.termsNCondition = termsNCondition;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public ArrayList<String> getCats() {
		return cats;
	}

	public void setCats(ArrayList<String> cats) {
		this.cats = cats;
	}

	/**
	 * The day ids ("1" to "7") of the deal's availability.
	 */
	public ArrayList<String> getAvailability() {
		return availability;
	}

	/**
	 * JSONCouponParser and JSONSavedDealParser pass the list with different declared element
	 * types, so this takes any ArrayList.
	 */
	public void setAvailability(ArrayList availability) {
		// The raw list is kept as it is, and its elements are not converted.
		this.availability = availability;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getAddress3() {
		return address3;
	}

	public void setAddress3(String address3) {
		this.address3 = address3;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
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
		// Five ints, nineteen strings and three lists, then the merchant block; this order is the
		// parcel format.
		dest.writeInt(id);
		dest.writeInt(type);
		dest.writeInt(merchantId);
		dest.writeInt(locationBased);
		dest.writeInt(distance);
		dest.writeString(name);
		dest.writeString(details);
		dest.writeString(termsNCondition);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeString(url);
		dest.writeString(priority);
		dest.writeString(locationId);
		dest.writeString(distanceInMiles);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(address1);
		dest.writeString(address2);
		dest.writeString(address3);
		dest.writeString(county);
		dest.writeString(city);
		dest.writeString(countryCode);
		dest.writeString(postCode);
		dest.writeString(phone);
		// writeList writes each element by its own type, so every element must be a type Parcel
		// can write, such as String.
		dest.writeList(cats);
		dest.writeList(availability);
		dest.writeList(channel);
		// isNational is carried here, although toHashMap leaves it out.
		if (merchant != null) {
			dest.writeInt(1);
			dest.writeInt(merchant.getId());
			dest.writeString(merchant.getName());
			dest.writeString(merchant.getInfo());
			dest.writeString(merchant.getWeb());
			dest.writeString(merchant.getIsNational());
		} else {
			dest.writeInt(0);
		}
	}

	/**
	 * Android finds this field by name to unparcel a Coupon; newArray supplies typed arrays of
	 * Coupons.
	 */
	public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
		public Coupon createFromParcel(Parcel in) {
			return new Coupon(in);
		}

		public Coupon[] newArray(int size) {
			return new Coupon[size];
		}
	};
}
