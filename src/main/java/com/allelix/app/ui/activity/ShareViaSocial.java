/*
 * Lets the user edit a prefilled message and send it by the channel named in the ServiceType
 * extra. The screen adds an editable field and a send button to an inflated layout. The click
 * handler then posts to Facebook, posts to Twitter (after authorizing if no token is stored),
 * opens an email chooser, or opens the SMS app. Twitter posts run on a worker thread and report
 * back through mHandler as a toast. A Facebook login success posts the message again from the
 * stored field.
 */
package com.allelix.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.twitter.android.TwitterApp;
import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.ParcelHelper;
import com.allelix.core.model.Consumer;
import com.allelix.core.social.FacebookConnect;
import com.allelix.core.social.FacebookConnectDelagate;

public class ShareViaSocial extends Activity implements FacebookConnectDelagate {

	private String merchantId, strMessage, txtMessage, merchantName, appUrl, offerTitle;
	private Button btn_submit;
	private String ServiceType;
	private String twitter_consumer_key, twitter_secret_key, ImageUrl;
	private Facebook facebook;
	private FacebookConnect connect;
	private com.allelix.core.model.Message message;
	private TwitterApp mTwitter;
	private ParcelHelper parcelHelper;

	/**
	 * The no-argument Handler binds to the thread that creates the activity, so the worker
	 * thread's result is shown as a toast there. what 0 means posted; any other value means error.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text;
			if (msg.what == 0) {
				text = Html.fromHtml(
						getResources().getString(parcelHelper.getStringId("twitter_response_posted_toast_text"))).toString();

			} else {
				text = Html
						.fromHtml(getResources().getString(parcelHelper.getStringId("twitter_response_error_toast_text")))
						.toString();
			}
			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Called when Twitter authorization finishes. It posts txtMessage, the text captured at the
	 * last send click.
	 */
	public final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {
			String username = mTwitter.getUsername();
			if (username.equals("")) {
			}
			postToTwitter(txtMessage);
		}

		@Override
		public void onError(String value) {
			Toast.makeText(ShareViaSocial.this, "Twitter connection failed", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Expects the intent to carry extras. ServiceType is compared with equals on each click, so it
	 * must be present.
	 */
	@Override
	public void onStartActivity() {
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		setContentView(parcelHelper.getLayoutId("message"));

		twitter_consumer_key = getResources().getString(parcelHelper.getStringId("twitter_consumerkey"));
		twitter_secret_key = getResources().getString(parcelHelper.getStringId("twitter_secretkey"));

		// Getting Bundle parameters
		Bundle extras = getIntent().getExtras();
		ServiceType = extras.getString("ServiceType");
		strMessage = extras.getString("message");
		// getInt returns 0 for a missing key, so merchantId is then "0".
		merchantId = extras.getInt("merchantId") + "";
		appUrl = extras.getString("appUrl");
		offerTitle = extras.getString("offerTitle");
		merchantName = extras.getString("merchantName");		
		ImageUrl = Broker.getDefaultBroker().getSetDefaultConfig(null).getMerchantImageUrl();
		// The image URL is the base URL, then the id, a dot and the format. For example, id 42
		// with format png ends in "42.png".
		ImageUrl = ImageUrl + merchantId + "." + Broker.getDefaultBroker().getSetDefaultConfig(null).getMerchantImageFormat();

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		// A fresh copy of the layout gets its label hidden and the editable field and send button
		// appended, then replaces the content view.
		View layout_message = inflater.inflate(parcelHelper.getLayoutId("message"), null);
		layout_message.findViewById(parcelHelper.getItemId("message")).setVisibility(View.GONE);
		// Built in code rather than in the layout, and holds the incoming message as editable
		// text.
		final EditText messageField = new EditText(this.getApplicationContext());
		messageField.setText(strMessage, TextView.BufferType.EDITABLE);
		btn_submit = new Button(this.getApplicationContext());
		btn_submit.setText(getResources().getText(parcelHelper.getStringId("share_button_send_text")));
		btn_submit.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		btn_submit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		((ViewGroup) layout_message).addView(messageField);
		((ViewGroup) layout_message).addView(btn_submit);
		setContentView(layout_message);

		// Reads the typed text, decodes the HTML in the share text and title, and then branches on
		// ServiceType. Any value other than facebook, twitter or email falls through to SMS.
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txtMessage = "" + messageField.getEditableText();
				String content_text = getResources().getString(parcelHelper.getStringId("share_facebook_deal_text"));

				if (content_text != null)
					content_text = Html.fromHtml(content_text).toString();

				// offerTitle is overwritten, so each later click decodes the already-decoded title
				// again.
				if (offerTitle != null)
					offerTitle = Html.fromHtml(offerTitle).toString();
				// ------------------Facebook------------------//
				if (ServiceType.equals("facebook")) {
					// The title reads "<offer> at <merchant>", and the app name plus " App" fills
					// the caption slot. Unlike the other branches, the Facebook branch leaves the
					// screen open.
					message = new com.allelix.core.model.Message(offerTitle + " at " + merchantName, txtMessage.toString(), ""
							+ getResources().getString(parcelHelper.getStringId("app_name")), appUrl, getResources().getString(
							parcelHelper.getStringId("app_name")) + " App", content_text, ImageUrl);
					postToFacebook(message);
				} else if (ServiceType.equals("twitter")) { // ------------------Twitter------------------//

					// A new TwitterApp is built on every click, using the consumer keys read in
					// onStartActivity.
					mTwitter = new TwitterApp(ShareViaSocial.this, twitter_consumer_key, twitter_secret_key);
					mTwitter.setListener(mTwLoginDialogListener);
					// Posts at once when a token is already stored; otherwise it authorizes first and
					// the listener posts.
					if (mTwitter.hasAccessToken()) {
						postToTwitter(txtMessage.toString());
					} else {
						try {
							mTwitter.authorize();
						} catch (Exception exception) {
						}
					}
				} else if (ServiceType.equals("email")) { // ------------------Email
															// Message------------------//

					Functions function = new Functions();
					// Sends with an empty recipient list and a fixed subject and body from
					// resources; the typed text is not used.
					Intent mail = function.sendMail(
							new String[] {},
							Html.fromHtml(
									getResources().getString(parcelHelper.getStringId("about_email_subject_text"))).toString(),
							Html.fromHtml(
									getResources().getString(parcelHelper.getStringId("about_email_message_text"))).toString());
					ShareViaSocial.this.startActivity(Intent.createChooser(mail, "send email:"));
					closeActivity();
				} else { // ------------------SMS Message------------------//

					Intent sms = new Intent(Intent.ACTION_VIEW);
					sms.putExtra("sms_body", txtMessage.toString());
					sms.setType("vnd.android-dir/mms-sms");
					ShareViaSocial.this.startActivity(sms);
					closeActivity();
				}
			}
		});

	}

	/**
	 * updateStatus runs on a new thread, and any exception turns into what=1. The screen closes at
	 * once without waiting, and the toast still appears because mHandler uses the application
	 * context.
	 */
	private void postToTwitter(final String text) {
		new Thread() {
			@Override
			public void run() {
				int what = 0;
				try {
					mTwitter.updateStatus(text);
				} catch (Exception e) {
					what = 1;
				}
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		}.start();
		closeActivity();

	}

	private void closeActivity() {
		this.finish();
	}

	/**
	 * Keeps the Facebook object so onActivityResult can forward authorization results.
	 */
	private void postToFacebook(com.allelix.core.model.Message message) {
		connect = new FacebookConnect(this);
		facebook = connect.getFacebookObject();
		connect.postToFacebook(message);
	}

	/**
	 * After a login completes, it posts the Message built by the last send click.
	 */
	@Override
	public void onLoginSuccess(FacebookConnect facebookConnect) {
		connect.postToFacebook(message);
	}

	@Override
	public void onLoginFailed(FacebookConnect facebookConnect) {
		// Not in use

	}

	@Override
	public void facebookResponse(Consumer consumer) {
		// Not in use
	}

	@Override
	public void onActivityResult(Intent intent, int requestCode, int resultCode) {
		if (facebook != null)
			facebook.authorizeCallback(requestCode, resultCode, intent);

	}

	public void onActivityPause() {
		// Not in use

	}

	@Override
	public void onActivityResume() {
		// Not in use
	}

	@Override
	public void onActivityCallBack(Intent intent) {
		// Not in use

	}

	@Override
	public void responseSuccess(String resultXml) {
		// Not in use

	}
}
