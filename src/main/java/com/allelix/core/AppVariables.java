/*
 * Public static fields, all changeable at run time, which other classes read by name through
 * AppVariables. Members inherited from Constants are reached the same way.
 */
package com.allelix.core;

import java.util.HashMap;

/**
 * The application's settings, read everywhere as AppVariables. The shared keys and values come
 * from Constants; this class adds the server addresses and the switches of this build.
 */
public class AppVariables extends Constants {

	// Deals server (the replacement server running on this machine)
	public static String BASE_URL = "http://localhost:18089/";
	/**
	 * Geocoding has its own full URL rather than a path under BASE_URL, so it must be changed
	 * separately when the server moves.
	 */
	public static String GEOCODE_API_URL = "http://localhost:18089/geocode/json";

	/**
	 * Parameters every Broker copies into its own defaults. Broker adds applicationId,
	 * deviceIdentifier, deviceLat and deviceLng itself, so nothing else is sent by default.
	 */
	public static HashMap<String, String> DEFAULT_PARAMS = new HashMap<String, String>();

	// Package the resources are looked up in (the manifest package)
	public static String DEFAULT_PACKAGE_PREFIX = "com.allelix.mvc.codepromotion";

	// Push notifications
	public static boolean isPushNotificationEnabled = true;
	public static String GCM_SENDER_ID = "codepromotion";
	/**
	 * Takes BASE_URL's value once, when the class is initialised; changing BASE_URL later does not
	 * change this field.
	 */
	public static String GCM_SERVER_URL = BASE_URL;

	// List screens
	public static boolean SHOW_FEATURED_DEALS_ROW = true;
	public static int CHANNEL_TAG_WIDTH = 70;
}
