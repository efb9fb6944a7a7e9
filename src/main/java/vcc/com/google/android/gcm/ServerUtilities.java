/*
 * A holder for one static step, called from GCMIntentService.onRegistered once the id has been
 * stored on the device.
 */
package vcc.com.google.android.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.allelix.core.Broker;

/**
 * Registers the device's push id with the app's server.
 */
public final class ServerUtilities {

	/**
	 * Sends the id to the server (device/pushtoken/) and marks the device registered there.
	 * 
	 * @return true once the request is sent.
	 */
	static boolean register(Context context, String regId) {
		Broker.getDefaultBroker().pushTokenRequest(regId);
		// The registered flag is set right after pushTokenRequest returns; its outcome is not
		// checked here.
		GCMRegistrar.setRegisteredOnServer(context, true);
		// Always true, as no path here returns false.
		return true;
	}
}
