/*
 * Launch screen that prepares shared app state and then hands off to the tab screen or the sign-in
 * screen. onCreate loads resources, sets the base URL and API key, and calls onActivityStart,
 * which copies device details into the Broker and asks for the user's location. The location
 * callbacks then fetch the config, and didComplete picks the next screen on the UI thread. If
 * location fails, a dialog opens; closing it retries the lookup through onActivityResult. Push
 * registration and launch tracking run once, during onCreate.
 */
package com.allelix.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.LocationManagerDelegate;
import com.allelix.core.ParcelHelper;
import com.allelix.core.StringFileLogicController;
import com.allelix.core.Tracker;
import com.allelix.core.model.Consumer;
import com.allelix.core.resultset.ConfigResultSet;
import com.allelix.core.resultset.ResultSet;
import com.allelix.core.resultset.ResultSetDelegate;
import com.allelix.core.social.FacebookConnect;
import com.allelix.core.social.FacebookConnectDelagate;

import vcc.com.google.android.gcm.GCM;

public class RootActivity extends android.app.Activity implements ActivityDelagate, ResultSetDelegate, FacebookConnectDelagate,
		LocationManagerDelegate {

	// Variables
	private Intent ctabActivityIntent;
	/**
	 * Created in onCreate before onActivityStart. Shared preferences, config fetch, dialogs and
	 * app open/close notices all go through it.
	 */
	private Functions function;
	private String sender;
	private String apiKey;
	private GCM gcmObject;
	private Tracker tracker;
	private Facebook facebook;
	private ParcelHelper parcelHelper;
	private LocationManager locationManager;
	private ConfigResultSet configResultSet;
	/**
	 * Whole days since the epoch, compared with the stored last_registration_change day.
	 */
	private long currentTimeInDays;
	private Intent signInActivityIntent;
	/**
	 * Request code for the child screen started in updateResultsInUi. A result with any code other
	 * than the location dialog's ends this activity in onActivityResult.
	 */
	private static final int REQUEST_CODE_FINISH = 33;
	private FacebookConnect facebookConnect;

	/**
	 * Passed to the location dialogs. When one closes, onActivityResult retries the location
	 * lookup instead of finishing.
	 */
	private static final int REQUEST_CODE_LOCATION_DIALOG = 44;

	/**
	 * Order matters here: parcelHelper must exist before any layout or string lookup, and both
	 * target intents must be set before updateResultsInUi can run.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(getApplicationContext());

		setContentView(parcelHelper.getLayoutId("main"));

		setTabActivity(new Intent(this, CustomTabActivity.class));
	
		setSignInActivity(new Intent(this,SignInActivity.class));

		// Set before onActivityStart starts the location lookup that leads to fetchConfig.
		Broker.getDefaultBroker().setBaseUrl(getResources().getString(parcelHelper.getStringId("app_baseUrl")));

		try {
			// Created first inside the try, because onActivityStart and setC2DMParamaters both use
			// it.
			function = new Functions();

			// Initializing c2dm sender
			sender = "" + Html.fromHtml(getResources().getString(parcelHelper.getStringId("c2dm_sender_email")));

			// Getting api key
			apiKey = getResources().getString(parcelHelper.getStringId("app_key"));

		} catch (Exception ex) {
		}

		// Read again outside the try, so the key is set even if the sender lookup threw.
		// onActivityStart copies apiKey into the Broker, so this must stay before it.
		apiKey = getResources().getString(parcelHelper.getStringId("app_key"));

		onActivityStart();

		// Push registration failures are ignored
		try {
			setC2DMParamaters();
		} catch (Exception ex) {
		}

		// Starts Tracking
		startTracking();
	}

	/**
	 * The intent started when the user goes straight to the tabs. It is replaced by whatever is
	 * passed here.
	 */
	public void setTabActivity(Intent intent) {
		ctabActivityIntent = intent;
	}
	
	/**
	 * The intent started when Facebook is enabled but there is no valid, registered session.
	 */
	public void setSignInActivity(Intent intent) {
		signInActivityIntent = intent;
	}

	/**
	 * Runs on the UI thread after the config arrives. Facebook off leads to the tab screen.
	 * Facebook on with a valid session and isRegisteredFBUser equal to 1 also leads to the tab
	 * screen. Any other case with Facebook on leads to sign-in.
	 */
	private void updateResultsInUi() {

		// If facebook is enabled then check for previous session of facebook
		// validate that session
		if (StringFileLogicController.getDefaultIntance(this).isFacebookEnabled()) {
			// Starts facebook connect
			facebookConnect = new FacebookConnect(this);
			// Kept in a field so onActivityResultCallBack can pass authorization results to it.
			facebook = facebookConnect.getFacebookObject();

			// Checks and redirects to Fb Signin activity
			if (facebook.isSessionValid() && (function.isRegisteredFBUser(this) == 1))
					startActivityForResult(ctabActivityIntent, REQUEST_CODE_FINISH);
			else
				startActivityForResult(signInActivityIntent, REQUEST_CODE_FINISH);

		}
			else
				startActivityForResult(ctabActivityIntent, REQUEST_CODE_FINISH);


		// Finishes straight after starting the child, so this screen does not stay behind it.
		finish();

	}

	/**
	 * Decides from three preferences whether to ask GCM for a registration. On first launch (flag
	 * not "1"), it sets the flag and registers. If the flag is "1" but the stored id is missing or
	 * one character or less, it registers again. If an id is present, it re-registers only after
	 * more than 7 days. For example, a last change on day 19000 and today 19008 gives 8, so it
	 * registers; on day 19007 it does not.
	 */
	private void setC2DMParamaters() {
		gcmObject = new GCM(getApplicationContext());

		// If push notification is enabled then start registering
		if (AppVariables.isPushNotificationEnabled) {

			String appOpenedFirstTime = function.getSharedPreferences(this, "appOpenedFirstTime", "0");
			String registration_id = function.getSharedPreferences(this, "registration_id", null);

			// Get current day number
			currentTimeInDays = getCurrentTimeInDays();

			// Get last date for device registration
			long lastRegistrationChange = function.getSharedPreferences(this, "last_registration_change",
					currentTimeInDays);

			// Get number of days elapsed since last registration
			int daysSinceLastRegistration = (int) (currentTimeInDays - lastRegistrationChange);

			if (appOpenedFirstTime != null && appOpenedFirstTime.equals("1")) {
				if (registration_id != null && registration_id.length() > 1) {
					if (daysSinceLastRegistration > 7)
						gcmObject.registerDevice();
				} else {
					function.setPreferences(this, "appOpenedFirstTime", "1");
					gcmObject.registerDevice();
				}
			} else {
				function.setPreferences(this, "appOpenedFirstTime", "1");
				gcmObject.registerDevice();
			}
		}
	}

	/**
	 * Integer division truncates. For example, 86,400,000 ms (one day) gives 1, and 86,399,999 ms
	 * gives 0. The divisor 1000*60*60*24 is computed as an int and fits.
	 */
	private long getCurrentTimeInDays() {
		long days = 0;

		try {
			days = (System.currentTimeMillis() / (1000 * 60 * 60 * 24));

		} catch (Exception ex) {
		}

		return days;

	}

	/**
	 * Facebook authorization results are forwarded first. Then the location dialog result retries
	 * the lookup, and any other result ends this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResultCallBack(requestCode, resultCode, data);
	
		// Location dialog closed: retry fetching the user location
		if (requestCode == REQUEST_CODE_LOCATION_DIALOG)
		{
			Broker.getDefaultBroker().getDefaultLocationManager().getUserLocation(locationManager, this);
		}
		else
		finish();
	}

	/**
	 * tracker or gcmObject is null if its setup threw. The catch absorbs that, so super.onDestroy
	 * still runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			tracker.stop();
			gcmObject.onDestroy();
		} catch (Exception ex) {
		}

		super.onDestroy();
	}

	/**
	 * Only the back key reports the app as closed; every key still gets the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			function.onAppClosed(this);

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackKeyPressed() {
		// Not in Use
	}

	/**
	 * Collects the SDK level, manufacturer, device id and version code. If one lookup throws, the
	 * later ones in the try stay null, and every value, null or not, is still stored in the
	 * Broker. The location request at the end reports back through onLocationChanged, gotLocation,
	 * onLocationFailed or onProviderDisabled.
	 */
	@Override
	public void onActivityStart() {
		function.onAppStart(this);
		String sdkVersion = null;
		String versionCode = null;
		String handsetType = null;
		String handsetId = null;

		TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().getSystemService(
				Context.TELEPHONY_SERVICE);

		// Kept in a field because retries from onActivityResult and onLocationChanged reuse it.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Get application & device parameters
		try {
			sdkVersion = Build.VERSION.SDK;
			handsetType = Broker.getDefaultBroker().getDefaultDevice().getDeviceManufacturer();
			handsetId = Broker.getDefaultBroker().getDefaultDevice().getDeviceId(telephonyManager);
			versionCode = function.getApplicationInfo("vc", this);
		} catch (Exception ex) {
		}

		// Setting application and device parameters in Broker class
		Broker.getDefaultBroker().setSdkVersion(sdkVersion);
		Broker.getDefaultBroker().setDeviceType(handsetType);
		Broker.getDefaultBroker().setVersionCode(versionCode);
		Broker.getDefaultBroker().setDeviceId(handsetId);
		Broker.getDefaultBroker().setApiKey(apiKey);
		Broker.getDefaultBroker().getDefaultDevice().setDeviceResolution(function.getScreenResolution(this));

		// Uses the resource-id overload of makeText, so the string id is looked up as text.
		Toast.makeText(getApplicationContext(), parcelHelper.getStringId("info.dialog.updating.location.text"),
				Toast.LENGTH_LONG).show();

		// Getting user location parameters
		Broker.getDefaultBroker().getDefaultLocationManager().getUserLocation(locationManager, this);
	}

	@Override
	public void onActivityResume() {
		// Not in Use
	}

	/**
	 * Passes results on only when a Facebook object was created in updateResultsInUi and Facebook
	 * is still enabled.
	 */
	@Override
	public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
		if ((facebook != null) && (StringFileLogicController.getDefaultIntance(this).isFacebookEnabled()))
			facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Runs after onActivityStart, so the Broker already holds the device values it reports. An
	 * exception at any step skips the remaining events and the dispatch.
	 */
	public void startTracking() {
		try {
			// Start Tracking
			tracker = new Tracker();
			tracker.getInstance();
			tracker.start(this);
			tracker.trackPageView("/AppLaunched");
			tracker.trackEvent("DeviceStat",
					"/DeviceType/",
					Broker.getDefaultBroker().getDefaultDevice().getDeviceManufacturer(), 1);
			tracker.trackEvent("DeviceStat", "/AppVersion/",
					Broker.getDefaultBroker().getVersionCode(), 1);
			tracker.trackEvent("DeviceStat", "/OSVersion/",
					Broker.getDefaultBroker().getSdkVersion(), 1);
			tracker.trackEvent("DeviceStat", "/PhoneEMEI/",
					Broker.getDefaultBroker().getDeviceId(), 1);

			tracker.dispatch();
		} catch (Exception ex) {
		}

	}

	/**
	 * The config result is handed to postConfigRequest first. runOnUiThread makes sure screen
	 * navigation runs on the UI thread, whichever thread delivers the result.
	 */
	@Override
	public void didComplete(ResultSet resultSet) {
		function.postConfigRequest(this, (ConfigResultSet) resultSet);
		runOnUiThread(new Runnable() {
			public void run() {
				updateResultsInUi();
			}
		});

	}

	// Called when data fetching fails
	@Override
	public void didFail(ResultSet resultSet) {

		runOnUiThread(new Runnable() {
			public void run() {
				function.showNetworkErrorDialog(RootActivity.this, null);
			}
		});
	}

	@Override
	public void onLoginSuccess(FacebookConnect connect) {
		// Not in use

	}

	@Override
	public void onLoginFailed(FacebookConnect connect) {
		// Not in use

	}

	@Override
	public void facebookResponse(Consumer consumer) {
		// Not in use

	}

	@Override
	public void responseSuccess(String resultXml) {
		// Not in use

	}

	/**
	 * A null location retries the lookup. A real one starts fetchConfig with this activity, which
	 * implements ResultSetDelegate.
	 */
	@Override
	public void onLocationChanged(Location newLocation) {
		if (newLocation != null) {
			configResultSet = function.fetchConfig(this);
		} else
			Broker.getDefaultBroker().getDefaultLocationManager().getUserLocation(locationManager, this);

	}

	/**
	 * Starts the config fetch without checking the location for null.
	 */
	@Override
	public void gotLocation(Location newLocation) {
		configResultSet = function.fetchConfig(this);

	}

	/**
	 * Shows a dialog with REQUEST_CODE_LOCATION_DIALOG, so closing it sends the retry through
	 * onActivityResult.
	 */
	@Override
	public void onLocationFailed() {
	
		runOnUiThread(new Runnable() {
			public void run() {
				function.showLocationActionDialog(
						RootActivity.this,
						""
								+ RootActivity.this.getResources().getText(
										parcelHelper.getStringId("error_dialog_location_network_off_text")),
						"" + RootActivity.this.getResources().getText(parcelHelper.getStringId("gps_dialog_button_accept_text")),
						REQUEST_CODE_LOCATION_DIALOG);
			}
		});
	}

	/**
	 * Same flow as onLocationFailed, with the location-off title as the message.
	 */
	@Override
	public void onProviderDisabled() {
	
		runOnUiThread(new Runnable() {
			public void run() {
				function.showLocationActionDialog(
						RootActivity.this,
						""
								+ RootActivity.this.getResources().getText(
										parcelHelper.getStringId("error_dialog_location_off_title_text")),
						"" + RootActivity.this.getResources().getText(parcelHelper.getStringId("gps_dialog_button_accept_text")),
						REQUEST_CODE_LOCATION_DIALOG);
			}
		});
	}
}
