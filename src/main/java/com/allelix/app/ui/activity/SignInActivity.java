/*
 * Sign-in screen with three exits. The Facebook button asks FacebookConnect for the user. The
 * login success and facebookResponse callbacks then store that user and open ConsumerInfoActivity.
 * The second button opens the same screen with no user, and the skip button opens the tab screen
 * with a fade. Each exit finishes this activity.
 */
package com.allelix.app.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.ParcelHelper;
import com.allelix.core.model.Consumer;
import com.allelix.core.social.FacebookConnect;
import com.allelix.core.social.FacebookConnectDelagate;

public class SignInActivity extends Activity implements FacebookConnectDelagate {

	// Variables
	private Button btnFbConnect;
	private Button btnDontHaveFb;
	private Button btnSkip;
	private FacebookConnect connect;
	private Functions function;
	private ParcelHelper parcelHelper;

	@Override
	public void onStartActivity() {

		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);

		function = new Functions();
		setContentView(parcelHelper.getLayoutId("signin"));

		// Getting cross references for text & button
		setUpButtons();

	}

	/**
	 * A non-null user is saved as the default consumer. Then the consumer-info screen opens with
	 * FLAG_ACTIVITY_CLEAR_TOP, and this one finishes.
	 */
	private void onUserInfoSuccess(Consumer consumer) {

		if (consumer != null)
			consumer.setDefaultConsumer(consumer);

		Intent consumerInfoIntent;

		consumerInfoIntent = getConsumerInfoActivity();
		consumerInfoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(consumerInfoIntent);
		finish();

	}

	/**
	 * Returning false turns off the search key on this screen.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	public Intent getConsumerInfoActivity() {
		Intent intent = new Intent(this, ConsumerInfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public Intent getCouponListTabActivity() {
		return new Intent(this, CustomTabActivity.class);
	}

	/**
	 * Finishes this screen so back does not return to sign-in.
	 */
	public void startCouponListActivity() {
		startActivity(getCouponListTabActivity());
		finish();
	}

	/**
	 * Login success only triggers the user fetch. The result arrives in facebookResponse.
	 */
	@Override
	public void onLoginSuccess(FacebookConnect facebookConnect) {
		connect.getConsumer();

	}

	@Override
	public void onLoginFailed(FacebookConnect facebookConnect) {
		// Not in use

	}

	@Override
	public void facebookResponse(Consumer consumer) {
		onUserInfoSuccess(consumer);

	}

	@Override
	public void onActivityPause() {
	}

	@Override
	public void onActivityResume() {

		function.onAppResumed(this);
	}

	@Override
	public void onActivityResult(Intent intent, int requestCode, int resultCode) {
		// connect is created in setUpButtons, which onStartActivity always runs.
		if (connect.getFacebookObject() != null)
			connect.getFacebookObject().authorizeCallback(requestCode, resultCode, intent);

	}

	/**
	 * The new intent replaces the current one, and the whole screen is rebuilt, including a new
	 * FacebookConnect.
	 */
	@Override
	public void onActivityCallBack(Intent intent) {
		this.setIntent(intent);
		onStartActivity();
	}

	/**
	 * Looks up the three buttons by resource name, creates the connection used by
	 * onActivityResult, and wires each click.
	 */
	private void setUpButtons() {

		btnFbConnect = (Button) findViewById(parcelHelper.getItemId("btn_fbconnect"));
		btnDontHaveFb = (Button) findViewById(parcelHelper.getItemId("btn_donthavefb"));
		btnSkip = (Button) findViewById(parcelHelper.getItemId("btn_skip"));

		connect = new FacebookConnect(this);

		// fbconnect button click method
		btnFbConnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				connect.getConsumer();
			}
		});

		// don't have fb button click
		btnDontHaveFb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onUserInfoSuccess(null);
			}
		});

		// skip button click method
		btnSkip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Greys the skip text before leaving.
				btnSkip.setTextColor(0xFF7B7474);
				startCouponListActivity();
				postActivityAnimation();
			}
		});

		// Reports RESULT_OK to whichever activity started this one for a result.
		setResult(RESULT_OK);
	}
	
	/**
	 * Applies the fade only when the API level is above 4.
	 */
	public void postActivityAnimation() {
		
		// Applies fading in & out transition for API levels above 4
		if (Build.VERSION.SDK_INT > 4) {
			CustomAnimation customAnimation = new CustomAnimation();
			customAnimation.showFadingAnimation(this);
		}
	}

	@Override
	public void responseSuccess(String resultXml) {
		// Not in use

	}

	/**
	 * Every key press, not only back, reports the app as closed before the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Functions function = new Functions();
		function.onAppClosed(this);

		return super.onKeyDown(keyCode, event);
	}
}
