/*
 * Shows an about screen whose layout, text and buttons are looked up by name through the parcel
 * helper. It logs a page view and two button events to a tracker. One button opens an email
 * chooser, and the other opens the app's web address. trackPageView creates the tracker in
 * onCreate, both click handlers use it, and onDestroy stops it.
 */
package com.allelix.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.ParcelHelper;
import com.allelix.core.Tracker;

public class About extends android.app.Activity {
	private ParcelHelper parcelHelper;
	
	private Functions functions;
	private Tracker tracker;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
        this.functions = new Functions();
        
		// Sets the layout before the findViewById calls below; every id is resolved by name at run
		// time through the parcel helper.
		setContentView(this.parcelHelper.getLayoutId("about"));
		// Runs before the click listeners are attached because it assigns the tracker field that
		// both click handlers use.
		this.trackPageView();

		TextView text = (TextView) findViewById(this.parcelHelper.getItemId("textAbout"));
		text.setText(this.getResources().getString(this.parcelHelper.getStringId("about_details_text")));
		
		Button sendEmail = (Button)findViewById(this.parcelHelper.getItemId("btn_sendEmail"));
		sendEmail.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {					
				About.this.onClickSendEmail();
			}
		});
		
		Button goToMyVoucherCodes = (Button)findViewById(this.parcelHelper.getItemId("btn_link"));
		goToMyVoucherCodes.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {				
				About.this.onClickGoToMyVoucherCodes();
			}
		});		
	}
	

    @Override
    public boolean onSearchRequested() {
        // Returning false means the search key opens no search UI on this screen.
        return false;
    }
    
    public void onClickSendEmail() {
    	try
    	{
	    	// The label joins device type and SDK version with "|". Tracking shares the try block
	    	// with the chooser, so a tracking exception also skips opening the email.
	    	tracker.trackEvent("About/ButtonClick", "About/Email", Broker.getDefaultBroker().getDeviceType() + "|" + Broker.getDefaultBroker().getSdkVersion(), 1);
    		tracker.dispatch();
    		
	    	// Passes an empty recipient array, so the user fills in the address; subject and body
	    	// come from string resources.
	    	Intent senderEmail = Intent.createChooser(functions.sendMail(new String[]{}, 
	    			this.getResources().getString(this.parcelHelper.getStringId("about_email_subject_text")), 
	    			this.getResources().getString(this.parcelHelper.getStringId("about_email_message_text"))),"send email:");
			startActivity(senderEmail);
    	}
    	catch (Exception e)
    	{
    		
    	}   	
    }
    
    public void onClickGoToMyVoucherCodes() {
    	try
    	{
			String Url = this.getResources().getString(this.parcelHelper.getStringId("app.weburl"));		
			tracker.trackEvent("About/ButtonClick", "About/Website", Url, 1);
    		// The SDK version is a string parsed below; if the parse throws, the catch swallows it
    		// and no page opens.
    		tracker.dispatch();
    			
			// open weburl in webviewActivity from SDK version 8 on, otherwise in the browser
			if(Integer.parseInt(Broker.getDefaultBroker().getSdkVersion()) >= 8) {
				// getWebViewActivity reads the URL resource again itself instead of using Url.
				Intent intent = this.getWebViewActivity();
				startActivity(intent);	
			} else {
				Uri uri = Uri.parse(Url);
				startActivity( new Intent( Intent.ACTION_VIEW, uri ) );
			}
		}
    	catch (Exception e)
    	{
    		
    	}
    }
    
    
	public void trackPageView ()
	{
		try
		{
			// start(this) binds the new tracker to this activity before the page view and event
			// are recorded and dispatched.
			tracker = new Tracker();
			tracker.getInstance();
			tracker.start(this);
			tracker.trackPageView("/About");
			// Records the arrival under a Home/ButtonClick event, labelled with device type and
			// SDK version.
			tracker.trackEvent("Home/ButtonClick", "/About/", Broker.getDefaultBroker().getDeviceType() + "|" + Broker.getDefaultBroker().getSdkVersion(), 1);
			tracker.dispatch();
		}
		catch (Exception e)
		{
			
		}
	}
	
	
	
	/**
	 * Get WebViewActivity Intent
	 * 	used from SDK version 8 on
	 * @return Intent
	 */
	public Intent getWebViewActivity()
	{		
		Intent intent = new Intent( this.getBaseContext(), WebViewActivity.class );
		// The target activity receives the address under the extra key "Url".
		intent.putExtra("Url", this.getResources().getString(this.parcelHelper.getStringId("app.weburl")));
		return intent;
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {		

		// Back finishes this activity; the default key handling still runs afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			this.finish();			
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		try
		{
			// The exception from stop, if any, is ignored, so teardown finishes after
			// super.onDestroy.
			this.tracker.stop();
		}
		catch (Exception e)
		{
			
		}
	}
	
	
}
