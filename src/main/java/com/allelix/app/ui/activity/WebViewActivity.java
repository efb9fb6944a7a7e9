/*
 * An in-app browser screen that loads the URL passed in the launching intent. For a coupon whose
 * type is positive, it also fetches a redemption code and shows it in a footer with a copy button.
 * onStartActivity builds the whole screen: it reads the extras, inflates the layout, starts the
 * redemption fetch, configures the WebView and navigation buttons, and then loads the page. The
 * redemption result comes back through the ResultSetDelegate callbacks: didComplete moves to the
 * UI thread before updateLayout touches the views, and didFail shows a network error dialog.
 */
package com.allelix.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.Dialog;
import com.allelix.core.ParcelHelper;
import com.allelix.core.model.Coupon;
import com.allelix.core.model.Redemption;
import com.allelix.core.resultset.RedemptionResultSet;
import com.allelix.core.resultset.ResultSet;
import com.allelix.core.resultset.ResultSetDelegate;

import java.util.HashMap;

public class WebViewActivity extends Activity implements ResultSetDelegate{
	
	private ClipboardManager clipboard;
	private TextView code;
	private ProgressBar progressBar;
	private ProgressBar progressBarMini;
	private WebView webview;
	/**
	 * Read from the "Url" extra and loaded last in onStartActivity, after all WebView settings and
	 * listeners are in place.
	 */
	private String Url;
	private ParcelHelper parcelHelper;
	/**
	 * Assigned only in redeemOffer; updateLayout reads the redemption from it, so updateLayout is
	 * reached only through that fetch's callback.
	 */
	private RedemptionResultSet redemptionResultSet;
	private LayoutInflater layoutInflater;
	private View view;
	private Coupon coupon;

	public void onStartActivity() {

		// Window features must be requested before setContentView, so this call comes first.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);

		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		
		// The extras are read with no null check, so the launching intent must carry them; the
		// coupon may be absent, and the footer check below allows for that.
		Bundle extras = getIntent().getExtras();
		Url = extras.getString("Url");
		coupon = extras.getParcelable("coupon");
		
		layoutInflater = LayoutInflater.from(this);
		view = layoutInflater.inflate(parcelHelper.getLayoutId("web_view"), null);
		webview = (WebView) view.findViewById(parcelHelper.getItemId("web_view"));
		code = (TextView) view.findViewById(parcelHelper.getItemId("txt_code"));
		progressBar = (ProgressBar) view.findViewById(parcelHelper.getItemId("ProgressBar"));
		progressBarMini = (ProgressBar) view.findViewById(parcelHelper.getItemId("ProgressBarCouponCode"));

		final ImageView btnBack = (ImageView) view.findViewById(parcelHelper.getItemId("btn_back"));
		final ImageView btnForward = (ImageView) view.findViewById(parcelHelper.getItemId("btn_forward"));
		ImageView btnRefresh = (ImageView) view.findViewById(parcelHelper.getItemId("btn_refresh"));

		// The footer shows only for typed coupons. The header also shows when the available
		// channels contain the online one. Exceptions here are ignored so the page still loads.
		try {
			// The footer appears only for a typed coupon, and the header appears too only when its
			// channels include the online one; any exception here is swallowed so the page still
			// loads.
			if(coupon!=null && coupon.getType()>0){
				view.findViewById(parcelHelper.getItemId("footer")).setVisibility(View.VISIBLE);
				
				if(coupon.getAvailableChannel().contains(AppVariables.IS_ONLINE_DEAL)){
					view.findViewById(parcelHelper.getItemId("header")).setVisibility(View.VISIBLE);
				}

				redeemOffer();
			}
		} catch (Exception e) {
			
		}
		
		
		setContentView(view);
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);

		// Every link stays inside this WebView: shouldOverrideUrlLoading loads it here and returns
		// true, and onPageFinished hides the spinner and enables back and forward only when the
		// history allows them.
		webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url){
				progressBar.setVisibility(View.GONE);

				if(webview.canGoBack()){
					btnBack.setImageResource(parcelHelper.getDrawableId("btn_back_selected"));
					btnBack.setClickable(true);
					
				}else{
					btnBack.setImageResource(parcelHelper.getDrawableId("btn_back"));
					btnBack.setClickable(false);
				}
				
				if(webview.canGoForward()){
					btnForward.setImageResource(parcelHelper.getDrawableId("btn_forward_selected"));
					btnForward.setClickable(true);

				}else{
					btnForward.setImageResource(parcelHelper.getDrawableId("btn_forward"));
					btnForward.setClickable(false);
				}
				
			}
			
			
		    public boolean shouldOverrideUrlLoading(WebView view, String url){
		         progressBar.setVisibility(View.VISIBLE);
		         webview.loadUrl(url);
		         return true;
		    }
		});

		btnBack.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				webview.goBack();
			}
		});
		
		btnForward.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				webview.goForward();
			}
		});
		
		btnRefresh.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				webview.reload();
			}
		});
		
		webview.loadUrl(Url);
		
		view.requestLayout();
		
	}
	
	/**
	 * Sends the coupon id, turned into a string by concatenation, and its location id, then
	 * registers this activity as delegate so the result set's callbacks arrive here.
	 */
	private void redeemOffer(){

		final HashMap<String,String> params = new HashMap<String, String>();
		
		params.put("couponId", coupon.getId()+"");
		params.put("locationId", coupon.getLocationId());

		redemptionResultSet = Broker.getDefaultBroker().fetchRedemption(params);
		redemptionResultSet.addDelegate(this);
		
	}
	
	
	/**
	 * Hides the small spinner and fills in the code. If the code is null or empty, the copy button
	 * is disabled and greyed, and a placeholder label is shown at 10sp. The copy listener is still
	 * attached, and it copies the redemption's own code rather than the label.
	 */
	private void updateLayout(){

		progressBarMini.setVisibility(View.GONE);
		
		final Redemption redemption = redemptionResultSet.getRedemption();
		String redeemCode = redemption.getCode();
		
		if(redeemCode==null || redeemCode.length() == 0){
			view.findViewById(parcelHelper.getItemId("btn_copy")).setEnabled(false);
			view.findViewById(parcelHelper.getItemId("btn_copy")).setBackgroundResource(parcelHelper.getDrawableId("tab_deal_inactive"));
			redeemCode = getResources().getString(parcelHelper.getStringId("webview.label.nocoderequired.text"));
			code.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		}
			
		code.setText(redeemCode);
		
		clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
		
		view.findViewById(parcelHelper.getItemId("btn_copy")).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				clipboard.setText(redemption.getCode());
			}
		});
	
	}

	public void onActivityResume() {
		
	}

	public void onActivityPause() {

	}

	public void onActivityResult(Intent intent, int requestCode, int resultCode) {
		
	}

	public void onActivityCallBack(Intent intent) {
		
	}

	/**
	 * The update is posted with runOnUiThread so it runs on the UI thread no matter which thread
	 * delivers the callback.
	 */
	public void didComplete(ResultSet resultSet) {

		runOnUiThread(new Runnable(){
			public void run(){
				updateLayout();
			}
		});
		
	}

	public void didFail(ResultSet resultSet) {

		new Dialog(this,getResources().getString(parcelHelper.getStringId("error_network_default_text")), getResources().getString(parcelHelper.getStringId("error_network_slow_text")), true).show();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back always closes the screen instead of stepping back through web history. Loading
	    // stops first, and errors while tearing down the WebView are swallowed so finish still
	    // runs.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		    	try {
		    		webview.stopLoading();
		    		webview.removeAllViews();  
		    	} catch (Exception e) {}
		    	
		    	finish();
	    }	    
	    return super.onKeyDown(keyCode, event);
	}
}
