/*
 * Callbacks through which FacebookConnect reports a completed login and the parsed user profile to
 * its activity.
 */
package com.allelix.core.social;

import com.allelix.core.model.Consumer;

public interface FacebookConnectDelagate {
	public void onLoginSuccess(FacebookConnect facebookConnect);
	public void onLoginFailed(FacebookConnect facebookConnect);
	public void responseSuccess(String response);
	public void facebookResponse(Consumer consumer);
}
