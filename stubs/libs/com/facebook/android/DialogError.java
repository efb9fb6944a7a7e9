// Stand-in for the old Facebook Android SDK's DialogError: the sign-in dialog failed to load. The
// stand-in's sign-in has no dialog, so it never raises one.
package com.facebook.android;

public class DialogError extends Throwable {

	/**
	 * Takes only a message, where the SDK's DialogError also takes an error code and the failing
	 * URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
