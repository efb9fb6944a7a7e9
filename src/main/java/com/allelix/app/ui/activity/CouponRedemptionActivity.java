/*
 * Loads the redemption for one coupon and shows its outcome. onActivityStart takes the coupon from
 * the intent, or builds one from a "couponObjPos" extra of the form id-locationId, shows a loading
 * dialog, asks the broker for the redemption with this activity as delegate, and records a page
 * view. didComplete and didFail run on the UI thread, dismiss the dialogs and show either the
 * result's error messages or a network error. mDialogHandler moves timer and image events onto the
 * UI thread; a timed message opens a popup that can close the screen, open the report-deal screen
 * or turn itself off through the "turnmeoff" preference. closeThisActivity, set from the
 * report-deal result, decides in onRestart whether the screen finishes.
 */
package com.allelix.app.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.ParcelHelper;
import com.allelix.core.Tracker;
import com.allelix.core.model.Coupon;
import com.allelix.core.resultset.RedemptionResultSet;
import com.allelix.core.resultset.ResultSet;
import com.allelix.core.resultset.ResultSetDelegate;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class CouponRedemptionActivity extends Activity implements ResultSetDelegate {

	protected static final int DIALOG_CANCEL = 1;
	protected static final int DIALOG_OK = 0;
	public Coupon coupon;
	public RedemptionResultSet redemptionResultSet;
	private Functions functions;
	private static final int REPORTDEALACTIVITY = 22;
	/**
	 * True by default, so returning to this screen finishes it unless the report-deal screen came
	 * back with a result other than RESULT_CANCELED.
	 */
	private Boolean closeThisActivity = true;
	private Bitmap barCodeImage;
	private static final int IMAGE_LOADED = 912;
	private AlertDialog alertDialog = null;

	private ParcelHelper parcelHelper;

	private Dialog dialog;

	private Timer timer;

	private TimerTask timerTask;

	private Context context;

	private String value;

	private boolean isClickToCallDeal;

	private com.allelix.core.Dialog infoDialog;

	public Tracker tracker;

	/**
	 * Bound to the thread that creates the activity, so timer messages reach the views only
	 * through it; IMAGE_LOADED shows the bar code, DIALOG_OK opens the error popup, and other
	 * codes are ignored.
	 */
	private Handler mDialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IMAGE_LOADED:
				updateLayoutInUIThread();
				break;
			case DIALOG_OK:
				popUpErrorDialog();
				break;
			default:
				break;
			}
		}
	};

	public void onActivityStart(Context context) {
		Bundle extras = getIntent().getExtras();
		coupon = getIntent().getParcelableExtra("coupon");

		// The position string is read before the coupon check because it is the only source of the
		// coupon id when no coupon extra was given.
		value = extras.getString("couponObjPos");

		this.context = context;
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		infoDialog = null;
		isClickToCallDeal = false;
		functions = new Functions();
		if (coupon == null) {
			// For "123-45" the id becomes 123 and the location id "45"; these are the only two
			// values set on the new coupon.
			String[] idParts = value.split("-");
			int cId = Integer.parseInt(idParts[0]);

			coupon = new Coupon();
			coupon.setId(cId);
			coupon.setLocationId(idParts[1]);
		}

		// The flag is copied only when true; otherwise it keeps the false set above.
		if (extras.getBoolean(AppVariables.IS_CLICKTOCALL_DEAL_KEY)) {
			isClickToCallDeal = extras.getBoolean(AppVariables.IS_CLICKTOCALL_DEAL_KEY);
		}
		// Shown before the request so it covers the wait; dismissAllDialogs closes it when either
		// callback arrives.
		showLoadingDialog();

		// Api Redemption Track Request
		try {
			HashMap<String, String> deviceParams = new HashMap<String, String>();
			deviceParams.put("couponId", coupon.getId() + "");
			deviceParams.put("locationId", coupon.getLocationId());

			// get redemption
			redemptionResultSet = Broker.getDefaultBroker().fetchRedemption(deviceParams);
			// After this, the result set calls didComplete or didFail on this activity.
			redemptionResultSet.addDelegate(this);

		} catch (Exception e) {
			// No answer will come, so show the failure and close the loading dialog.
			didFail(redemptionResultSet);
		}

		trackPageView();

	}

	public void trackPageView() {
		try {
			// Tracking errors are ignored so that they do not stop the redemption screen.
			tracker = new Tracker();
			tracker.getInstance();
			tracker.start(this);
			tracker.trackPageView("/Offer/Redemption/");
			tracker.dispatch();
		} catch (Exception e) {
		}

	}

	private void showLoadingDialog() {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(getResources().getString(
				parcelHelper.getStringId("deal_dialog_loader_text")));

		alertDialog.show();

	}

	public void updateLayout() {
		getErrorMessages();

	}

	/**
	 * Must run on the UI thread; it hides the text code and shows barCodeImage in its place.
	 */
	private void updateLayoutInUIThread() {
		ImageView couponBarCode = (ImageView) findViewById(parcelHelper.getItemId("couponBarCode"));

		findViewById(parcelHelper.getItemId("ccodeText")).setVisibility(View.GONE);
		couponBarCode.setVisibility(View.VISIBLE);
		couponBarCode.setImageBitmap(barCodeImage);

	}

	/**
	 * Opens one dialog per error message in the result set; with no errors, nothing is shown.
	 */
	public void getErrorMessages() {
		try {
			if ((redemptionResultSet != null) && redemptionResultSet.getErrorMessages().size() > 0) {
				for (com.allelix.core.model.Error error : redemptionResultSet.getErrorMessages()) {
					new com.allelix.core.Dialog(this, error.getTitle(), error.getMessage(),
							true, true).show();

				}
			}

		} catch (Exception e) {
		}
	}

	/* Click to redirect report a deal page */
	public Intent getReportDealActivity() {
		Intent intent = new Intent(this, ReportDealActivity.class);
		intent.putExtra(AppVariables.COUPON, coupon);
		intent.putExtra("couponId", coupon.getId() + "");
		intent.putExtra("locationId", coupon.getLocationId());
		intent.putExtra("merchantId", coupon.getMerchantId() + "");
		return intent;
	}

	public void startReportDealActivity() {
		Intent intent = getReportDealActivity();
		startActivityForResult(intent, REPORTDEALACTIVITY);
	}

	private void dismissAllDialogs() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
	}

	/**
	 * This framework overload and the one taking the intent first apply the same rule to
	 * closeThisActivity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case (REPORTDEALACTIVITY): {
			if (resultCode == RESULT_CANCELED) {
				closeThisActivity = true;
			} else {
				closeThisActivity = false;
			}

			break;
		}
		}
	}

	/**
	 * Finishes the screen when closeThisActivity is true, then resets it to true, so a kept screen
	 * survives only one restart.
	 */
	public void onRestart() {
		super.onRestart();
		if (closeThisActivity == true) {
			this.finish();
		}
		closeThisActivity = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			tracker.stop();
			timer.cancel();
			timer.purge();
			dialog.dismiss();
			timer = null;
		} catch (Exception e) {
		}
	}

	/**
	 * The tick button closes the screen, the cross opens the report-deal screen for a result,
	 * return only dismisses the popup, and the check box writes the "turnmeoff" preference.
	 */
	public void popUpErrorDialog() {

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(parcelHelper.getLayoutId("popup_error_dialog"));
		dialog.show();

		dialog.findViewById(parcelHelper.getItemId("dialog_btn_tick")).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						closeCurrentActivity();
					}
				});
		dialog.findViewById(parcelHelper.getItemId("dialog_btn_cross")).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						startReportDealActivity();
					}

				});

		dialog.findViewById(parcelHelper.getItemId("dialog_btn_return")).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {

						dialog.dismiss();

					}
				});

		dialog.findViewById(parcelHelper.getItemId("dialog_chkbox_turnmeoff")).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						CheckBox chkbox = (CheckBox) dialog
								.findViewById(parcelHelper.getItemId("dialog_chkbox_turnmeoff"));
						if (chkbox.isChecked()) {
							// Storing "0" turns off the timed dialog in startTimerOperation.
							// Unchecking the box stores "1", which turns it back on.
							functions.setPreferences(CouponRedemptionActivity.this, "turnmeoff",
									"0", null);
						} else {
							functions.setPreferences(CouponRedemptionActivity.this, "turnmeoff",
									"1", null);
						}

					}

				});
	}

	public void closeCurrentActivity() {
		finish();
	}

	/**
	 * Schedules a single DIALOG_OK message after
	 * AppVariables.COUPON_REDEMPTION_ACTION_DIALOG_TIME_IN_MS unless "turnmeoff" holds "0"; a
	 * missing preference counts as enabled. The message goes through mDialogHandler so the popup
	 * opens on the UI thread.
	 */
	public void startTimerOperation() {
		String showDialogIfEnabled = functions.getSharedPreferences(
				CouponRedemptionActivity.this, "turnmeoff", null);
		if (showDialogIfEnabled == null || !showDialogIfEnabled.equals("0")) {

			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					mDialogHandler.sendEmptyMessage(DIALOG_OK);
				}
			};
			timer.schedule(timerTask, AppVariables.COUPON_REDEMPTION_ACTION_DIALOG_TIME_IN_MS);
		}
	}

	/**
	 * The coupon argument is not used; the answer comes from the flag read in onActivityStart.
	 */
	public boolean clickToCallDeal(Coupon coupon) {
		return isClickToCallDeal;
	}

	/**
	 * Records the call tap with the tracker and with the broker as interaction type "3" before
	 * dialing; ACTION_CALL with the tel: URI places the call directly.
	 */
	public void makeCall() {
		try {
			tracker.trackPageView("/Offer/Call/" + coupon.getId());
			tracker.trackEvent("Offer/ButtonClick", "Call", "/Offer/" + coupon.getId(), 1);
			tracker.dispatch();
		} catch (Exception e) {
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("couponId", coupon.getId() + "");
		params.put("locationId", coupon.getLocationId() + "");
		params.put("type", "3");
		Broker.getDefaultBroker().DealInteractionApiTrackRequest(params);
		try {
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + coupon.getPhone()));
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void didComplete(ResultSet resultSet) {
		// Result callbacks may arrive off the UI thread, so dialogs and views are touched only
		// inside runOnUiThread.
		runOnUiThread(new Runnable() {
			public void run() {
				dismissAllDialogs();

				updateLayout();
			}
		});
	}

	@Override
	public void didFail(ResultSet resultSet) {

		runOnUiThread(new Runnable() {
			public void run() {
				// Uses the context saved in onActivityStart, which is this activity.
				new com.allelix.core.Dialog(context, getResources().getString(parcelHelper.getStringId("error_network_default_text")),
						getResources().getString(parcelHelper.getStringId("error_network_slow_text")),true,true).show();
				dismissAllDialogs();
			}
		});
	}

	@Override
	public void onActivityPause() {
		try {

			// Cancels a pending popup when the screen pauses; if no timer was started, the
			// exception is ignored.
			timerTask.cancel();
			timer.cancel();
			timer.purge();
		} catch (Exception e) {

		}

	}

	@Override
	public void onActivityResume() {
		functions.onAppResumed(this);

		System.err.println("___________" + functions.getAvailableMemoryInfo(this));

	}

	@Override
	public void onActivityResult(Intent intent, int requestCode, int resultCode) {
		switch (requestCode) {
		case (REPORTDEALACTIVITY): {
			if (resultCode == RESULT_CANCELED) {
				closeThisActivity = true;
			} else {
				closeThisActivity = false;
			}

			break;
		}
		}

	}

	@Override
	public void onActivityCallBack(Intent intent) {

	}

	public void popUpActionRequired() {

	}

	@Override
	public void onStartActivity() {
		// Passes this activity as the context that didFail later uses for its dialog.
		onActivityStart(this);

	}

	public Functions getFunction() {
		return functions;
	}

	public Tracker getTracker() {
		return tracker;
	}

	public void setTracker(Tracker tracker) {
		this.tracker = tracker;
	}
}
