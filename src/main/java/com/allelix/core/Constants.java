/*
 * Holds shared keys and codes: intent and bundle extra names, API parameter names and default
 * values, deal-channel codes, error strings, and the intent actions and extras for C2DM push
 * registration. Every member is a static field, read directly as Constants.X, and no code here
 * uses another field's value.
 */
package com.allelix.core;

import com.allelix.app.ui.listactivity.SavedDealsListActivity;
import com.allelix.app.ui.listactivity.SearchableListActivity;

/**
 * Only static fields, no methods or instances; apart from the final group near the end, every
 * field is a plain static and can be reassigned at run time by any caller.
 */
public class Constants {

	public static String VIEW_TYPE_LIST = "viewTypeList";
	public static String VIEW_TYPE_MAP = "viewTypeMap";
	public static String VIEW_TYPE = "viewType";
	public static String CALL_BACK_ACTIVITY = "callBackActivity";
	public static String INDEX_VALUE = "index";
	public static String COUPON = "coupon";
	public static String COUPON_OBJECT_POSITION = "couponObjPos";
	public static String COUPON_ID = "couponId";
	public static String LOCATION_ID = "locationId";
	public static String LOCATION = "location";
	public static String NOP = "numberOfPeople";
	public static String NOP_BOOKING_REDEMPTION = "noOfPeople";
	public static String DATE = "date";
	public static String TIME = "time";
	public static String PHONE_NUMBER = "phoneNumber";
	public static String NAME_OF_BOOKING = "nameOfBooking";
	public static String EMAIL_KEY = "email";
	public static String USAGE_TIME_KEY = "usageTime";

	// The following are defined to be used in the Constants Case Statement

	public static int SMS = 0;
	/**
	 * The sharing targets get the distinct consecutive values 0 to 3, so any added target needs a
	 * value not already used here.
	 */
	public static int EMAIL = 1;
	public static int FACEBOOK = 2;
	public static int TWITTER = 3;

	public static int COUPONS_PER_REQUEST = 12;
	public static int IS_SELECTED = 1312;
	public static int IMAGE_ID = 1314;
	public static int TAG_OBJECT = 1315;
	/**
	 * The slash on both sides lets the name be placed between a storage root path and a file name
	 * without adding separators, e.g. root + "/mvc/" + "a.png".
	 */
	public static String IMAGE_CACHE_DIR_NAME = "/mvc/";
	public static String LOC_SD_CARD = "sdcard";
	public static String LOC_PHONE = "phone";
	public static String IMAGE_FORMAT_PNG = "png";
	public static String RESULTSET_OBJECT_ID = "resultSetObjectId";

	// Deal Type Featured or Normal
	public static String DEAL_TYPE_FEATURED = "feature";
	public static String DEAL_TYPE_NORMAL = "normal";
	public static String DEAL_TYPE = "dealType";
	public static String DEAL_TYPE_ONLINE = "dealTypeOnline";

	// API Parameters
	public static String COUPON_TYPE_KEY = "type";
	public static String COUPON_CHANNELS_KEY = "channels";
	public static String NON_LOCATION_BASED_KEY = "nonLocationBased";
	public static String IS_NATIONAL_KEY = "isNational";
	public static String IS_FEATURED = "featured";

	// Coupon Channel
	public static String DEFAULT_COUPON_TYPE = "0,1,2,3,4,5,6";
	/**
	 * The four channel codes here are exactly the IS_INSTORE_DEAL, IS_ONLINE_DEAL,
	 * IS_PHONECALL_DEAL and IS_BOOKING_DEAL values below (1, 4, 5, 6); changing one of those
	 * without this list leaves the default request out of step.
	 */
	public static String DEFAULT_COUPON_CHANNELS = "1,4,5,6";
	public static String IS_INSTORE_DEAL = "1";
	public static String IS_ONLINE_DEAL = "4";
	public static String IS_PHONECALL_DEAL = "5";
	public static String IS_BOOKING_DEAL = "6";
	public static String CONFIG_RESULTSET_OBJECT = "configResultSet";
	/**
	 * Index 0 is Sunday and 6 is Saturday, so a java.util.Calendar DAY_OF_WEEK value, where Sunday
	 * is 1, must have 1 subtracted before indexing.
	 */
	public static String[] daysOfWeek = { "Sun", "Mon", "Tue", "Wed", "Thu",
			"Fri", "Sat" };

	public static String LAUNCH_ACTIVITY = "launch_activity";
	public static String LATITUDE = "lat";
	public static String LONGITUDE = "lng";
	public static String TYPE = "type";
	public static String TARGET_LAT = "targetLat";
	public static String TARGET_LNG = "targetLng";

	// string constant for search string
	public static String SEARCH_STRING = "searchOfferString";
	public static String SEARCH = "search";
	public static String URL = "Url";

	// URL to get the Image Path
	public static String IMAGE_PATH_VAR_NAME = "path";
	public static String IMAGE_FORMAT_VAR_NAME = "format";

	// For Map View
	public static String MAP_ITEM_POSITION = "mapItemPosition";

	// Bundle Intent KE
	public static String SAVED_DEALS_LIST_ACTIVITY = "SavedDealsListActivity";

	public static String ALL_DEALS = "all_deals";
	public static String FEATURED_DEALS = "FeaturedDealsListActivity";
	public static String SEARCHABLE_LIST_ACTIVITY = "SearchableListActivity";
	public static String ONLINE_DEALS_LIST_ACTIVITY = "OnlineDealsListActivity";
	public static String LOCAL_DEALS_LIST_ACTIVITY = "LocalDealsListActivity";
	public static String FEATURED_LOCAL_DEALS_LIST_ACTIVITY = "FeaturedLocalDealsListActivity";
	public static String FEATURED_ONLINE_DEALS_LIST_ACTIVITY = "FeaturedOnlineDealsListActivity";
	public static String DEAL_INTERACTION_ACTIVITY = "DealInteractionActivity";
	public static String MAP_VIEW_ACTIVITY = "MapViewActivity";

	// ActivityManager Constants
	public static String ACTIVITY_MANAGER = "ActivityManager";
	public static String CALLING_ACTIVITY = "CallingActivity";
	public static String IS_CLICKTOCALL_DEAL_KEY = "isClickToCallDeal";

	// error specific
	public static String ERROR_CONNECTION_TIMED_OUT = "java.net.SocketTimeoutException";
	public static String ERROR_NO_MORE_DEALS = "noMoreDeals";
	public static String ERROR_NO_MORE_DEALS_LEVEL = "9999";
	public static String ERROR_BOOKING = "booking.error.unabletobook.dialog.title.text";
	public static String ERROR_CUSTOM_LEVEL = "99990";

	// user is registered with app using Facebook
	public static String IS_REGISTERED_FB_USER = "isRegisteredFBUser";

	// reload result from cache after an activity is called again
	public static String RELOAD_RESULTS_FROM_CACHE = "reloadResultsFromCache";

	// Key for coupon category
	public static String CATEGORY = "cats";
	public static String CATEGORY_ID = "catId";
	public static String CATEGORY_DEFAULT_TEXT_ALL = "All";

	// Request code passed on to the setResult class from the List Activity
	public static int CLOSE_ALL = 999999;
	public static int REQUEST_CODE_LISTACTIVITY = 29001;

	// Icon size and tab frame height
	public static int ICON_CATEGORY_WIDTH = 94;
	public static int DEFAULT_TAB_FRAME_HEIGHT = 460;

	// Preference Manager
	public static String BUNDLE_PARAMS = "bundleExtras";
	public static String CURRENT_SELECTED_TAB = "currentSelectedTab";
	public static String SHOW_HEADER_LAYOUT = "showHeaderLayout";

	// app state param
	public static String APP_State = "appState";
	public static String APP_State_ACTIVE = "1";
	public static String APP_State_INACTIVE = "0";

	/**
	 * These class literals name activity classes in the app UI package, so both of those classes
	 * must be present wherever this class is loaded.
	 */
	public static Class ClASS_SAVED_DEALS_LIST_ACTIVITY = SavedDealsListActivity.class;
	public static Class ClASS_SEARCHABLE_LIST_ACTIVITY = SearchableListActivity.class;

	/**
	 * 1 * 60000 gives 60000 milliseconds, i.e. one minute; multiplying the leading factor gives
	 * whole minutes.
	 */
	public static int COUPON_REDEMPTION_ACTION_DIALOG_TIME_IN_MS = 1 * 60000;
	/**
	 * These action strings must equal the names the platform's C2DM service broadcasts, character
	 * for character; any difference means no incoming intent matches.
	 */
	public static String C2DM_RETRY = "com.google.android.c2dm.intent.RETRY";
	public static String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
	public static String TAG = "C2DM";

	public static String EXTRA_UNREGISTERED = "unregistered";
	public static String EXTRA_ERROR = "error";
	public static String EXTRA_REGISTRATION_ID = "registration_id";

	/**
	 * The error codes the C2DM registration response can report, matched as exact strings.
	 */
	public static String ERR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	public static String ERR_ACCOUNT_MISSING = "ACCOUNT_MISSING";
	public static String ERR_AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";
	public static String ERR_TOO_MANY_REGISTRATIONS = "TOO_MANY_REGISTRATIONS";
	public static String ERR_INVALID_PARAMETERS = "INVALID_PARAMETERS";
	public static String ERR_INVALID_SENDER = "INVALID_SENDER";
	public static String ERR_PHONE_REGISTRATION_ERROR = "PHONE_REGISTRATION_ERROR";

	public static String WAKELOCK_KEY = "C2DM_LIB";

	public static String URI_SYNTAX_EXCEPTION = "Bad URL";

	/**
	 * Unlike most fields above, these are final, so the compiler inlines their values into any
	 * code that reads them.
	 */
	public static final String REQUEST_UNREGISTRATION_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
	public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
	public static final String EXTRA_SENDER = "sender";
	public static final String EXTRA_APPLICATION_PENDING_INTENT = "app";

	public static final String LAST_REGISTRATION_CHANGE = "last_registration_change";
	public static final String BACKOFF = "backoff";
	/**
	 * The Google Services Framework package, which provides the C2DM registration service.
	 */
	public static final String GSF_PACKAGE = "com.google.android.gsf";

	public static final String FB_ACESS_TOKEN = "access_token";
	public static final String BOOKING = "booking";

}
