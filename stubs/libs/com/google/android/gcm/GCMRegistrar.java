// Stand-in for GCM's client library GCMRegistrar. Google's push service cannot be reached, so
// registration is made here and handed to the app's service the way the push service's broadcast
// would be: an explicit intent started on the app's own service, the one service declared in the
// app's manifest (<service android:name="..."/>) whose class extends GCMBaseIntentService. That
// service's onHandleIntent then calls onRegistered, onUnregistered, onError or onMessage.
// - register(context, senderIds) makes a registration id, stores it and starts the service with
//   ACTION_REGISTRATION and EXTRA_REGISTRATION_ID (EXTRA_ERROR "INVALID_SENDER" for a missing
//   sender id);
// - unregister(context) clears it and starts the service with ACTION_REGISTRATION and
//   EXTRA_UNREGISTERED;
// - push(context, extras) stands in for a message the app's server sends: it starts the service
//   with ACTION_RECEIVE and the extras, while the device is registered.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String ERROR_INVALID_SENDER = "INVALID_SENDER";

	private static final String TAG = "GCMRegistrar";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Every device has the stand-in service.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Warns when the manifest declares no service extending GCMBaseIntentService.
	 */
	public static void checkManifest(Context context) {
		// This stub only logs a warning, whereas the library's checkManifest throws
		// IllegalStateException when the manifest lacks the C2D_MESSAGE permission or the GCM
		// broadcast receiver.
		if (findService(context) == null) {
			Log.w(TAG, "No service extending GCMBaseIntentService in the manifest of " + context.getPackageName());
		}
	}

	/**
	 * The stored registration id, or "" when the device is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		// With no sender ids the service gets an INVALID_SENDER error here, whereas the library's
		// register throws IllegalArgumentException.
		if (senderIds.length == 0) {
			intent.putExtra(EXTRA_ERROR, ERROR_INVALID_SENDER);
		}
		for (String senderId : senderIds) {
			if (senderId == null || senderId.length() == 0) {
				intent.putExtra(EXTRA_ERROR, ERROR_INVALID_SENDER);
			}
		}
		if (!intent.hasExtra(EXTRA_ERROR)) {
			// The id is made and delivered at once here, whereas the library asks Google's push
			// service and the id arrives later by broadcast.
			String regId = senderIds[0] + ":" + UUID.randomUUID();
			preferences(context).edit().putString(PROPERTY_REG_ID, regId).putBoolean(PROPERTY_ON_SERVER, false)
					.commit();
			intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		}
		startService(context, intent);
	}

	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		preferences(context).edit().remove(PROPERTY_REG_ID).remove(PROPERTY_ON_SERVER).commit();
		startService(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, regId));
	}

	public static boolean isRegisteredOnServer(Context context) {
		// The flag never lapses here, whereas the library's isRegisteredOnServer also returns
		// false once the stored on-server lifespan has passed.
		return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/**
	 * Nothing is held for the context.
	 */
	public static void onDestroy(Context context) {
	}

	/**
	 * Delivers a pushed message with these extras to the app's service, as GCM does for a message
	 * the app's server sends. Returns false, delivering nothing, when the device is not registered.
	 */
	public static boolean push(Context context, Bundle extras) {
		if (getRegistrationId(context).length() == 0) {
			return false;
		}
		startService(context, new Intent(ACTION_RECEIVE).putExtras(extras));
		return true;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static void startService(Context context, Intent intent) {
		ComponentName service = findService(context);
		if (service == null) {
			Log.w(TAG, "No service extending GCMBaseIntentService to hand " + intent + " to");
			return;
		}
		context.startService(intent.setComponent(service));
	}

	private static ComponentName findService(Context context) {
		try {
			ServiceInfo[] services = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
			if (services == null) {
				return null;
			}
			for (ServiceInfo info : services) {
				Class<?> type = Class.forName(info.name, false, context.getClassLoader());
				if (GCMBaseIntentService.class.isAssignableFrom(type)) {
					return new ComponentName(context.getPackageName(), info.name);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (ClassNotFoundException e) {
		}
		return null;
	}
}
