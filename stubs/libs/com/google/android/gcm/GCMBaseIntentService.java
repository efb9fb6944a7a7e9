// Stand-in for GCM's client library GCMBaseIntentService: the base of the app's push service.
// GCMRegistrar starts it with an intent for each registration change or pushed message, and
// onHandleIntent, on the service's worker thread, calls the callback for it.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	/**
	 * The stand-in delivers only to its own app, so the sender ids are not checked.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/**
	 * Public so that a host that does not run services (a test) can hand over the started intent
	 * itself.
	 */
	@Override
	public final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			if (intent.hasExtra(GCMRegistrar.EXTRA_ERROR)) {
				onError(this, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
			} else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
				onUnregistered(this, intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED));
			} else {
				onRegistered(this, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			// Every RECEIVE intent reaches onMessage in this stub, whereas the GCM library hands a
			// message whose message_type extra is deleted_messages to onDeletedMessages.
			onMessage(this, intent);
		}
	}
}
