package com.allelix.core;

import android.content.Context;

import com.allelix.core.imageloader.bitmap.AsyncImageLoader;
import com.allelix.core.model.Config;
import com.allelix.core.parser.JSONBookingParser;
import com.allelix.core.parser.JSONConfigParser;
import com.allelix.core.parser.JSONCouponLocationParser;
import com.allelix.core.parser.JSONCouponParser;
import com.allelix.core.parser.JSONCouponRedemptionParser;
import com.allelix.core.parser.JSONGeoCodeLocationParser;
import com.allelix.core.parser.JSONSavedDealParser;
import com.allelix.core.resultset.BookingRedemptionResultSet;
import com.allelix.core.resultset.BookingResultSet;
import com.allelix.core.resultset.ConfigResultSet;
import com.allelix.core.resultset.CouponLocationResultSet;
import com.allelix.core.resultset.CouponResultSet;
import com.allelix.core.resultset.GeoCodeLocationResultSet;
import com.allelix.core.resultset.RedemptionResultSet;
import com.allelix.core.url.Url;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds each API request from shared default parameters, per-call parameters and the caller's
 * extras, and holds lazily created shared helpers. Most accessors below create their object on
 * first call and return that same object afterwards.
 */
public class Broker {

	/******************************************************/
	/***************    Private Members    ****************/
	/******************************************************/

	private String apiKey = null;
	private String deviceId = null;
	private String sdkVersion;
	private String deviceType;
	private String versionCode;
	private String baseUrl = AppVariables.BASE_URL;
	private String geoCodeApiUrl = AppVariables.GEOCODE_API_URL;
	private String defaultCouponType = AppVariables.DEFAULT_COUPON_TYPE;
	private String defaultCouponChannels = AppVariables.DEFAULT_COUPON_CHANNELS;
	/**
	 * Parameters sent with every request built on baseUrl. setApiKey, setDeviceId, setLatitude and
	 * setLongitude write into this map, so their values go out with every later request from this
	 * instance.
	 */
	private HashMap<String, String> defaultParams = new HashMap<String, String>();
	/**
	 * Only the instance held in defaultBroker uses this map, because the result-set accessors
	 * always go through defaultBroker.
	 */
	private HashMap<String, Object> resultSetObject;
	private static Broker defaultBroker;
	private Device device;
	private ParcelHelper parcelHelper;
	private Config config;
	private LocationManager locationManager;
	private JSONSavedDealParser savedDealObject;
	private AsyncImageLoader imageLoader;
	private AsyncImageLoader featuredDealLoader;

	/******************************************************/
	/****************  Public Accessors Class *************/
	/******************************************************/

	public Broker() {
		// The entries are copied into this instance's own map, so the setters below change only
		// this map and leave AppVariables.DEFAULT_PARAMS as it is.
		defaultParams.putAll(AppVariables.DEFAULT_PARAMS);
	}

	/**
	 * Fetch the configuration
	 * 
	 * @param inputParam
	 *            , optional paramaters
	 * @return ConfigResultSet object
	 */
	public ConfigResultSet fetchConfig(HashMap<String, String> inputParam) {

		HashMap<String, String> tempParams = new HashMap<String, String>();
		ConfigResultSet resultSet = new ConfigResultSet();
		JSONConfigParser parser = new JSONConfigParser();
		parser.setDelegate(resultSet);

		// Craft the URL
		Url url = new Url();
		url.setBaseUrl(baseUrl);
		url.setMethod("config/index/");
		// Every request adds parameters in the same order: shared defaults, then per-call values,
		// then the caller's map. New methods should keep this order.
		url.addParams(defaultParams);
		url.addParams(tempParams);

		// A null inputParam is allowed and adds nothing.
		if (inputParam != null) {
			url.addParams(inputParam);
		}

		// The result set is the delegate of both the Url and the parser, so it receives the
		// response and the parsed data. It must be wired in before fetch() is called.
		url.setDelegate(resultSet);

		resultSet.setParser(parser);
		resultSet.setUrl(url);

		// The result set is returned right after fetch(), and callers read the outcome through it.
		resultSet.fetch();

		return resultSet;
	}

	/**
	 * This method will return back list of all the local Rewards Coupon based
	 * on the current location & set range
	 * 
	 * @param inputParam
	 *            , optional paramaters
	 * @return CouponResultSet object
	 */
	public CouponResultSet fetchCouponList(HashMap<String, String> inputParam) {

		HashMap<String, String> tempParams = new HashMap<String, String>();
		tempParams.put(AppVariables.COUPON_TYPE_KEY, defaultCouponType);
		tempParams.put(AppVariables.COUPON_CHANNELS_KEY, defaultCouponChannels);

		CouponResultSet resultSet = new CouponResultSet();
		JSONCouponParser parser = new JSONCouponParser();
		parser.setDelegate(resultSet);

		// Craft the URL
		Url url = new Url();
		url.setBaseUrl(baseUrl);
		url.setMethod("coupon/list/");
		url.addParams(defaultParams);
		url.addParams(tempParams);

		if (inputParam != null) {
			url.addParams(inputParam);
		}

		url.setDelegate(resultSet);

		resultSet.setParser(parser);
		resultSet.setUrl(url);

		resultSet.fetch();

		return resultSet;

	}

	/**
	 * This method will return back a list of featured, non location based
	 * Rewards Coupons
	 * 
	 * @param inputParam
	 *            , optional paramaters
	 * @return CouponResultSet object
	 */
	public CouponResultSet fetchFeaturedList(HashMap<String, String> inputParam) {

		HashMap<String, String> tempParams = new HashMap<String, String>();
		tempParams.put(AppVariables.COUPON_TYPE_KEY, defaultCouponType);
		tempParams.put(AppVariables.COUPON_CHANNELS_KEY, defaultCouponChannels);
		// The featured list sends both featured=1 and the non-location flag.
		// fetchFeaturedOnlineList sends the same request without the non-location flag.
		tempParams.put(AppVariables.IS_FEATURED, "1");
		tempParams.put(AppVariables.NON_LOCATION_BASED_KEY, "1");

		CouponResultSet resultSet = new CouponResultSet();
		JSONCouponParser parser = new JSONCouponParser();
		parser.setDelegate(resultSet);

		// Craft the URL
		Url url = new Url();
		url.setBaseUrl(baseUrl);
		url.setMethod("coupon/list/");
		url.addParams(defaultParams);
		url.addParams(tempParams);

		if (inputParam != null) {
			url.addParams(inputParam);
		}

		url.setDelegate(resultSet);
		resultSet.setParser(parser);
		resultSet.setUrl(url);

		resultSet.fetch();

		return resultSet;

	}

	/**
	 * This method will return back a list of all Featured Rewards Coupon IDs on
	 * our servers that are currently while online
	 * 
	 * @param inputParam
	 *            , optional paramaters
	 * @return CouponResultSet object
	 */
	public CouponResultSet fetchFeaturedOnlineList(
			HashMap<String, String> inputParam) {

		HashMap<String, String> tempParams = new HashMap<String, String>();
		tempParams.put(AppVariables.COUPON_TYPE_KEY, defaultCouponType);
		tempParams.put(AppVariables.COUPON_CHANNELS_KEY, defaultCouponChannels);
		tempParams.put(AppVariables.IS_FEATURED, "1");

		CouponResultSet resultSet = new CouponResultSet();
		JSONCouponParser parser = new JSONCouponParser();
		parser.setDelegate(resultSet);

		// Craft the URL
		Url url = new Url();
		url.setBaseUrl(baseUrl);
		url.setMethod("coupon/list/");
		url.addParams(defaultParams);
		url.addParams(tempParams);

		if (inputParam != null) {
			url.addParams(inputParam);
		}

		url.setDelegate(resultSet);
		resultSet.setParser(parser);
		resultSet.setUrl(url);

		resultSet.fetch();

		return resultSet;
	}

	/**
	 * This method get the redemption details
	 * 
	 * @param inputParam
	 *            , OOptional paramaters
	 * @return RedemptionResultSet object
	 */
	public RedemptionResultSet fetchRedemption(HashMap<String, String> inputParam) {

		HashMap<String, String> tempParams = new HashMap<String, String>();
		// Redemption sends the coupon type but not the channel list, unlike the list requests.
		tempParams.put(AppVariables.COUPON_TYPE_KEY, defaultCouponType);

		RedemptionResultSet resultSet = new RedemptionResultSet();
		JSONCouponRedemptionParser parser = new JSONCouponRedemptionParser();
		parser.setDelegate(resultSet);

		// Craft the URL
		Url url = new Url();
		url.setBaseUrl(baseUrl);
		url.setMethod("coupon/redeem/");
		url.addParams(defaultParams);
		url.addParams(tempParams);

		if (inputParam != null) {
			url.addParams(inputParam);
		}

		url.setDelegate(resultSet);
		resultSet.setParser(parser);
		resultSet.setUrl(url);

		resultSet.fetch();

		return resultSet;

	}

	/**
	 * This method will return back details for a Booking Rewards Coupon
	 * 
	 * @param inputParam
	 *            , optional paramaters
	 * @return BookingResultSet object
	 */
	public BookingResultSet fetchBookingCouponAvailability(
			HashMap<String, String> inputParam) {

		HashMap<String, String> tempParams = new HashMap<String, String>();

		BookingResultSet resultSet = new BookingResultSet();
		JSONBookingParser parser = new JSONBookingParser();
		parser.setDelegate(resultSet);

		// Craft the URL
		Url url = new Url();
		url.setBaseUrl(baseUrl);
		url.setMethod("coupon/availability/");
		url.addParams(defaultParams);
		url.addParams(tempParams);

		if (inputParam != null) {
			url.addParams(inputParam);
		}

		url.setDelegate(resultSet);

		resultSet.setParser(parser);
		resultSet.setUrl(url);

		resultSet.fetch();

		return resultSet;

	}

	/**
	 * This method will return back response message for a Booking Rewards
	 * Coupon
	 * 
	 * @param inputParam
	 *            , optional paramaters
	 * @return BookingRedemptionResultSet object
	 */
	public BookingRedemptionResultSet redeemBookingCoupon(
			HashMap<String, String> inputParam) {

		HashMap<String, String> tempParams = new HashMap<String, String>();

		BookingRedemptionResultSet resultSet = new BookingRedemptionResultSet();
		JSONCouponRedemptionParser parser = new JSONCouponRedemptionParser();
		parser.setDelegate(resultSet);

		// Craft the URL
		Url url = new Url();
		url.setBaseUrl(baseUrl);
		url.setMethod("/coupon/redeem/");
		url.addParams(defaultParams);
		url.addParams(tempParams);

		if (inputParam != null) {
			url.addParams(inputParam);
		}
		url.setDelegate(resultSet);
		resultSet.setParser(parser);
		resultSet.setUrl(url);

		resultSet.fetch();

		return resultSet;
	}

	/**
	 * This method will return back list of all the local Rewards Coupon
	 * locations based on the current location & set range
	 * 
	 * @param inputParam
	 *            , optional paramaters
	 * @return CouponLocationResultSet object
	 */
	public CouponLocationResultSet fetchCouponLocationList(
			HashMap<String, String> inputParam) {

		HashMap<String, String> tempParams = new HashMap<String, String>();

		CouponLocationResultSet resultSet = new CouponLocationResultSet();
		JSONCouponLocationParser parser = new JSONCouponLocationParser();
		parser.setDelegate(resultSet);

		// Craft the URL
		Url url = new Url();
		url.setBaseUrl(baseUrl);
		url.setMethod("location/list/");
		url.addParams(defaultParams);
		url.addParams(tempParams);

		if (inputParam != null) {
			url.addParams(inputParam);
		}

		url.setDelegate(resultSet);

		resultSet.setParser(parser);
		resultSet.setUrl(url);

		resultSet.fetch();

		return resultSet;
	}

	/**
	 * This method will return back list of all the local Rewards Coupon
	 * locations based on the location set by user
	 * 
	 * @param inputParam
	 *            , optional paramaters
	 * @return GeoCodeLocationResultSet object
	 */
	public GeoCodeLocationResultSet getGeoCodeLocation(
			HashMap<String, String> inputParam) {

		HashMap<String, String> tempParams = new HashMap<String, String>();
		tempParams.put("sensor", "true");

		GeoCodeLocationResultSet resultSet = new GeoCodeLocationResultSet();
		JSONGeoCodeLocationParser parser = new JSONGeoCodeLocationParser();
		parser.setDelegate(resultSet);

		// Craft the URL
		Url url = new Url();
		// Uses the geocoding base URL and adds no defaultParams, so the application id, device id
		// and device position are not sent to this service.
		url.setBaseUrl(geoCodeApiUrl);
		// Builds query-string form, e.g. "?k=v&k2=v2". The other requests leave these separators
		// at the Url defaults.
		url.setParamStart("?");
		url.setParamSeparator("&");
		url.setParamKeyValueSeparator("=");
		url.addParams(tempParams);

		if (inputParam != null) {
			url.addParams(inputParam);
		}

		url.setDelegate(resultSet);

		resultSet.setParser(parser);
		resultSet.setUrl(url);

		resultSet.fetch();

		return resultSet;

	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
		// Stored under "applicationId", so it is sent on every later request from this instance. A
		// null key is stored as a null value.
		defaultParams.put("applicationId", this.apiKey);
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		defaultParams.put("deviceIdentifier", this.deviceId);
	}

	/**
	 * Override latitude
	 */
	public void setLatitude(String latitude) {
		// Replaces any earlier "deviceLat" in the shared parameters, including one copied from
		// AppVariables.DEFAULT_PARAMS.
		defaultParams.put("deviceLat", latitude);
	}

	/**
	 * Override longitude
	 */
	public void setLongitude(String longitude) {
		defaultParams.put("deviceLng", longitude);
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setBaseUrl(String apiUrl) {
		// A null or empty value is ignored and the previous base URL stays.
		if (apiUrl != null && apiUrl.length() > 0) {
			this.baseUrl = apiUrl;
		}
	}

	/******************************************************/
	/*************  End Public Accessors Class ************/
	/******************************************************/

	/******************************************************/
	/***************  Getters / Setters  ******************/
	/******************************************************/

	public static Broker getDefaultBroker() {
		// Created on the first call; every later call returns the same instance.
		if (defaultBroker == null) {
			defaultBroker = new Broker();
		}
		return defaultBroker;
	}

	public static Broker getSetDefaultBroker(String apiKey, String deviceId,
			String deviceType, String sdkVersion, String versionCode) {
		// Creates the shared broker if needed, then overwrites its key, device id, type and
		// versions on every call, so the values from the last call win.
		if (defaultBroker == null) {
			defaultBroker = new Broker();
		}
		defaultBroker.setApiKey(apiKey);
		defaultBroker.setDeviceId(deviceId);
		defaultBroker.setDeviceType(deviceType);
		defaultBroker.setSdkVersion(sdkVersion);
		defaultBroker.setVersionCode(versionCode);
		return defaultBroker;
	}

	public String getApiKey() {
		return apiKey;
	}

	public ArrayList<com.allelix.core.model.Error> getErrorMessages() {
		return null;
	}

	/**
	 * Reads the shared map of defaultBroker, not of this instance, so defaultBroker must exist.
	 * Returns null when nothing has been stored yet or the key is absent.
	 */
	public Object getResultSet(String resultSetKeyName) {
		return defaultBroker.resultSetObject != null ? defaultBroker.resultSetObject
				.get(resultSetKeyName) : defaultBroker.resultSetObject;
	}

	public void setResultSet(String resultSetKeyName, Object object) {
		// The shared map is created on the first store.
		if (defaultBroker.resultSetObject == null) {
			defaultBroker.resultSetObject = new HashMap<String, Object>();
		}
		defaultBroker.resultSetObject.put(resultSetKeyName, object);
	}

	public void clearResultSetHashMap() {
		// The map exists only after the first setResultSet call; before that there is nothing to clear.
		if (defaultBroker.resultSetObject != null) {
			defaultBroker.resultSetObject.clear();
		}
	}

	public Device getDefaultDevice() {
		if (device == null) {
			device = new Device();
		}
		return device;
	}

	public ParcelHelper getDefaultParcelHelper(String packageName,
			Context context) {
		// Cached on defaultBroker. packageName and context are used only on first creation and are
		// ignored afterwards.
		if (defaultBroker.parcelHelper == null) {
			defaultBroker.parcelHelper = new ParcelHelper(packageName, context);
		}
		return defaultBroker.parcelHelper;
	}

	public ParcelHelper getDefaultParcelHelper(Context context) {
		// With a null context and nothing cached, this returns null. This cache belongs to this
		// instance and is separate from the one the other overload fills on defaultBroker.
		if (parcelHelper == null && context != null) {
			parcelHelper = new ParcelHelper(
					AppVariables.DEFAULT_PACKAGE_PREFIX, context);
		}
		return parcelHelper;
	}

	public Config getSetDefaultConfig(Config config) {
		/*
		 * if a new config is passed then it replaces the current config,
		 * otherwise you check if there is an already stored config in result
		 * set and initialize the current config with that. Otherwise, the
		 * current config is initialized with a new default config
		 */

		if (config != null) {
			this.config = config;

		} else if (getResultSet(AppVariables.CONFIG_RESULTSET_OBJECT) != null) {
			this.config = (Config) getResultSet(AppVariables.CONFIG_RESULTSET_OBJECT);
		} else {
			this.config = new Config();
		}

		return this.config;
	}

	public LocationManager getDefaultLocationManager() {
		if (locationManager == null) {
			locationManager = new LocationManager();
		}
		return locationManager;
	}

	public JSONSavedDealParser getDefaultSavedDeal() {
		if (savedDealObject == null) {
			savedDealObject = new JSONSavedDealParser();
		}
		return savedDealObject;
	}

	public AsyncImageLoader getDefaultImageLoader(Context context) {
		if (imageLoader == null) {
			// The loader keeps the application context rather than the given one, so it does not
			// hold on to an Activity.
			imageLoader = new AsyncImageLoader(context.getApplicationContext(),
					0);
		}
		return imageLoader;
	}

	public AsyncImageLoader getFeaturedDealImageLoader(Context context,
			int iconMissing) {
		// iconMissing takes effect only on the first call; later calls get the existing loader
		// unchanged.
		if (featuredDealLoader == null) {
			featuredDealLoader = new AsyncImageLoader(
					context.getApplicationContext(), iconMissing);
		}
		return featuredDealLoader;
	}

	/**
	 * This method will record that a coupon view event has occurred
	 * 
	 * @param inputParam
	 *            , optional paramaters
	 */
	public void CouponViewApiRequest(HashMap<String, String> inputParam) {

		// Craft the URL
		Url url = new Url();
		// Fire-and-forget: with no delegate, the response is not passed to any result set. Unlike
		// the fetch methods, inputParam is added without a null check.
		url.setDelegate(null);
		url.setBaseUrl(baseUrl);
		url.setMethod("coupon/view/");
		url.addParams(defaultParams);
		url.addParams(inputParam);

		url.fetch();
	}

	/**
	 * This method will record that a deal interaction event has occurred
	 * 
	 * @param inputParam
	 *            , optional paramaters
	 */
	public void DealInteractionApiTrackRequest(HashMap<String, String> inputParam) {

		// Craft the URL
		Url url = new Url();
		// Same fire-and-forget pattern as CouponViewApiRequest.
		url.setDelegate(null);
		url.setBaseUrl(baseUrl);
		url.setMethod("coupon/interaction/");
		url.addParams(defaultParams);
		url.addParams(inputParam);

		url.fetch();
	}

	/**
	 * This method will record the redeem results instance on the backed
	 * 
	 * @param inputParam
	 *            , optional paramaters
	 */
	public void RedeemResultsApiTrackRequest(HashMap<String, String> inputParam) {

		// Craft the URL
		Url url = new Url();
		url.setDelegate(null);
		url.setBaseUrl(baseUrl);
		url.setMethod("coupon/redeemresult/");
		url.addParams(defaultParams);
		url.addParams(inputParam);

		url.fetch();
	}

	/**
	 * This method will record the consumer info on the backed
	 * 
	 * @param inputParam
	 *            , optional paramaters
	 */
	public void ConsumerInfoApiTrackRequest(HashMap<String, String> inputParam) {

		// Craft the URL
		Url url = new Url();
		url.setDelegate(null);
		url.setBaseUrl(baseUrl);
		url.setMethod("consumer/register/");
		url.addParams(defaultParams);
		url.addParams(inputParam);
		url.fetch();
	}

	/**
	 * This method will record the push token info on the backed
	 * 
	 * @param pushTokenString
	 *            , the push token to register
	 */
	public void pushTokenRequest(String pushTokenString) {

		HashMap<String, String> inputParam = new HashMap<String, String>();
		// The token is sent under "pushToken" together with the shared default parameters.
		inputParam.put("pushToken", pushTokenString);
		// Craft the URL
		Url url = new Url();
		url.setDelegate(null);
		url.setBaseUrl(baseUrl);
		url.setMethod("device/pushtoken/");
		url.addParams(defaultParams);
		url.addParams(inputParam);
		url.fetch();
	}
}
