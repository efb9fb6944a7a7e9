/*
 * Lets the user report a problem with a coupon: choose a reason from a spinner, optionally give an
 * email and comments, and send them with the coupon and location ids through the Broker. The ids
 * arrive as extras; the merchant id is used only to tag and load the logo. Each exit sets a
 * result, usually with a "btnPressed" extra of "done", "back" or "home", while a sent report ends
 * with RESULT_CANCELED and no data. Returning to this screen after it was stopped sends a reason
 * of -1 and closes it.
 */
package com.allelix.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.ParcelHelper;
import com.allelix.core.imageloader.bitmap.AsyncImageLoader;

import java.net.URLEncoder;
import java.util.HashMap;

public class ReportDealActivity extends android.app.Activity {
	
	private Spinner spinner;
	
	private Button btnDone ;
	private Button btnBack ;
	private EditText editEmail;
	private String couponId;
	private String locationId;
	private String merchantId;
	
	private Functions function;
	
	private ParcelHelper parcelHelper;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		function = new Functions();
		function.checkOnAppStart(this);
		
		setContentView(parcelHelper.getLayoutId("reportdeal"));
		
		spinner = (Spinner) findViewById(parcelHelper.getItemId("spin_reason"));
		btnDone = (Button) findViewById(parcelHelper.getItemId("btn_done"));
		btnBack = (Button) findViewById(parcelHelper.getItemId("btn_back"));
		editEmail = (EditText) findViewById(parcelHelper.getItemId("edit_email"));
		
		
		// Extras are required; a null bundle throws here. The redemption screen sends the three ids as text.
		Bundle bundle = getIntent().getExtras();
		couponId = bundle.getString("couponId");
		locationId = bundle.getString("locationId");
		merchantId = bundle.getString("merchantId");
		
		try{
			ImageView merchantLogo = (ImageView) findViewById(parcelHelper.getItemId("merchantLogo")); 
			
			// The tag marks the view with the merchant id, and the loader is asked for the same
			// id; any failure here leaves the logo unset without stopping the screen.
			merchantLogo.setTag(merchantId); 
				
			AsyncImageLoader imageLoader = AsyncImageLoader.getDefaultImageLoader(this);
			imageLoader.requestBitmapImage(merchantId, merchantLogo);
	
		}catch(Exception e){}
		
		// Reasons come from the array resource named reportdeal_reasons_list_array; position 0
		// counts as no choice in reportDealRequest.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this, parcelHelper.getIdentifier("reportdeal_reasons_list_array", "array"), android.R.layout.simple_spinner_item);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		btnDone.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
					
				Intent data = new Intent();
				data.putExtra("btnPressed", "done"); 
				// This RESULT_OK with "done" stays only while validation fails and the screen
				// remains open; a sent report replaces it with RESULT_CANCELED.
				setResult(RESULT_OK, data);
				reportDealRequest();
			}	
		});
		
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("btnPressed", "back"); 
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
	
	private void reportDealRequest(){
		
		// The spinner position is the reason code: the third entry gives 2, sent as "2". Position
		// 0 shows an alert and nothing is sent.
		int reasonId = spinner.getSelectedItemPosition();
		String email = editEmail.getText().toString();
		Functions func = new Functions();
		
		if(reasonId == 0)
		{
			func.showAlertDialog(this, 
					getResources()
							.getText(parcelHelper.getStringId("reportdeal_validationdialog_choosereason_text"))
							.toString(), 
							getResources()
									.getText(parcelHelper.getStringId("reportdeal_validationdialog_button_close_text"))
									.toString());
		}
		else if((email != null && email.length() > 0) && func.isEmailValid(email) == false)
		{
			// Email is optional: an empty field skips the check, while a non-empty one must pass
			// isEmailValid or this alert is shown and nothing is sent.
			func.showAlertDialog(this, 
					getResources()
							.getText(parcelHelper.getStringId("reportdeal_validationdialog_invalidemail_text"))
							.toString(),
							getResources()
									.getText(parcelHelper.getStringId("reportdeal_validationdialog_button_close_text"))
									.toString());
		}
		else{
			
			String comments = ((EditText) findViewById(parcelHelper.getItemId("edit_comments"))).getText().toString();
			
			// Both values are URL-encoded before going into params; an empty email stays empty.
			comments = URLEncoder.encode(comments);
			email = URLEncoder.encode(email);
			
			try{
				HashMap<String, String> params = new HashMap<String, String>();
		  		params.put("couponId",couponId);
		  		params.put("locationId",locationId);
		  		params.put("reason",""+reasonId);
		  		params.put("comments",comments);
		  		params.put("email",email);
		  		// merchantId is not among the sent fields, and value is null.
		  		params.put("value",null); 
				Broker.getDefaultBroker().RedeemResultsApiTrackRequest(params);
	
			}catch(Exception e){
				
			}
		 	
			// The toast and finish run even when the request threw, because the catch above
			// ignores the exception.
			Toast.makeText(getApplicationContext(), getResources().getString(parcelHelper.getStringId("feedback.submit.label.text")), Toast.LENGTH_SHORT).show();
			
			setResult(RESULT_CANCELED, null);
			finish();
		}
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		
		Intent data = new Intent();
		data.putExtra("btnPressed", "home"); 
		setResult(RESULT_CANCELED, data);
		
		try{
			
			HashMap<String, String> params = new HashMap<String, String>();
	  		params.put("couponId",couponId);
	  		params.put("locationId",locationId);
	  		params.put("reason","-1");
	  		params.put("comments",null);
	  		params.put("email",null);
	  		params.put("value",null); 
			Broker.getDefaultBroker().RedeemResultsApiTrackRequest(params);
	      
			finish();
				
		}catch(Exception e){
			
		}
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    
		// Back acts like btnBack, returning RESULT_OK with "back" before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("btnPressed", "back"); 
			setResult(RESULT_OK, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
    }
	
	public boolean onSearchRequested() {
		return false;
	}

}
