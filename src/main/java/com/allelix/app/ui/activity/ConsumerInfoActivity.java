/*
 * Collects a user's first name, last name, email and phone, prefilled from the default Consumer
 * when one exists, and sends them to the consumer info API along with the consumer's other stored
 * profile fields. onStartActivity loads the layout and calls onActivityCreated, which renders an
 * HTML sign-up text in a transparent WebView, finds the edit fields and wires the sign-up button.
 * onClickSignUp validates the form, updates the Consumer, URL-encodes the values into a parameter
 * map, records a registration preference and moves on to the tab screen. The back key returns to
 * the sign-in screen instead.
 */
package com.allelix.app.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.CustomWebViewClient;
import com.allelix.core.Functions;
import com.allelix.core.ParcelHelper;
import com.allelix.core.model.Consumer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ConsumerInfoActivity extends Activity {
	private Consumer consumer;
	private EditText editFName, editLName, editEmail, editPhone;
	private ParcelHelper parcelHelper;

	/** onStartActivity </br>
	 * Initializes the activity: loads the layout through the parcel helper
	 * and sets up the views.
	 * */
	@Override
	public void onStartActivity() {
		// Must run before setContentView and onActivityCreated, which resolve the layout, views
		// and strings by name through it.
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		setContentView(parcelHelper.getLayoutId("user_info"));
		
		onActivityCreated();
	}

	/**
	 * Starts the tab screen and finishes this one so the form is not left on the back stack; the
	 * fade transition is applied only when SDK_INT is above 4.
	 */
	private void startCouponListActivity() {
		startActivity(getCustomTabActivity());
		finish();
		if (Build.VERSION.SDK_INT > 4) {
			CustomAnimation ca = new CustomAnimation();
			ca.showFadingAnimation(this);
		}

	}

	private void onActivityCreated() {
		
		WebView webView = (WebView) findViewById(parcelHelper.getItemId("webview"));
		
		Resources res = getResources();
		String text = res.getString(parcelHelper.getStringId("registration_label_signup_text"));
		// Color 0 is fully transparent, so the layout behind the WebView shows through.
		webView.setBackgroundColor(0);
		webView.loadData(text, "text/html", null);
		webView.setWebViewClient(getWebViewClient());

		editFName = (EditText) findViewById(parcelHelper.getItemId("edit_fname"));
		editLName = (EditText) findViewById(parcelHelper.getItemId("edit_lname"));
		editEmail = (EditText) findViewById(parcelHelper.getItemId("edit_email"));
		editPhone = (EditText) findViewById(parcelHelper.getItemId("edit_phone"));

		final Button btnSubmit = (Button) findViewById(parcelHelper.getItemId("btn_signup"));
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onClickSignUp();
			}
		});

		// populating data grid
		populateDataGrid();
	}

	private void populateDataGrid() {
		// When no default consumer exists, the fields stay blank and consumer stays null until
		// sign-up creates one.
		consumer = Consumer.getDefaultConsumer();
		if (consumer != null) {
			editFName.setText(consumer.getFirstName());
			editLName.setText(consumer.getLastName());
			editEmail.setText(consumer.getEmail());
			editPhone.setText(consumer.getPhoneNumber());
		}
	}

	/* Redirect to next activity */
	public void onClickSignUp() {

		Functions func = new Functions();
		String fn = editFName.getText().toString().trim();
		String ln = editLName.getText().toString().trim();
		String email = editEmail.getText().toString().trim();

		// Names and email are checked after trimming, so a field holding only spaces counts as
		// empty; phone is optional.
		if (fn.length() == 0 || ln.length() == 0 || email.length() == 0) {

			func.showAlertDialog(
					this,
					"",
					getResources().getString(
							parcelHelper.getStringId("registration_dialog_incomplete_text")),
					getResources().getString(
							parcelHelper.getStringId("registration_dialog_button_close_text")));

		} else if (!func.isEmailValid(email)) {
			func.showAlertDialog(
					this,
					"",
					getResources().getString(
							parcelHelper.getStringId("registration_dialog_invalidemail_text")),
					getResources().getString(
							parcelHelper.getStringId("registration_dialog_button_close_text")));

		} else {
			// Without a default consumer, a new one is created here to hold the entered values.
			if (consumer == null) {
				consumer = new Consumer();
			}

			// The consumer stores the trimmed text that was checked above.
			consumer.setFirstName(editFName.getText().toString().trim());
			consumer.setLastName(editLName.getText().toString().trim());
			consumer.setEmail(editEmail.getText().toString().trim());
			// Phone is stored untrimmed, unlike the other three fields.
			consumer.setPhoneNumber(editPhone.getText().toString());

			//user info params for sending to userinfo api
			fn = editFName.getText().toString().trim();
			ln = editLName.getText().toString().trim();
			email = editEmail.getText().toString().trim();
			String phone = editPhone.getText().toString();

			String dob = consumer.getDob();
			String pc = consumer.getPostCode();
			String locale = consumer.getLocale();
			// Appending "" converts the value to a String, so timezone and gender are never null
			// after these lines.
			String timezone = consumer.getTimezone() + "";
			String fbId = consumer.getId();
			String gender = consumer.getGenderBoolean() +"";
			String username = consumer.getUserName();
			String location = consumer.getLocation();
			String link = consumer.getLink();
			String verified = consumer.getVerified();

			// encode strings
			try {
				// URLEncoder turns spaces into "+" and other reserved characters into %XX escapes,
				// so "Ann Lee" becomes "Ann+Lee". Optional fields are encoded only when present;
				// an empty phone, postcode, username, location or verified value becomes null.
				fn = URLEncoder.encode(fn, "UTF-8");
				ln = URLEncoder.encode(ln, "UTF-8");
				email = URLEncoder.encode(email, "UTF-8");

				phone = (phone!=null&&phone.length()>0) ? URLEncoder.encode(phone, "UTF-8") : null;
				dob = (dob!=null) ? URLEncoder.encode(dob, "UTF-8") : null;
				pc = (pc!=null&&pc.length()>0) ? URLEncoder.encode(pc, "UTF-8") : null;
				locale = (locale!=null) ? URLEncoder.encode(locale, "UTF-8") : null;
				timezone = (timezone!=null) ? URLEncoder.encode(timezone, "UTF-8") : null;
				fbId = (fbId!=null) ? URLEncoder.encode(fbId, "UTF-8") : null;
				username = (username!=null&&username.length()>0) ? URLEncoder.encode(username, "UTF-8") : null;
				location = (location!=null&&location.length()>0) ? URLEncoder.encode(location, "UTF-8") : null;
				// link is always sent as null, whatever the consumer holds.
				link = null;
				verified = (verified!=null&&verified.length()>0) ? URLEncoder.encode(verified, "UTF-8") : null;

			} catch (UnsupportedEncodingException e1) {
			}

			// HashMap accepts null values, so absent optional fields are still put under their
			// keys with a null value; gender is sent without encoding.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("firstName",fn);
			params.put("lastName",ln);
			params.put("gender", gender);
			params.put("phoneNumber", phone);
			params.put("email", email);
			params.put("postcode", pc);
			params.put("dob", dob);
			params.put("link", link);
			params.put("locale", locale);
			params.put("fbId", fbId);
			params.put("fbUsername", username);
			params.put("fbVerified", verified);

			Broker.getDefaultBroker().ConsumerInfoApiTrackRequest(params);
			
			// remember that the user has registered
			func.setPreferences(this, AppVariables.IS_REGISTERED_FB_USER, 1L);
			
			// Navigation happens last, after the request has been handed to the broker and the
			// preference stored; this activity finishes inside startCouponListActivity.
			startCouponListActivity();

		}
	}

	@Override
	public void onActivityPause() {

	}

	@Override
	public void onActivityResume() {

	}

	@Override
	public void onActivityCallBack(Intent intent) {
		// Stores the new intent and rebuilds the views, which also prefills the fields again from
		// the default consumer.
		setIntent(intent);
		onActivityCreated();
	}

	// this will call when user click on physical back button of the device and
	// exit from activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the sign-in screen, finishes this one and slides left to right, then the
		// event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(getSignInActivity());
			finish();
			if (Build.VERSION.SDK_INT > 4) {
				CustomAnimation ca = new CustomAnimation();
				ca.showSlidingAnimationLeftToRight(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returning false ignores the search key on this screen.
	 */
	public boolean onSearchRequested() {
		return false;
	}

	public void onActivityResult(Intent intent, int requestCode, int resultCode) {

	}

	public Intent getCustomTabActivity() {
		return new Intent(this, CustomTabActivity.class);
	}

	public Intent getSignInActivity() {
		return new Intent(this, SignInActivity.class);
	}

	public CustomWebViewClient getWebViewClient() {

		return new CustomWebViewClient(this);
	}
}
