/*
 * A bean filled field by field from the answer; only id and code can be read back, and the other
 * three fields have setters only.
 */
package com.allelix.core.model;

/**
 * Facebook's answer to a request: the id of a created post, or the parts of its "error" object.
 */
public class FacebookResponse {
	private String id, message, type;
	/**
	 * Boxed rather than int, so an answer with no error object leaves them null; unboxing getCode
	 * into an int then throws NullPointerException.
	 */
	private Integer code, subCode;

	public FacebookResponse() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Null until setCode is called.
	 */
	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public void setSubCode(Integer subCode) {
		this.subCode = subCode;
	}
}
