/*
 * Asks the user for feedback on one coupon, which arrives as a "coupon" parcelable extra, and
 * offers ways to share it. The title and prompt carry the HTML-escaped merchant name. Yes and No
 * both send a redeem-results request with the star rating and then close with a toast. Yes also
 * sends a deal-interaction request of type 0. Each share icon sends a type 1 interaction holding
 * its channel code, then opens a share path: a social share screen, a Twitter client, an email
 * chooser or the SMS app.
 */
package com.allelix.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.ParcelHelper;
import com.allelix.core.StringFileLogicController;
import com.allelix.core.imageloader.bitmap.AsyncImageLoader;
import com.allelix.core.model.Coupon;

import java.util.HashMap;
import java.util.List;

public class DealInteractionActivity extends android.app.Activity {

	TextView txtDealInteractionTitle;
	TextView txtBottomString;
	Button btnNo;
	Button btnYes;
	ImageView btnInfo;
	ImageView btnFacebook;
	ImageView btnTwitter;
	ImageView btnEmail;
	ImageView btnSms;
	RatingBar ratingBar;

	private Coupon coupon;
	private String merchantName;
	private com.allelix.core.Functions function;
	private ParcelHelper parcelHelper;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);

		setContentView(parcelHelper.getLayoutId("deal_interaction"));
		function = new com.allelix.core.Functions();
		function.checkOnAppStart(this);

		// Initialize
		final Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		
		// A missing coupon or merchant throws here, so callers must always supply both.
		coupon = getIntent().getParcelableExtra("coupon");
		merchantName = coupon.getMerchant().getName();

		txtDealInteractionTitle = (TextView) findViewById(parcelHelper.getItemId("txtDealInteractionTitle"));

		LinearLayout layoutBottomString = (LinearLayout) findViewById(parcelHelper.getItemId("layoutBottomString"));
		txtBottomString = (TextView) findViewById(parcelHelper.getItemId("txtBottomString"));

		// For TAB
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(500,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// On screens wider than 600 px the bottom text is held to 500 px wide, for example on an
		// 800 px tablet. Narrower screens keep the XML layout.
		int width = display.getWidth();
		if (width > 600) {
			layoutBottomString.setLayoutParams(params);
		}

		btnNo = (Button) findViewById(parcelHelper.getItemId("btn_no"));
		btnYes = (Button) findViewById(parcelHelper.getItemId("btn_yes"));
		btnInfo = (ImageView) findViewById(parcelHelper.getItemId("icon_info"));
		btnFacebook = (ImageView) findViewById(parcelHelper.getItemId("icon_facebook"));
		btnTwitter = (ImageView) findViewById(parcelHelper.getItemId("icon_twitter"));
		btnEmail = (ImageView) findViewById(parcelHelper.getItemId("icon_email"));
		btnSms = (ImageView) findViewById(parcelHelper.getItemId("icon_sms"));
		
		
		String escapedString = "";

		// Merchant Name
		if (merchantName != null && merchantName.length() > 0) {
			// Escaping keeps the merchant name literal once the formatted text goes through
			// Html.fromHtml. For example, "A&B" becomes "A&amp;B" and then displays as "A&B". A
			// null or empty name gives an empty string.
			escapedString = TextUtils.htmlEncode(merchantName);
		}
		
		// Implement String Control Logic
		ImplementStringControlLogic();

		Resources res = getResources();
		String text = String.format(
				res.getString(parcelHelper.getStringId("loyaltyratingsdealfeedback_label_title_text")),
				escapedString);
		txtDealInteractionTitle.setText(Html.fromHtml(text));

		text = String.format(
				res.getString(parcelHelper.getStringId("loyaltyratingsdealfeedback_label_yesno_text")),
				escapedString);
		txtBottomString.setText(Html.fromHtml(text));

		ratingBar = (RatingBar) findViewById(parcelHelper.getItemId("ratingbar"));
		
		try{
				ImageView merchantLogo = (ImageView) findViewById(parcelHelper.getItemId("merchantLogo"));
				// The merchant id serves as both the view tag and the image key. Any failure while
				// loading the logo is ignored, and the view keeps its default image.
				merchantLogo.setTag(String.valueOf(coupon.getMerchantId()));
				
				AsyncImageLoader imgloader = AsyncImageLoader.getDefaultImageLoader(this);
				imgloader.requestBitmapImage(String.valueOf(coupon.getMerchantId()), merchantLogo);
		}catch(Exception ex){}
		

		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String comments = null;
				String email = null;
				int reasonId = 0;
				// The rating is cut down to an int, so 3.5 stars are sent as 3.
				int value = (int) ratingBar.getRating();
				
				// The reason is fixed at 0, and comments and email are stored as null values in
				// the map.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("couponId", String.valueOf(coupon.getId()));
				params.put("locationId", String.valueOf(coupon.getLocationId()));
				params.put("reason", String.valueOf(reasonId));
				params.put("comments", comments);
				params.put("email", email);
				params.put("value", String.valueOf(value));

				//Redeem Code Api Tracking and Loyality
				Broker.getDefaultBroker().RedeemResultsApiTrackRequest(params);
				
				//Deal Interaction API Tracking
				params = new HashMap<String, String>();
				params.put("couponId", String.valueOf(coupon.getId()));
				params.put("locationId", String.valueOf(coupon.getLocationId()));
				// Type 0 with value 1 records a positive answer; share interactions use type 1
				// with a channel code.
				params.put("type", "0");
				params.put("value", "1");
				Broker.getDefaultBroker().DealInteractionApiTrackRequest(params);

				// The toast uses the application context, so it still shows after finish closes
				// this screen.
				onClose();
				finish();
			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String comments = null;
				String email = null;
				int reasonId = 0;
				int value = (int) ratingBar.getRating();

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("couponId", String.valueOf(coupon.getId()));
				params.put("locationId", String.valueOf(coupon.getLocationId()));
				params.put("reason", String.valueOf(reasonId));
				params.put("comments", comments);
				params.put("email", email);
				params.put("value", String.valueOf(value));

				Broker.getDefaultBroker().RedeemResultsApiTrackRequest(params);
				onClose();
				finish();
			}
		});

		btnFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("couponId", String.valueOf(coupon.getId()));
				params.put("locationId", String.valueOf(coupon.getLocationId()));
				params.put("type", "1");
				params.put("value", String.valueOf(AppVariables.FACEBOOK));				
				Broker.getDefaultBroker().DealInteractionApiTrackRequest(params);
				 
				
				// The share URL encodes the channel code, coupon id and location id, so each
				// channel can be told apart.
				String appUrl = "links.example/p/t/a/a/23/m/"+AppVariables.FACEBOOK+ "/c/" + coupon.getId() + "/l/" + coupon.getLocationId() + "/";
				
				Intent i = getShareViaSocialActivity();
				i.putExtra("ServiceType", "facebook");
				// The default message is stripped of HTML, so the share screen gets plain text.
				i.putExtra("message", Html.fromHtml(getResources().getString(parcelHelper.getStringId("share_message_default_text"))).toString());
				i.putExtra("merchantId", coupon.getMerchantId());
				i.putExtra("appUrl", appUrl);
				i.putExtra("offerTitle",coupon.getName());
				i.putExtra("merchantName",coupon.getMerchant().getName());
				startActivity(i);		
			}
		});

		btnTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//Track Interaction
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("couponId", String.valueOf(coupon.getId()));
				params.put("locationId", String.valueOf(coupon.getLocationId()));
				params.put("type", "1");
				params.put("value", String.valueOf(AppVariables.TWITTER));
				
				Broker.getDefaultBroker().DealInteractionApiTrackRequest(params);
				
				String appUrl = "http://links.example/p/t/a/a/23/m/" + AppVariables.TWITTER + "/c/" + coupon.getId() + "/l/" + coupon.getLocationId() + "/";
				
				String merchantTitle = coupon.getMerchant().getName();
				String couponTitle = coupon.getName();

				// The tweet is plain text, so non-empty titles are read as HTML to plain text, as for
				// email and SMS; a null title is passed to the format unchanged.
				if (merchantTitle != null && merchantTitle.length() > 0) {
					merchantTitle = Html.fromHtml(merchantTitle).toString();
				}

				if (couponTitle != null && couponTitle.length() > 0) {
					couponTitle = Html.fromHtml(couponTitle).toString();
				}
				
				//@<Offer><merchantName><app URL>
				String txtMessage = String.format(getResources().getString(parcelHelper.getStringId("share_message_twitter_text")), couponTitle, merchantTitle, appUrl);
				// If no known Twitter client is installed, postToTwitter does nothing and there is
				// no feedback to the user.
				postToTwitter(DealInteractionActivity.this, txtMessage);
			}
		});

		btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Track Interaction
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("couponId", String.valueOf(coupon.getId()));
				params.put("locationId", String.valueOf(coupon.getLocationId()));
				params.put("type", "1");
				params.put("value", String.valueOf(AppVariables.EMAIL));
				Broker.getDefaultBroker().DealInteractionApiTrackRequest(params);
				 
				String appUrl = "links.example/p/t/a/a/23/m/"+AppVariables.EMAIL+"/c/" + coupon.getId() + "/l/"+ coupon.getLocationId() + "/";
				com.allelix.core.Functions functions = new com.allelix.core.Functions();

				// The Spanned values from Html.fromHtml are formatted through their toString,
				// which gives plain text. The message template gets appUrl both first and last.
				String txtSubject = String.format(getResources().getString(parcelHelper.getStringId("share.email.subject.text")),
						Html.fromHtml(coupon.getName()),
						Html.fromHtml(coupon.getMerchant().getName()));
				
				String txtMessage = String.format(getResources().getString(parcelHelper.getStringId("share.email.message.text")),
						appUrl, 
						Html.fromHtml(coupon.getName()),
						Html.fromHtml(coupon.getMerchant().getName()),
						appUrl);
				
				// An empty recipient array leaves the address blank, and the chooser lets the user
				// pick a mail app.
				Intent email = functions.sendMail(new String[0], txtSubject, txtMessage);
				startActivity(Intent.createChooser(email, "Email:"));
			}
		});
		

		btnSms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Track Interaction
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("couponId", String.valueOf(coupon.getId()));
				params.put("locationId", String.valueOf(coupon.getLocationId()));
				params.put("type", "1");
				params.put("value", String.valueOf(AppVariables.SMS));
				Broker.getDefaultBroker().DealInteractionApiTrackRequest(params);
				
				
				String appUrl = "links.example/p/t/a/a/23/m/"+AppVariables.SMS+"/c/" + coupon.getId() + "/l/"+ coupon.getLocationId() + "/";
				
				String customMessage = String.format(getResources().getString(parcelHelper.getStringId("share.message.sms.text")),
						Html.fromHtml(coupon.getName()),
						Html.fromHtml(coupon.getMerchant().getName()),
						appUrl);
				
				// ACTION_VIEW with the mms-sms type and the sms_body extra opens the messaging app
				// with the text already filled in.
				Intent sms = new Intent(Intent.ACTION_VIEW);
				sms.putExtra("sms_body", customMessage);
				sms.setType("vnd.android-dir/mms-sms");
				startActivity(sms);
			}
		});

		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Functions func = new Functions();

				String escapedString = "";

				if (merchantName != null && merchantName.length() > 0) {
					escapedString = TextUtils.htmlEncode(merchantName);
				}

				Resources res = getResources();
				
				// The info text gets the escaped merchant name twice, once for each placeholder.
				String text = String.format(
						res.getString(parcelHelper.getStringId("loyaltyratingsdealfeedback_dialog_info_text")),
						escapedString, escapedString);
				
				func.showAlertDialog(DealInteractionActivity.this, "",text,
						getResources().getString(parcelHelper.getStringId("loyaltyratingsdealfeedback_dialog_infoDialog_button_close_text")));
			}
		});
	}

	private void onClose() {
		// The toast is posted to the UI thread, so onClose can be called from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(parcelHelper.getStringId("feedback.submit.label.text")),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void ImplementStringControlLogic() {

		StringFileLogicController controller = StringFileLogicController .getDefaultIntance(this);

		if (controller.isFacebookEnabled() == false) {
			// GONE rather than INVISIBLE, so a disabled icon also gives up its layout space.
			btnFacebook.setVisibility(View.GONE);
		}

		if (controller.isTwitterEnabled() == false) {
			btnTwitter.setVisibility(View.GONE);
		}
	}

	/**
	 * Returning false stops the search key from opening search on this screen.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	public Intent getShareViaSocialActivity() {
		Intent intent = new Intent(getBaseContext(), ShareViaSocial.class);
		// The share screen is told which activity opened it.
		intent.putExtra(AppVariables.CALLING_ACTIVITY,AppVariables.DEAL_INTERACTION_ACTIVITY);
		
		return intent;
	}

	public void postToTwitter(final Context context, String message) {
		Intent clientIntent = findTwitterClient(context);
		if (clientIntent != null) {
			clientIntent.setAction(Intent.ACTION_SEND);
			// The wildcard type together with EXTRA_TEXT sends the message as shared text to the
			// chosen client.
			clientIntent.setType("*/*");
			clientIntent.putExtra(Intent.EXTRA_TEXT, message);
			context.startActivity(clientIntent);
		}
	}

	public Intent findTwitterClient(Context context) {
		final String[] twitterApps = {
				// package // name
				"com.twitter.android", // official
				"com.twidroid", // twidroyd
				"com.handmark.tweetcaster", // Tweecaster
				"com.thedeck.android" }; // TweetDeck
		Intent tweetIntent = new Intent();
		tweetIntent.setType("text/plain");
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(
				tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

		// The outer loop walks the preferred packages in their listed order, so an earlier entry
		// wins whatever order the resolver returns. A package matches by prefix, and the method
		// returns null when nothing matches.
		for (int i = 0; i < twitterApps.length; i++) {
			for (ResolveInfo resolveInfo : list) {
				String p = resolveInfo.activityInfo.packageName;
				if (p != null && p.startsWith(twitterApps[i])) {
					tweetIntent.setPackage(p);
					return tweetIntent;
				}
			}
		}
		return null;
	}
}
