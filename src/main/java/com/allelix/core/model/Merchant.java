/*
 * A mutable bean with get and set pairs; id defaults to 0 and the text fields to null until set.
 */
package com.allelix.core.model;

/**
 * The merchant behind a deal. isNational is the server's text flag, "1" for a national merchant.
 */
public class Merchant {
	private int id;
	private String name, info, web, isNational;

	public Merchant() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public String getIsNational() {
		return isNational;
	}

	/**
	 * A text flag rather than a boolean, so callers compare against the string, and null means the
	 * flag was not sent.
	 */
	public void setIsNational(String isNational) {
		this.isNational = isNational;
	}
}
