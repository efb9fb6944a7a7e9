/*
 * Carries a user's profile fields as strings, with gender stored as a number and timezone as a
 * nullable Integer. One shared instance is kept in a static field: getDefaultConsumer creates an
 * empty Consumer the first time it finds none, and setDefaultConsumer replaces it.
 */
package com.allelix.core.model;

public class Consumer {
	private String id, userName, firstName, lastName, email, postCode, verified, link, locale, phoneNumber, dob, location;
	private int gender;
	private Integer timezone;
	private static Consumer consumer;
	
	/**
	 * Leaves every string field null, whereas the full constructor starts postCode, phoneNumber
	 * and location as empty strings.
	 */
	public Consumer() {
		
	}
	
	
	public static Consumer getDefaultConsumer() {
		if( consumer == null) {
			consumer = new Consumer();
		}
		
		return consumer;
	}
	
	/**
	 * Although called on an instance, this replaces the static shared Consumer; passing null makes
	 * the next getDefaultConsumer build a fresh empty one.
	 */
	public void setDefaultConsumer( Consumer c ) {
		consumer = c;
	}

	public Consumer(String id, String userName, String firstName,
			String lastName, String email, String gender, String dob, String link, String locale,
			Integer timezone, String verified) {
		super();
		this.id = id;
		this.userName = userName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.postCode = "";
		this.phoneNumber = "";
		this.location = "";
		// Goes through setGender so the text becomes 1 or 0; a null gender leaves the field at its
		// default 0.
		this.setGender(gender);
		this.setDob(dob);
		this.setLink(link);
		this.setLocale(locale);
		this.setTimezone(timezone);
		this.setVerified(verified);
	}


	public void setId( String id ) {
		this.id = id;
	}
	
	public String getId() { return id; }

	public void setUserName( String userName ) {
		this.userName = userName;
	}
	
	public String getUserName() { return userName; }
	
	public String getFirstName() {
		return firstName;
	}


	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}


	public String getLastName() {
		return lastName;
	}


	public void setLastName(String lastName) {
		this.lastName = lastName;
	}


	public int getGenderBoolean() {
		return gender;
	}
	
	/**
	 * Any value other than 1 reads as female, including the default 0 of a Consumer whose gender
	 * was never set.
	 */
	public String getGenderString(){
		return (gender == 1 ? "male" : "female");
	}


	/**
	 * Matching lowers the case first, so "Male" or "MALE" give 1 and every other non-null text
	 * gives 0, while null keeps the current value.
	 */
	public void setGender(String gender) {
		if(gender != null){
			if(  gender.toLowerCase().equals("male")  ) {
				this.gender = 1;
			}else{
				this.gender = 0;
			}
		}
	}


	public Consumer getUserInfo() {
		return this;
	}


	public void setVerified(String verified) {
		this.verified = verified;
	}
	
	public String getVerified() {
		return this.verified;
	}


	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	public String getLocale() { return this.locale; }


	public void setTimezone(Integer timezone) {
		this.timezone = timezone;
	}
	
	public Integer getTimezone() { return this.timezone; }


	public void setDob(String dob) {
		this.dob = dob;
	}
	
	public String getDob() { return this.dob; }


	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getEmail() { return this.email; }


	public void setLink(String link) {
		this.link = link;
	}
	
	public String getLink() {return this.link; }


	public void setPhoneNumber(String phone) {
		this.phoneNumber = phone;
	}
	
	public String getPhoneNumber() { return this.phoneNumber; }
	

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}
	
	public String getPostCode() {
		return postCode;
	}


	public String getLocation() {
		return location;
	}


	public void setLocation(String location) {
		this.location = location;
	}
	
	
	
}
