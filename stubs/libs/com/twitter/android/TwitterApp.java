// Stand-in for TwitterApp, the helper over Twitter's sign-in and status updates that the app
// calls. Twitter cannot be reached, so authorize signs in at once as the account in
// account.properties (beside this file, on the class path), keeping the token in the app's
// preferences, and updateStatus keeps each status in getStatuses().
package com.twitter.android;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class TwitterApp {
	private static final String PREFERENCES = "twitter_stand_in";
	private static final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());

	private final SharedPreferences preferences;
	private final String consumerKey;
	private TwDialogListener listener;

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	public TwitterApp(Activity context, String consumerKey, String secretKey) {
		this.preferences = context.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		this.consumerKey = consumerKey;
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		return preferences.getString("access_token", null) != null;
	}

	/**
	 * Signs in as the stand-in account, stores its token and calls the listener's onComplete with
	 * the user name (onError when the account file cannot be read).
	 */
	public void authorize() {
		Properties account = new Properties();
		try {
			InputStream in = TwitterApp.class.getResourceAsStream("account.properties");
			if (in == null) {
				throw new IOException("account.properties is not on the class path");
			}
			try {
				account.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			if (listener != null) {
				listener.onError(e.getMessage());
			}
			return;
		}
		String username = account.getProperty("username", "");
		preferences.edit().putString("access_token", consumerKey + "-" + UUID.randomUUID())
				.putString("username", username).commit();
		if (listener != null) {
			listener.onComplete(username);
		}
	}

	/**
	 * The signed-in user's name, or "" before authorize.
	 */
	public String getUsername() {
		return preferences.getString("username", "");
	}

	public void updateStatus(String status) throws Exception {
		if (!hasAccessToken()) {
			throw new Exception("Not signed in to Twitter");
		}
		statuses.add(status);
	}

	/**
	 * The statuses posted through updateStatus, oldest first.
	 */
	public static List<String> getStatuses() {
		return statuses;
	}
}
