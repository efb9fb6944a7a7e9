/*
 * Holds the details of one redemption as text fields with getters and setters and nothing derived
 * between them.
 */
package com.allelix.core.model;

public class Redemption {
	private String code, instructions, id, imageId;
	private String bookingId;
	private String noOfPeople;
	private String usageTime;
	private String value;


	public Redemption(){ }
	
	/**
	 * Fills only id, code, imageId and instructions; bookingId, noOfPeople, usageTime and value
	 * stay null until their setters are called.
	 */
	public Redemption(String id, String code, String imageId, String instructions  ) {
		this.id = id;
		this.code = code;
		this.imageId = imageId;
		this.instructions = instructions;
	}
	
	public String getCode() {
		return code;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public void setCode(String code) {
		this.code = code;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
	
	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}
	
	public String getId() { return this.id; }
	
	public String getInstructions(){ return this.instructions; }
	
	public String getImageId() { return this.imageId; }

	public String getBookingId() {
		return bookingId;
	}

	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}

	public String getNoOfPeople() {
		return noOfPeople;
	}

	/**
	 * The count is kept as text, so no check is made that it holds a number.
	 */
	public void setNoOfPeople(String noOfPeople) {
		this.noOfPeople = noOfPeople;
	}

	public String getUsageTime() {
		return usageTime;
	}

	public void setUsageTime(String usageTime) {
		this.usageTime = usageTime;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
