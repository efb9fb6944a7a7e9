// Stand-in for the old Facebook Android SDK's Facebook class: the app's sign-in and Graph requests.
// The social network cannot be reached, so sign-in completes at once with a new access token, and
// requests are answered here: "me" with the signed-in user's profile read from profile.json (beside
// this file, on the class path), "me/feed" POST with a new post id, keeping the post in getPosts().
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Facebook {
	/** How long a token from authorize lasts. */
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
	/** The error code answered for a missing or expired token. */
	private static final int INVALID_SESSION_CODE = 109;

	private static final List<Bundle> posts = Collections.synchronizedList(new ArrayList<Bundle>());
	private static int postCount;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * Signs the user in at once: sets a new access token lasting TOKEN_LIFETIME_MS and hands
	 * "access_token" and "expires_in" (seconds) to listener.onComplete.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		// activity and permissions go unused: no screen opens and no permission is asked for,
		// where the SDK shows a sign-in dialog or hands off to the Facebook app.
		setAccessToken(appId + "|" + UUID.randomUUID());
		setAccessExpires(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_MS / 1000));
		listener.onComplete(values);
	}

	/**
	 * authorize completes without leaving the app, so no activity result belongs to it.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/**
	 * Milliseconds since the epoch; 0 means the token does not expire.
	 */
	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		// An empty token is invalid here too; the SDK's check is for null only, then the expiry.
		return accessToken != null && accessToken.length() > 0
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String request(String graphPath, Bundle parameters) throws IOException {
		return request(graphPath, parameters, "GET");
	}

	/**
	 * Answers as the Graph API would, in JSON text: errors as {"error": {message, type, code}}.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		try {
			// The session is checked here before anything else, where the SDK sends the request
			// and leaves it to the server to refuse a bad token.
			if (!isSessionValid()) {
				return error("Error validating access token: the session is invalid or has expired.",
						"OAuthException", INVALID_SESSION_CODE);
			}
			JSONObject profile = readProfile();
			if ("me".equals(graphPath) && "GET".equals(httpMethod)) {
				String fields = parameters == null ? null : parameters.getString("fields");
				if (fields == null) {
					return profile.toString();
				}
				JSONObject answer = new JSONObject();
				answer.put("id", profile.get("id"));
				for (String field : fields.split(",")) {
					if (profile.has(field.trim())) {
						answer.put(field.trim(), profile.get(field.trim()));
					}
				}
				return answer.toString();
			}
			if ("me/feed".equals(graphPath) && "POST".equals(httpMethod)) {
				Bundle post = new Bundle(parameters);
				post.putString("id", profile.getString("id") + "_" + nextPostNumber());
				posts.add(post);
				return new JSONObject().put("id", post.getString("id")).toString();
			}
			return error("Unsupported " + httpMethod + " request: " + graphPath, "GraphMethodException", 100);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The posts made through me/feed, oldest first; each holds the request's parameters and its
	 * "id".
	 */
	public static List<Bundle> getPosts() {
		return posts;
	}

	private static synchronized int nextPostNumber() {
		return ++postCount;
	}

	private static String error(String message, String type, int code) throws JSONException {
		JSONObject error = new JSONObject().put("message", message).put("type", type).put("code", code);
		return new JSONObject().put("error", error).toString();
	}

	private static JSONObject readProfile() throws IOException, JSONException {
		InputStream in = Facebook.class.getResourceAsStream("profile.json");
		if (in == null) {
			throw new IOException("profile.json is not on the class path");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			in.close();
		}
	}
}
