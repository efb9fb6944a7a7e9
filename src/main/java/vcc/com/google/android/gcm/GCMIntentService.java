/*
 * The push service: the GCM base class calls these methods for registration, unregistration, each
 * message and errors. A new id is stored on the device and then sent to the app's server through
 * ServerUtilities; a message opens a dialog screen with the pushed extras.
 */
package vcc.com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.allelix.app.ui.activity.MessageDialogActivity;

/**
 * The app's push service: GCM hands it the registration id and each pushed message.
 */
public class GCMIntentService extends GCMBaseIntentService
{
	public GCMIntentService()
	{
		// The base class is built with the sender id from CommonUtilities.
		super(CommonUtilities.SENDER_ID);
	}

	/**
	 * Stores the new id, with the day it changed (read by RootActivity), and sends it to the
	 * app's server.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		GCM gcm = new GCM(context);
		// Any old id is cleared first, then the new one is stored, and only after that is it sent
		// to the server.
		gcm.clearRegistrationId(context);
		gcm.setRegistrationId(context, registrationId);
		ServerUtilities.register(context, registrationId);
	}

	/**
	 * With no stored id, RootActivity registers again on the next launch.
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		new GCM(context).clearRegistrationId(context);
	}

	/**
	 * Shows the pushed title and message; its extras are the "messageBundle" the dialog reads.
	 */
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		Intent dialog = new Intent(context, MessageDialogActivity.class);
		// The pushed intent's extras are handed over whole under one key, so the dialog reads the
		// same keys the push carried.
		dialog.putExtra("messageBundle", intent.getExtras());
		// Needed because this starts an activity from a Service context, which has no task of its
		// own.
		dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialog);
	}

	/**
	 * Push registration failures are ignored, as RootActivity ignores them.
	 */
	@Override
	protected void onError(Context context, String errorId)
	{
	}
}
