/*
 * A mutable bean with one constructor that sets every field and another that leaves all four null
 * for the setters to fill.
 */
package com.allelix.core.model;

/**
 * A message from the server ("api.messages") or one the app adds itself. It is a plain holder,
 * not a Throwable; getMessage returns the details text.
 */
public class Error {
	private String id, level, title, details;

	public Error() {
	}

	/**
	 * The arguments go in the order id, level, title, details; swapping the last two would show
	 * the title as the message.
	 */
	public Error(String id, String level, String title, String details) {
		this.id = id;
		this.level = level;
		this.title = title;
		this.details = details;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * level can be set but has no getter here.
	 */
	public void setLevel(String level) {
		this.level = level;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	/**
	 * No getDetails exists; this is the only way to read the details text.
	 */
	public String getMessage() {
		return details;
	}
}
