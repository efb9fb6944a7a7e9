package com.allelix.core;

import android.content.Context;

public class StringFileLogicController {

	private static StringFileLogicController defaultInstance;
	private Context context;
	private ParcelHelper parcelHelper;


	private StringFileLogicController(Context context){
		this.context = context;
		this.parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(context);
	}

	/**
	 * The first caller's context is kept for as long as the instance lives, and contexts passed on
	 * later calls are ignored.
	 */
	public static StringFileLogicController getDefaultIntance(Context context){
		if (defaultInstance == null) {
			defaultInstance =  new StringFileLogicController(context);
		}
		return defaultInstance;
	}

	/**
	 * Is facebook enabled?
	 * @return True if Facebook credentials exist
	 */
	public Boolean isFacebookEnabled(){

		return isStringSet("facebook.apikey");
	}

	/**
	 * Is twitter enabled?
	 * @return True if Twitter credentials exist
	 */
	public Boolean isTwitterEnabled(){
		// Twitter counts as enabled only when both the consumer key and the secret key are
		// non-empty.
		return isStringSet("twitter.consumerkey") && isStringSet("twitter.secretkey");
	}

	/**
	 * Is c2dm enabled?
	 * @return True if C2DM credentials exist
	 */
	public Boolean isC2DMEnabled(){

		return isStringSet("c2dm.sender_email");
	}

	/**
	 * Is facebook connect enabled?
	 * @return True if Facebook credentials exist
	 */
	public Boolean isConnectWithFacebookEnabled(){
		return isFacebookEnabled();

	}

	/**
	 * Is map enabled?
	 * @return True if map Api key is present
	 */
	public Boolean isMapEnabled(){

		return isStringSet("map.apikey");
	}

	/**
	 * Returns true only when the string resource found under this id is non-empty. Every feature
	 * check in this class goes through it.
	 */
	private boolean isStringSet(String id){
		boolean isSet = false;
		String value = context.getResources().getString(parcelHelper.getStringId(id));
		if (value != null && value.length()>0) {
			isSet = true;
		}
		return isSet;
	}


}
