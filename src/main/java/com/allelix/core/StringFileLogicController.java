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

		return getString("facebook.apikey");
	}

	/**
	 * Is twitter enabled?
	 * @return True if Twitter credentials exist
	 */
	public Boolean isTwitterEnabled(){
		// Twitter counts as enabled only when both the consumer key and the secret key are
		// non-empty.
		return getString("twitter.consumerkey") && getString("twitter.secretkey")?Boolean.valueOf(true):Boolean.valueOf(false);
	}

	/**
	 * Is c2dm enabled?
	 * @return True if C2DM credentials exist
	 */
	public Boolean isC2DMEnabled(){

		return getString("c2dm.sender_email");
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

		return getString("map.apikey");
	}

	/**
	 * Returns true only when the string resource found under this id is non-empty. Every feature
	 * check in this class goes through it.
	 */
	private boolean getString(String id){
		boolean isC2DMEnabled = false;
		String string = context.getResources().getString(parcelHelper.getStringId(id));
		if (string != null && string.length()>0) {
			isC2DMEnabled = true;
		}
		return isC2DMEnabled;
	}


}
