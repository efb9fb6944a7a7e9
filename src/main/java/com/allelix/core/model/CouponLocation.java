/*
 * A mutable bean for one store of a deal, filled one field at a time through setters. Some values
 * are read through getters and others through the public fields. A public field and its accessors
 * read and write the same storage, so a value set either way is seen both ways.
 */
package com.allelix.core.model;

/**
 * One store of a deal from "location/list/". The adapters read city, county, PC and distInMiles
 * directly, so those fields are public.
 */
public class CouponLocation {
	/**
	 * distInMinutes and title have setters here but no getters, so what is set into them is not
	 * read back through this class.
	 */
	private String locationId, distInMinutes, lat, lng, title;
	/**
	 * CCd and PN keep their short names as they stand; their getters and setters use the same
	 * casing.
	 */
	private String address1, address2, address3, CCd, PN;
	/**
	 * PC has a setter but no getter, so it is read only through this field; distInMiles is the
	 * value the store list is ordered by, and a store sent without one shows it as empty text.
	 */
	public String city, county, PC, distInMiles;

	public CouponLocation() {
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public void setDistInMinutes(String distInMinutes) {
		this.distInMinutes = distInMinutes;
	}

	public String getDistInMiles() {
		return distInMiles;
	}

	public void setDistInMiles(String distInMiles) {
		this.distInMiles = distInMiles;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getCCd() {
		return CCd;
	}

	public void setCCd(String CCd) {
		this.CCd = CCd;
	}

	public void setPC(String PC) {
		this.PC = PC;
	}

	public String getPN() {
		return PN;
	}

	public void setPN(String PN) {
		this.PN = PN;
	}
}
