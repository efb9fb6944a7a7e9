/*
 * Wraps a Facebook session for an activity that must also implement FacebookConnectDelagate: it
 * restores a saved token, logs in when the session is invalid, posts a Message to the user's feed
 * and fetches the user's profile as a Consumer. Posting runs through an AsyncLoader that calls
 * back into this object, while the profile lookup uses a plain thread and a Handler; the message,
 * raw profile response and parsed consumer live in fields shared by the starting calls and these
 * callbacks.
 */
package com.allelix.core.social;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.allelix.core.AsyncLoader;
import com.allelix.core.AsyncLoaderDelegate;
import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.ParcelHelper;
import com.allelix.core.model.Consumer;
import com.allelix.core.model.FacebookResponse;
import com.allelix.core.model.Message;
import com.allelix.core.parser.JSONConsumerParser;
import com.allelix.core.parser.JSONFacebookErrorParser;
import com.allelix.core.parser.JSONFacebookResponseParser;
import com.allelix.core.resultset.ResultSet;
import com.allelix.core.resultset.ResultSetDelegate;

/**
 * This class provides a connection to Facebook for the Facebook Share
 * functionality
 * 
 */
public class FacebookConnect implements ResultSetDelegate, AsyncLoaderDelegate {

	/** The func. */
	private Functions func;

	/** The delegate. */
	private FacebookConnectDelagate delegate;

	/** The FB_ application_ id. */
	private String FB_APPLICATION_ID;

	/** The facebook. */
	public Facebook facebook;

	/** The activity. */
	private Activity activity;
	
	private ParcelHelper parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(null);
	private Message message;
	
	private AsyncLoader asyncLoader;
	private Consumer consumer;
	private String facebookResonse;

	/**
	 * The cast runs outside the try, so an activity that does not implement the delegate interface
	 * throws ClassCastException here.
	 */
	public FacebookConnect(Activity activity) {
		delegate = (FacebookConnectDelagate) activity;
		try {
			FB_APPLICATION_ID = activity.getResources().getString(
					parcelHelper.getStringId("facebook_apikey"));
			this.activity = activity;
			facebook = new Facebook(FB_APPLICATION_ID);
			func = new Functions();
			String tokenId = func.getSharedPreferences(this.activity,
					"access_token", null);
			// A token saved by an earlier login is restored so that isSessionValid can pass
			// without showing the login dialog again.
			if (tokenId != null) {
				facebook.setAccessToken(tokenId);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Method to Login to user's Facebook account
	 */

	public void login() {
		// Asks for the publish_stream permission; only a completed login saves the new token and
		// notifies the delegate, a Facebook error shows a toast with its message and code, and
		// dialog errors and cancels are ignored.
		facebook.authorize(activity, new String[] { "publish_stream" },
				new Facebook.DialogListener() {
					@Override
					public void onComplete(Bundle values) {
						func.setPreferences(activity,
								"access_token",
								facebook.getAccessToken());
						delegate.onLoginSuccess(FacebookConnect.this);
					}

					@Override
					public void onFacebookError(FacebookError e) {
						Toast.makeText(activity, e.getMessage() + " - " + 
								e.getErrorCode(), Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onError(DialogError e) {

					}

					@Override
					public void onCancel() {

					}
				});
	}

	/**
	 * Method to Facebook the Deal using user's Facebook Account
	 */
	public void postToFacebook(Message message) {
		// Without a valid session only the login starts; the message is not kept, so nothing is
		// posted once the login completes.
		if (facebook.isSessionValid()) {
			this.message = message;
			// This object is the loader's delegate: its loadInBackGround performs the post and its
			// deliverResult passes the response to onFacebookResponse.
			asyncLoader = new AsyncLoader(activity);
			asyncLoader.setDelegate(this);
			asyncLoader.forceLoad();
		} else
			login();
	}

	
	/**
	 * Posts the current message to the user's feed and returns the raw response.
	 */
	public String loadInBackground() {
		Bundle parameters = new Bundle();
		parameters.putString("message", message.getMessage());
		parameters.putString("from", message.getFrom());
		parameters.putString("link", message.getLink());
		parameters.putString("caption", message.getCaption());
		parameters.putString("name", message.getName());
		parameters.putString("description", message.getDescription());
		parameters.putString("picture", message.getPicture());

		// Any exception from the request leaves the response null, which onFacebookResponse
		// ignores without a toast.
		String response = null;
		try {
			response = facebook.request("me/feed", parameters, "POST");// Posting the
																// data to user's
																// facebook
																// account will
																// return the
																// response
		} catch (Exception e) {
		}
		return response;
	}
	
	@Override
	public void didComplete(ResultSet resultSet) {
		// Forwards whatever consumer the last profile lookup stored, which is null if none has
		// finished.
		delegate.facebookResponse(consumer);
		
	}

	@Override
	public void didFail(ResultSet resultSet) {
		
	}
	
	/**
	 * Method to get Consumer detail
	 * @return
	 */
	public Consumer getConsumer() {
		// Created on the calling thread, so the response runnable is posted back to that thread's
		// message queue.
		final Handler facebookResponseHandler = new Handler();
		if (facebook.isSessionValid()) {
			final Bundle parameters = new Bundle();
			parameters
					.putString(
							"fields",
							"id,first_name,last_name,gender,locale,username,timezone,verified,birthday,email,hometown,location");
			parameters.putString("access_token", facebook.getAccessToken());

			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The response is kept in a field for FacebookConsumerResponseRunnable to
						// read; an exception skips the post, so no callback follows.
						facebookResonse = facebook.request("me", parameters);
						facebookResponseHandler
								.post(FacebookConsumerResponseRunnable);
					} catch (Exception e) {
					}
				}
			});
			t.start();

		} else {
			login();
		}
		// Returns before the thread finishes, so this is the consumer from an earlier lookup or
		// null; the new one reaches the delegate through facebookResponse.
		return consumer;
	}

	/**
	 * Shows a toast for the response of a shared post
	 */
	public void onFacebookResponse(Object results) {
		if (results != null) {
			JSONFacebookResponseParser parser = new JSONFacebookResponseParser();
			FacebookResponse response = parser.parseData((String) results);
			if (response != null) {
				// A response with an id counts as posted; a parsed response without one shows the
				// error toast, and a null parse result shows nothing.
				if (response.getId() != null) {
					Toast.makeText(
							activity.getApplicationContext(),
							Html.fromHtml(activity
									.getResources()
									.getString(
											parcelHelper.getStringId("facebook_response_posted_toast_text"))),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							activity.getApplicationContext(),
							Html.fromHtml(activity
									.getResources()
									.getString(
										parcelHelper.getStringId("facebook.response.error.toast.text"))),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * This method acts as a public getter for the facebook object that we
	 * created
	 */
	public Facebook getFacebookObject() {
		return facebook;
	}

	/**
	 * Handles the consumer details response; an error code 109 clears the
	 * stored token and logs in again
	 */
	Runnable FacebookConsumerResponseRunnable = new Runnable() {
		@Override
		public void run() {
			if (facebookResonse != null && facebookResonse.length() > 0) {
				JSONFacebookErrorParser errorParser = new JSONFacebookErrorParser();
				FacebookResponse errorResponse = errorParser.parseData(facebookResonse);
				// Each response is first parsed as an error; any other code, or no error object,
				// falls through to consumer parsing.
				if (errorResponse != null && errorResponse.getCode() == 109) {
					// A null value removes the stored token, so the next start restores none.
					func.setPreferences(activity,
							"access_token", null);
					facebook.setAccessExpires(0);
					// Clearing the token in memory as well as in preferences makes the current
					// session invalid, not only the next start.
					facebook.setAccessToken(null);
					login();
				} else {
					JSONConsumerParser consumerParser = new JSONConsumerParser();
					consumer = consumerParser.parseData(facebookResonse);
					delegate.facebookResponse(consumer);
				}
			}
		}
	};

	@Override
	public String loadInBackGround(Object results) {
		// Its argument is ignored; the post uses the message stored by postToFacebook.
		return loadInBackground();
	}
	
	@Override
	public void onLoadingStart() {
	}
	
	@Override
	public void onCanceled(Object results) {
	}
	
	@Override
	public void deliverResult(Object results) {
		onFacebookResponse(results);
	}
}
