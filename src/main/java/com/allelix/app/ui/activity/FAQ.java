/*
 * Shows a help screen built from named layout and string resources, records page-view and click
 * events through a Tracker, and offers two actions: composing an email with a prefilled subject
 * and body, or opening the configured web address. Resource ids are looked up by name through the
 * ParcelHelper taken from the Broker, so it is set first in onCreate. The tracker started in
 * onCreate is shared by both click handlers and stopped in onDestroy.
 */
package com.allelix.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.ParcelHelper;
import com.allelix.core.Tracker;

public class FAQ extends android.app.Activity {
	
	private Functions functions ;
	private ParcelHelper parcelHelper;
	private Tracker tracker;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		setContentView(parcelHelper.getLayoutId("faq"));
		functions = new Functions();
		
		// Tracking errors are dropped so the screen still builds; if the Tracker constructor
		// throws, tracker stays null and later calls on it fail inside their own catch blocks.
		try{
			tracker = new Tracker();
			tracker.getInstance();
			tracker.start(this);
			tracker.trackPageView("/FAQ");
			tracker.trackEvent("Home/ButtonClick","/FAQ/",
					new StringBuilder().
						append(Broker.getDefaultBroker().getDefaultDevice()).
						append("|").
						append(Broker.getDefaultBroker().getSdkVersion()).
						toString(), 1);
			tracker.dispatch();
		}catch(Exception e)
		{
			
		}
		
		TextView text = (TextView)findViewById(parcelHelper
				.getItemId("textAbout"));
        text.setText(getResources().getString(parcelHelper.getStringId("faq_details_text")));
        
        // Subject and body are HTML-escaped once here and captured by the email handler; the cast
        // requires the resource text to be a plain String rather than styled text.
        final String subject = TextUtils.htmlEncode((String)getResources().getText(parcelHelper.getStringId("about_email_subject_text")));
		final String message = TextUtils.htmlEncode((String)getResources().getText(parcelHelper.getStringId("about_email_message_text")));
        Button sendEmail = (Button)findViewById(parcelHelper.getItemId("btn_sendEmail"));
        sendEmail.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				try {
					tracker.trackEvent("FAQ/ButtonClick","FAQ/Email",
							new StringBuilder().
								append(Broker.getDefaultBroker().getDeviceType()).
								append("|").
								append(Broker.getDefaultBroker().getSdkVersion()).
								toString(), 1);
					tracker.dispatch();
				
					// No recipients are passed; the returned intent is wrapped in a chooser so the
					// user picks the app that handles it.
					Intent intent = functions.sendMail(new String[]{},subject,message);
					startActivity(Intent.createChooser(intent, "send email:"));
				
				} catch (Exception e) {
						
				}
			}
			
		});
        Button goToMyVoucherCodes = (Button)findViewById(parcelHelper.getItemId("btn_link"));
        goToMyVoucherCodes.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				try{
					String Url = (String)getResources().getText(parcelHelper.getStringId("app_weburl"));
					tracker.trackEvent("FAQ/ButtonClick","FAQ/Website",Url, 1);
					tracker.dispatch();
					// Version 8 and up opens the address in WebViewActivity under the "Url" extra;
					// older versions hand it to any app that handles ACTION_VIEW. A non-numeric
					// version string makes parseInt throw, and the catch below ignores the click.
					if(Integer.parseInt(Broker.getDefaultBroker().getSdkVersion())>=8){
						Intent intent = getWebViewActivity();
						intent.putExtra("Url", Url);
						startActivity(intent);
					}else{
					
						Uri uri = Uri.parse(Url);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				}catch(Exception e){}
			}
			
		});
	}
	
	public boolean onSearchRequested() {
		return false;
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and the event still goes on to super's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If tracker is null, the exception from stop is caught here.
		try {
			tracker.stop();
		} catch (Exception e) {
		}
		
	};
	
	public Intent getWebViewActivity(){
		return new Intent(getBaseContext(), WebViewActivity.class);
	}
	
	
}
