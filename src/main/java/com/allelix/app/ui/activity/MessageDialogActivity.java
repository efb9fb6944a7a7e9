/*
 * Displays a pushed message, a title and body taken from the "messageBundle" extra, in a layout
 * with View and Close buttons. onCreate and onNewIntent both route into showMessages, so a message
 * arriving while the screen is open replaces the shown one and rebuilds the layout. The app's
 * state, read once per message, decides whether View is shown and whether tapping it launches the
 * app. Both buttons log a click event with the device model string and close the screen; onDestroy
 * stops the tracker.
 */
package com.allelix.app.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.ParcelHelper;
import com.allelix.core.Tracker;

import java.lang.reflect.Field;

public class MessageDialogActivity extends android.app.Activity {

	private Functions func = new Functions();
	private ParcelHelper parcelHelper;
	private Tracker tracker;
	/**
	 * Starts inactive; showMessages overwrites it from getAppState before either button can read
	 * it.
	 */
	private String isAppActive = AppVariables.APP_State_INACTIVE;
	
	private String title = null;
	private String msg = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		
		showMessages();
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent is needed so getIntent in showMessages reads the new extras instead of those
		// from the first launch.
		setIntent(intent);
		showMessages();
	}
	
	private void showMessages(){
		
		// The "messageBundle" extra is required. Without it, the bundle is null and the next line throws.
		Bundle messageBundle = getIntent().getBundleExtra("messageBundle");
		title = messageBundle.getString("title");
		msg = messageBundle.getString("message");
		
		try{
			// A new Tracker is made on each call; only the most recent one is kept for the click
			// handlers and onDestroy.
			tracker = new Tracker();
			tracker.getInstance();
			tracker.start(this);
		}catch(Exception e)
		{
			
		}
		
		isAppActive = func.getAppState(this);
		
		setContentView(parcelHelper.getLayoutId("layout.c2dm_message"));
		
		TextView txtTitle = (TextView) findViewById(parcelHelper.getItemId("title"));
		TextView txtMsg = (TextView) findViewById(parcelHelper.getItemId("message"));
		
		Button btnView = (Button) findViewById(parcelHelper.getItemId("btnView"));
		
		final Button btnClose = (Button) findViewById(parcelHelper.getItemId("btnClose"));
		
		// Ten visible lines plus a scrolling movement method keep a long message inside the layout
		// and let the user scroll through it.
		txtMsg.setMovementMethod(new ScrollingMovementMethod());
		txtMsg.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		
		
		txtTitle.setText(title);
		txtMsg.setText(msg);
		txtMsg.setMaxLines(10);
		
		// When the app is already active, View is hidden and Close is the only button left.
		if(isAppActive.equals(AppVariables.APP_State_ACTIVE)){
			btnView.setVisibility(View.GONE);
		}
		
		btnView.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	
	        	// Only the inactive state launches the app through its launcher intent; a state
	        	// matching neither constant leaves View visible, and tapping it just logs and
	        	// closes.
	        	if(isAppActive.equals(AppVariables.APP_State_INACTIVE)){
	        		Intent intent=getPackageManager().getLaunchIntentForPackage(getPackageName());
		        	startActivity(intent);
	        	}
	        	
	        	 try {
	     			tracker.trackEvent("Push/ButtonClick","View",getDeviceManufacturer(), 1);
	     			tracker.dispatch();
	     		} catch (Exception e) {
	     				
	     		}
	        	
	        	finish();
	        }

		});
		
		btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	try {
	     			tracker.trackEvent("Push/ButtonClick","Close",getDeviceManufacturer(), 1);
	     			tracker.dispatch();
	     		} catch (Exception e) {
	     			
	     		}
                finish();
            }
		});
	}
	
	/**
	 * Reads the static Build.MODEL field by reflection, so the Build instance passed to get is
	 * ignored. A missing field returns "(unavailable)" and any other failure returns the
	 * exception's text, so a string comes back in every case despite the throws clause.
	 */
	public static String getDeviceManufacturer() throws Exception {
        String manufacturer = "(unavailable)";
        try {
            Class myClass = Build.class;
            Field myField = myClass.getField("MODEL");
            Build myObject = new Build();
             manufacturer = (String) myField.get(myObject);

        } catch (NoSuchFieldException exception) {
             
        } catch (Exception exception) {
            manufacturer = exception.toString();
        }
        return manufacturer;
    } 

	/**
	 * The tracker is stopped before super.onDestroy; a null tracker throws inside the try and is
	 * ignored.
	 */
	public void onDestroy() {
		try {
			tracker.stop();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
}
