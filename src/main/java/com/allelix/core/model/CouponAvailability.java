/*
 * A plain bean filled by setters; until they are called dateTime stays null and isAvailable is
 * false, so an unset slot reads as not free.
 */
package com.allelix.core.model;

/**
 * One availability slot of a coupon: its date-time text as the server sent it and whether it is
 * free.
 */
public class CouponAvailability {
	private String dateTime;
	private boolean isAvailable;

	public CouponAvailability() {
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * The getter keeps the "get" prefix before the field name, so callers use getIsAvailable
	 * rather than isAvailable.
	 */
	public boolean getIsAvailable() {
		return isAvailable;
	}

	public void setIsAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}
}
