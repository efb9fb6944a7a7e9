// Stand-in for the old Facebook Android SDK's FacebookError: an error the social network answered,
// with its error code. The SDK cannot be had; this small replacement compiles and runs with the app.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private final int errorCode;

	/**
	 * Takes a message and a code, where the SDK's takes a message alone, or a message, an error
	 * type and a code.
	 */
	public FacebookError(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
