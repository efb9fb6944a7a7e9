/*
 * Shows one coupon with its title, merchant, details, address, terms, category icons, merchant
 * logo and map pin, and offers redeem, save, call, store list, web and share actions. onCreate
 * binds the views once; handleIntent then reads the coupon and extras from the current intent,
 * fills every view and attaches the listeners. onNewIntent swaps in the new intent and repeats
 * that pass, so each pass resets what it changes (visibility, child views, overlays, online flag).
 * ImplementStringControlLogic runs after every handleIntent so its feature switches override
 * visibility set there. bundleExtras mirrors the intent extras, is forwarded to the store list,
 * and is saved and restored across state loss.
 */
package com.allelix.app.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.allelix.app.ui.listactivity.StoreListActivity;
import com.allelix.app.ui.mapactivity.ItemizedOverlay;
import com.allelix.app.ui.mapactivity.MapViewActivity;
import com.allelix.core.AppVariables;
import com.allelix.core.AsynchronousTask;
import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.ParcelHelper;
import com.allelix.core.StringFileLogicController;
import com.allelix.core.Tracker;
import com.allelix.core.imageloader.bitmap.AsyncImageLoader;
import com.allelix.core.model.Coupon;
import com.allelix.core.parser.JSONSavedDealParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends MapActivity so the embedded MapView can run; isRouteDisplayed must therefore be
 * overridden.
 */
public class CouponDetailActivity extends MapActivity {
	private ParcelHelper parcelHelper;
	private JSONSavedDealParser defaultSavedDealObject;
	/**
	 * Unique id of the displayed coupon, set in handleIntent; it is the key for saved-deal lookups
	 * and the couponId sent to the social share screen.
	 */
	private String value;
	private String merchantWeb;
	private String couponPhone;
	private Functions functions;
	private MapView mapView;
	private MapController mapController;
	private GeoPoint couponPoint;
	private Bundle bundleExtras;
	public AsynchronousTask asyncTask;
	/**
	 * True until the first redeem tap has been tracked; later taps still open the redemption flow
	 * but send no tracking event.
	 */
	private Boolean buttonStatus=true;
	/**
	 * Ids placed after "/m/" in the share links, one per share channel; SMS uses AppVariables.SMS
	 * instead.
	 */
	private static int methodId_email = 1;
	private static int methodId_facebook = 2;
	private static int methodId_twitter = 3;
	private View  IconEmail, IconFacebook,IconTwitter,IconSms, btnStores,getDeal,btnCall,btnSaveDeal,webText ;
	private String merchantName,merchantNameEncoded;
	private String couponTitle, couponTitleEncoded;
	/**
	 * Holds the category icon container; it is cast to ViewGroup wherever icons are cleared or
	 * added.
	 */
	private Object categories;
	/**
	 * True only when the coupon's available channels include the online flag and
	 * getLocationBased() is 0; decides the map, address block, store button and share link shape.
	 */
	private Boolean onlineDeal = false;
	private Tracker tracker ; 
	
	/* (non-Javadoc)
	 * @see com.google.android.maps.MapActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*
		 * Getting the parcel helper object from the broker via the application context. 
		 * 
		 * The parcel helper object is used throughout this activity to locate resources from the parcel.
		 */
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		
		/*
		 * Setting the layout for this activity by getting the layout resource ID from the parcel
		 * through the {@link #parcelHelper} object.
		 */
		setContentView(parcelHelper.getLayoutId("detailed_coupon_view"));
		
		// These lookups happen once per activity instance, so handleIntent and the listeners can
		// reuse the same view references on every new intent.
		IconFacebook = findViewById(parcelHelper.getItemId("icon_facebook"));
		IconTwitter = findViewById(parcelHelper.getItemId("icon_twitter"));
		IconEmail = findViewById(parcelHelper.getItemId("icon_email"));
		IconSms = findViewById(parcelHelper.getItemId("icon_sms"));
		getDeal = findViewById(parcelHelper.getItemId("get_deal"));
		btnCall = findViewById(parcelHelper.getItemId("cphoneText"));
		btnSaveDeal = findViewById(parcelHelper.getItemId("btn_saveDeal"));
		webText = findViewById(parcelHelper.getItemId("cwebText"));
		btnStores = findViewById(parcelHelper.getItemId("btn_stores"));
		categories = findViewById(parcelHelper.getItemId("icon_category"));
		mapView = (MapView) findViewById(parcelHelper.getItemId("mapview"));
		
		functions = new Functions();
		
		/*
		 * Getting the extras passed to this activity and updating the bundleExtras instance variable.
		 * 
		 * The bundle extras will be saved as part of the instance state within onSaveInstanceState method. This will then
		 * be restored again within onRestoreInstanceState method.
		 */
		bundleExtras = getIntent().getExtras();
		
		// Must follow the bundleExtras assignment, because handleIntent reads the view type,
		// callback activity and search string from that bundle.
		handleIntent(getIntent());
		
		ImplementStringControlLogic();
	}
	
	/**
	 * @method ImplementStringControlLogic
	 * @comment This method implements the string control logic in this activity.
	 */
	private void ImplementStringControlLogic(){
		// Reads the feature switches that decide whether the Facebook icon, Twitter icon and map
		// may be shown at all.
		StringFileLogicController logicController = StringFileLogicController.getDefaultIntance(this);
		
		// These checks run after each handleIntent, so the views they hide stay hidden when a new
		// intent arrives.
		if(!logicController.isFacebookEnabled()){
			IconFacebook.setVisibility(View.GONE);
		}
		
		if(!logicController.isTwitterEnabled()){
			IconTwitter.setVisibility(View.GONE);
		}
		
		if(!logicController.isMapEnabled()){
			mapView.setVisibility(View.GONE);
		}
	}
	
	/* 
	 * (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 * 
	 * This method is called whenever a new intent is delivered to this activity while it is already running,
	 * instead of creating a new instance of the activity and calling the normal onCreate method. 
	 */
	@Override
	public void onNewIntent(Intent intent) {
		// Re-enables the store button, which its own click listener disables to stop repeated
		// launches.
		if(btnStores != null){
			btnStores.setClickable(true);
		}
		
		/*
		 * The old intent is replaced by the new intent using the setIntent method, so that whenever {@link #getIntent}
		 * is called the new intent is returned. 
		 */
		
		setIntent(intent);
		// Refreshed before handleIntent so the extras read there come from the new intent rather
		// than the previous one.
		bundleExtras = intent.getExtras();
		
		 handleIntent(intent);
		 ImplementStringControlLogic();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 * 
	 * This method is called when the activity's state (from the last {@link #onSaveInstanceState}) is re-created.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		
		/*
		 * Getting the bundle extras that were saved during the last state save execution within 
		 * {@link #onSaveInstanceState} method.
		 */
		bundleExtras = savedInstanceState.getBundle("bundleExtras");
		
	}
	
   /*
    * (non-Javadoc)
    * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
    * 
    * This method is called before the activity is potentially destroyed, so that the activity instance state can be
    * restored later on.
    */
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		
		/*
		 * Putting the bundle extras as part of the instance state.
		 */
		outState.putBundle("bundleExtras", getIntent().getExtras());
		
	}

	/**
	 * Reads the coupon through getIntent(), so callers must have set the intent first; onNewIntent
	 * does this with setIntent. Each try block is independent: a failure inside one skips only the
	 * rest of that block.
	 */
	public void handleIntent(Intent intent){
		coupon= getIntent().getParcelableExtra(AppVariables.COUPON);
		// A missing coupon extra throws here, before any view is filled.
		value = coupon.getUniqueId();		
		viewType = bundleExtras.getString(AppVariables.VIEW_TYPE);
		callBackActivity = bundleExtras.getString(AppVariables.CALL_BACK_ACTIVITY);
		searchString = bundleExtras.getString(AppVariables.SEARCH_STRING);
		
		/*
		 * Updating the instance variable as to whether the currently displayed coupon is an online deal or not.
		 */
		onlineDeal = false;
		try {
			// Any exception here, such as a null channel value, is swallowed, and onlineDeal stays
			// false.
			if(coupon.getAvailableChannel().contains(AppVariables.IS_ONLINE_DEAL) && coupon.getLocationBased() == 0){
				onlineDeal = true;
			}
			else{
				// Reset to false just above so a coupon from an earlier intent cannot leave the
				// flag set.
				coupon.getType();
			}
		} catch (Exception e) {
		}

		/*
		 * Getting the default saved deals object from the broker.
		 */
	    defaultSavedDealObject = Broker.getDefaultBroker().getDefaultSavedDeal();
		
		/*
		 * Updating the saved deals icon to reflect the saved state of the current coupon being displayed.
		 */
	    updateSavedDealIcon(value);
		
		/*
		 * Updating the instance variables which hold the coupon/merchant name and title, these are used by the
		 * share button listeners.
		 */
		merchantName = coupon.getMerchant().getName();
		couponTitle = coupon.getName();
		
		/*
		 * HTML-encoding the merchant name and coupon title for use within the share messages.
		 */
		if(merchantName != null && merchantName.length() > 0)
			merchantNameEncoded = TextUtils.htmlEncode(merchantName);
		
		if(couponTitle != null && couponTitle.length() > 0)
			couponTitleEncoded = TextUtils.htmlEncode(couponTitle);
		
		/*
		 * Tracking the offer page view.
		 */
		try {
			// A new tracker is built on every pass, and it serves the button listeners until the
			// next intent replaces it.
			tracker = new Tracker();
			tracker.getInstance();
			tracker.start(this);
			tracker.trackPageView("/Offer/");
			tracker.dispatch();
		} catch (Exception e) {
		}
			
		try {
                // Each text goes through Html.fromHtml, so markup in the coupon fields is
                // rendered. If any lookup or field throws, the later views in this block are
                // skipped.
                TextView couponTitleView        = (TextView) findViewById(parcelHelper.getItemId("cOfferTitleText"));
                couponTitleView.setText(Html.fromHtml(coupon.getName()));

                TextView merchantNameView        = (TextView) findViewById(parcelHelper.getItemId("cMerchantNameText"));
                merchantNameView.setText(Html.fromHtml(coupon.getMerchant().getName()));
                
                TextView detailsView            = (TextView) findViewById(parcelHelper.getItemId("cdetailsText"));
                detailsView.setText(Html.fromHtml( coupon.getDetails()));
                
                TextView infoView    			= (TextView) findViewById(parcelHelper.getItemId("cinfoText"));
                infoView.setText(Html.fromHtml( coupon.getMerchant().getInfo()));
                
                TextView phoneView       		= (TextView) findViewById(parcelHelper.getItemId("cphoneText"));
                phoneView.setText(Html.fromHtml( coupon.getPhone()));
                
                if(coupon.getMerchant().getWeb()!=null){
                	((TextView)webText).setText(getResources().getText(parcelHelper.getStringId("deal.cell.web.text")));
                }
                ((ViewGroup) categories).removeAllViews();
                if(coupon.getCats() != null && coupon.getCats().size() >0)
                {  ImageView icon;
					for (String item : coupon.getCats()) {
						icon=new ImageView(this);
						// Each category is a numeric string mapped to a drawable id; a non-numeric
						// entry throws and stops the loop.
						icon.setImageDrawable(this.getResources().getDrawable(functions.getCategoryResourceIdById(Integer.parseInt(item))));
						((ViewGroup) categories).addView(icon);
					}
                }
                
                
		} catch (Exception e) {
		}
		try {
				/*
	             * Update the coupon/offer deal lines if values are not present
	             */
							merchantWeb=coupon.getMerchant().getWeb();
							couponPhone=coupon.getPhone();
							// Blanks the web and phone lines when the value is null or empty; a
							// space keeps the line present but empty.
							if (merchantWeb==null || merchantWeb.length()==0)
							{
								((TextView)webText).setText(" ");
							}
							if (couponPhone==null || couponPhone.length()==0)
							{
								((TextView)findViewById(parcelHelper.getItemId("cphoneText"))).setText(" ");
							}
                    } catch (Exception e) {
                    }
		try {
			 // Booking deals show a fixed label; other deals list days built from the availability
			 // list.
			 if(coupon.getAvailableChannel().contains(AppVariables.IS_BOOKING_DEAL)){
				 ((TextView) findViewById(parcelHelper.getItemId("cvalidOnText"))).setText(getResources().getString(parcelHelper.getStringId("coupondetail.label.booking.text")));
			 }else{
				 ArrayList<String> avls=coupon.getAvailability();
				 String offer_valid_on = getCouponAvailabilityString(avls);
				 ((TextView) findViewById(parcelHelper.getItemId("cvalidOnText"))).setText(offer_valid_on);
	                
			 }
              
       } catch (Exception e) {
	   }
		View layoutView =  findViewById(parcelHelper.getItemId("caddressLayout"));
		
		if(coupon.getPhone() != null){
			coupon.getPhone().length();
		}
		// Address lines are rebuilt only for located deals; an online deal keeps whatever children
		// the layout already had.
		if (!onlineDeal){
			((LinearLayout)layoutView).removeAllViews();
			
			addTextView(layoutView, coupon.getAddress1(), 0, 0);
	        addTextView(layoutView, coupon.getAddress2(), 0, 0);
	        addTextView(layoutView, coupon.getAddress3(), 0, 0);
	        addTextView(layoutView, coupon.getCounty(), 0, 0);
	        addTextView(layoutView, coupon.getCity(), 0, 0);
	        // The postcode is last and gets 5 px of bottom padding to space it from what follows.
	        addTextView(layoutView, coupon.getPostCode(), 0, 5);
		}
		
        TextView termView      = (TextView) findViewById(parcelHelper.getItemId("ctermText"));
        termView.setText(Html.fromHtml( coupon.getTermsNCondition()));
		
		try {
				
				ImageView merchantLogo = (ImageView) findViewById(parcelHelper.getItemId("merchantLogo"));
				
				/*
				 * Tagging the merchant logo view with the merchant ID being requested.
				 */
				merchantLogo.setTag(""+coupon.getMerchantId());
				
				/*
				 * Getting the default instance of the asynchronous image loader from the broker.
				 */
				AsyncImageLoader loader  = Broker.getDefaultBroker().getDefaultImageLoader(this);

					loader.setDefaultImageParams();
				
					loader.requestBitmapImage(""+coupon.getMerchantId(), merchantLogo);
		} catch (Exception e) {
		}
        
        // The tracking event fires once per activity instance through buttonStatus, but the
        // voucher dialog opens on every tap.
        getDeal.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			
				if(getButtonStatus()){
				
					try {
						tracker.trackEvent("Offer/ButtonClick","Redeem","/Offer/",1);
						tracker.dispatch();
					}catch (Exception e) {
					}
					setButtonStatus(false);
				}
				
				VoucherSelectionDialog();
				
				
			}
		});
        
        
        // Online deals hide the store list button and address title; other deals show them again.
        // The listener is still attached below but cannot be reached on an online deal.
        if(onlineDeal){
			btnStores.setVisibility(View.GONE);
			findViewById(parcelHelper.getItemId("caddressTitle")).setVisibility(View.GONE);
		} else {
			btnStores.setVisibility(View.VISIBLE);
			findViewById(parcelHelper.getItemId("caddressTitle")).setVisibility(View.VISIBLE);
		}
        btnStores.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Disabled at once so a second tap cannot launch another store list; onResume and
				// onNewIntent turn it back on.
				btnStores.setClickable(false);
				
				Intent intent = getStoreListActivity(view);
				// Forwards the extras this screen received, which carry the coupon the store list
				// needs.
				intent.putExtras(bundleExtras);
				
				startActivity(intent);


			}
		});
    
        
        // The call action is wired only when the phone has more than one character and the device
        // reports the telephony feature; otherwise the phone line has no click listener.
        if(coupon.getPhone() != null && coupon.getPhone().length() > 1){
        	// The dialog text inserts the HTML-encoded merchant name into a resource template.
        	final String txtMessage = String.format(""+getResources().getText(parcelHelper.getStringId("deal_phone_dialog_title_text")), merchantNameEncoded);   
	        boolean hasTelephony = false;
	        
	        
			try {
				PackageManager pm = this.getPackageManager();
	            hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY); // checking if the device has telephony functionality
			} catch (Exception e) {
			}
	        
	        if(hasTelephony){
				btnCall.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
						AlertDialog.Builder builder = new AlertDialog.Builder(CouponDetailActivity.this);
		                builder.setMessage(Html.fromHtml(txtMessage))
		                       .setCancelable(false)
		                       .setPositiveButton(getResources().getText(parcelHelper.getStringId("deal.phone.dialog.button.accept.text")), new DialogInterface.OnClickListener() {
		                           public void onClick(final DialogInterface dialog, final int id) {
		                        	   // Runs only after the user accepts the confirmation dialog.
		                        	   makeCall(view);
		                           }
		                       })
		                       .setNegativeButton(getResources().getText(parcelHelper.getStringId("deal.phone.dialog.button.reject.text")), new DialogInterface.OnClickListener() {
		                           public void onClick(final DialogInterface dialog, final int id) {
		                                dialog.cancel();
		                           }
		                       });
		                final AlertDialog alert = builder.create();
		                alert.show();
		                
		                
					}
				});
	        }
        }
        
        btnSaveDeal.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				try{
					tracker.trackEvent("Offer/ButtonClick", "Favourite", "/Offer/" + coupon.getId() , 1);
					tracker.dispatch();
				}catch (Exception e) {
				}
				// Toggles or updates the coupon's saved state, then repaints the button from the
				// stored state.
				defaultSavedDealObject.updateDeal(value,coupon, getApplicationContext());
				updateSavedDealIcon(value);
			}
		});
		
		IconFacebook.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view) {
				/*
				 * Start the facebook share activity with value
				 */
				try {
					tracker.trackEvent("Offer/Share/ButtonClick","Facebook","/Offer/"+coupon.getId(),1);
					tracker.dispatch();
				}catch (Exception e) {
				}
				
				// Link layout is method id, coupon id and location id; online deals drop the "/l/"
				// location segment.
				String appUrl = "shortlink.example/p/t/a/a/23/m/"+ methodId_facebook + "/c/" + coupon.getId()+"/l/"+coupon.getLocationId()+"/";
				
				if(onlineDeal){
					appUrl = "shortlink.example/p/t/a/a/23/m/"+ methodId_facebook + "/c/" + coupon.getId()+"/";
				}
				Intent intent = getShareViaSocialActivity();
				// Passes the unique id, not the numeric coupon id used in the link.
				intent.putExtra("couponId",getValue());
				
				intent.putExtra("ServiceType", "facebook");
				
				intent.putExtra("message", ""+Html.fromHtml(getResources().getString(parcelHelper.getStringId("share_message_default_text"))));
				
				intent.putExtra("merchantId", coupon.getMerchantId());
				intent.putExtra("appUrl", appUrl);
				intent.putExtra("offerTitle", coupon.getName());
				intent.putExtra("merchantName", coupon.getMerchant().getName());
				
				startActivity(intent);
			}
		});
		
		IconTwitter.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				try {
					tracker.trackEvent("Offer/Share/ButtonClick","Twitter","/Offer/"+coupon.getId(),1);
					tracker.dispatch();
				}catch (Exception e) {
				}
				// This variant begins with a scheme so the link is included in the tweet text as a
				// full URL.
				String appUrl = "http://shortlink.example/p/t/a/a/23/m/"+ methodId_twitter + "/c/" + coupon.getId()+"/l/"+coupon.getLocationId()+"/";
				
				
				if(onlineDeal){
					appUrl = "http://shortlink.example/p/t/a/a/23/m/"+ methodId_twitter + "/c/" + coupon.getId()+"/";
				}
				
				// Arguments fill the template in order: encoded title, encoded merchant, link.
				String txtMessage = String.format(
						getResources().getString(parcelHelper.getStringId("share_message_twitter_text"))
						+"",
						couponTitleEncoded, merchantNameEncoded, appUrl
				);
				
				/*
				 * Sharing via an installed Twitter client, if one is found.
				 */
                txtMessage = ""+Html.fromHtml(txtMessage);
				// Does nothing when no known client is installed.
				postToTwitter(CouponDetailActivity.this, txtMessage);
				
			}
		});

		IconEmail.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				try {
					tracker.trackEvent("Offer/Share/ButtonClick","Email","/Offer/"+coupon.getId(),1);
					tracker.dispatch();
				}catch (Exception e) {
				}
				String appUrl = "shortlink.example/p/t/a/a/23/m/"+ methodId_email + "/c/" + coupon.getId()+"/l/"+coupon.getLocationId()+"/";

				
				if(onlineDeal){
					appUrl = "shortlink.example/p/t/a/a/23/m/"+ methodId_email + "/c/" + coupon.getId()+"/";
				}
				
				String txtSubject = String.format(
						getResources().getString(parcelHelper.getStringId("share_email_subject_text")),
						couponTitle, merchantName
				);
				
				// The link is passed as both the first and the fourth format argument, so the
				// template may place it twice.
				String txtMessage = String.format(
						getResources().getString(parcelHelper.getStringId("share_email_message_text")),
						appUrl, couponTitleEncoded, merchantNameEncoded, appUrl
				);
				// No recipients are set; the user fills them in from the chosen mail app.
				Intent email = functions.sendMail(new String[0], ""+Html.fromHtml(txtSubject),""+Html.fromHtml(txtMessage));
				
				startActivity(Intent.createChooser(email, "Email:"));

			}
		});

		IconSms.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				
				try{
					tracker.trackEvent("Offer/Share/ButtonClick","SMS","/Offer/"+coupon.getId(),1);
					tracker.dispatch();
				}catch (Exception e) {
				}
				
				String appUrl = "shortlink.example/p/t/a/a/23/m/"+ AppVariables.SMS + "/c/" + coupon.getId()+"/l/"+coupon.getLocationId()+"/";
				
				if(onlineDeal){
					appUrl = "shortlink.example/p/t/a/a/23/m/"+ AppVariables.SMS + "/c/" + coupon.getId()+"/";
				}

				// Reuses the Twitter template, with raw rather than encoded names, as the SMS
				// body.
				String txtMessage = String.format(
						getResources().getString(parcelHelper.getStringId("share_message_twitter_text")),
						couponTitle, merchantName,appUrl
				);
				
				// ACTION_VIEW with the mms-sms type opens the messaging app with the body
				// prefilled via "sms_body".
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("sms_body", ""+Html.fromHtml(txtMessage)); 
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);  
								
			}
		});
		
        webText.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				
				// Opens the web view only when the merchant web address has at least two
				// characters.
				if(coupon.getMerchant().getWeb() != null && coupon.getMerchant().getWeb().length() > 1){
					Intent intent = getWebViewActivity();
					intent.putExtra("Url", coupon.getMerchant().getWeb());
					intent.putExtra("coupon",coupon);

					
					startActivity(intent);
				}
				
			}
		});
        
        try {
        	
        	// The map is set up and shown only for deals tied to a location. Even then it is hidden
        	// again if ImplementStringControlLogic turns it off.
        	if(!onlineDeal){
	        	mapView.setVisibility(View.VISIBLE);
	        	mapController = mapView.getController();
	            
	        	List<Overlay> mapOverlays = mapView.getOverlays();
	        	// Cleared first so pins from a previous coupon are not kept when a new intent
	        	// arrives.
	        	mapOverlays.clear();
	            Drawable drawable;
	            
				drawable = getResources().getDrawable(parcelHelper.getDrawableId("mappin"));
	            ItemizedOverlay itemizedoverlay = new ItemizedOverlay(drawable);
	                   
	            double lat = Double.parseDouble(coupon.getLatitude());
	            double lng = Double.parseDouble(coupon.getLongitude());
	            // GeoPoint takes integer microdegrees, so degrees are scaled by a million and
	            // truncated; for example a latitude of 51.5 becomes 51500000.
	            couponPoint =
				        new GeoPoint(
									(int) (lat*1000000),
									(int) (lng*1000000));
	            OverlayItem overlayitem = new OverlayItem(couponPoint,"","");
	            itemizedoverlay.addOverlay(overlayitem);
		        mapOverlays.add(itemizedoverlay);
		        
		        /*
		         * Adding an overlay for the current location of the user.
		         */
		         drawable = getResources().getDrawable(parcelHelper.getDrawableId("blue_sphere_small"));
		         ItemizedOverlay myLocationOverlay = new ItemizedOverlay(drawable);
		        	                   
		         // The user's position comes from the shared location manager and is drawn as a
		         // second overlay. A parse or lookup failure anywhere in this block leaves the map
		         // only partly set up.
		         lat = Broker.getDefaultBroker().getDefaultLocationManager().getLocationParams().getLatitude();
		         lng = Broker.getDefaultBroker().getDefaultLocationManager().getLocationParams().getLongitude();
		         GeoPoint myLocation =
				        new GeoPoint(
									(int) (lat*1000000),
									(int) (lng*1000000));
	            OverlayItem myLocationItem = new OverlayItem(myLocation, null, null);
	            myLocationOverlay.addOverlay(myLocationItem);
		        mapOverlays.add(myLocationOverlay);
		        
		        mapController.setZoom(15);
	            mapView.invalidate();
	            // Zoom is set before animating so the map pans to the coupon pin at street level.
	            mapController.animateTo(couponPoint);
	        }
        	else
        	{
        		mapView.setVisibility(View.GONE);
        	}
        	
        	} catch (Exception e) {
        	}
        
        trackingApiRequest();
        
	
	}
	
	/**
	 * @method trackingApiRequest
	 * @comment This method send the coupon view tracking api request.
	 */
	private void trackingApiRequest(){
		// Sends the coupon id and location id to the coupon-view API through the broker; any
		// failure is ignored.
		try {
            HashMap<String, String> params = new HashMap<String, String>();
	        params.put(AppVariables.COUPON_ID, "" + coupon.getId());
	        params.put(AppVariables.LOCATION_ID, coupon.getLocationId());
	        Broker.getDefaultBroker().CouponViewApiRequest(params);
		} catch (Exception e) {
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
	     // False because the map shows only pins and no route.
	     return false;
	}

	public void setValue(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}

	private void callActivity(View view) {
		
		Intent intent = null;
				
		// Types 7 and 8 pick the web view; any other positive type, a zero type or a null coupon
		// picks the in-store redemption screen.
		if(coupon != null && coupon.getType()>0){
			
				if (coupon.getType()==7 || coupon.getType()==8){
					intent = getWebViewActivity();
				}else{
					intent = getRedemptionActivity(false);
				}
			
		}
		else{
			intent = getRedemptionActivity(false);
		}
		
	}
	
	/**
	 * Tracks the call, then starts a direct call to the coupon's phone number through a tel: URI;
	 * any exception while starting it is swallowed.
	 */
	private void makeCall(View view) {
        try {
			tracker.trackPageView("/Offer/Call/" +coupon.getId());
			tracker.trackEvent("Offer/ButtonClick","Call","/Offer/"+coupon.getId(),1);
			tracker.dispatch();
		}catch (Exception e) {
		}
		Runnable r = new Runnable(){
                    public void run() {
                    }
            };

            try{

            Intent callIntent = new Intent(Intent.ACTION_CALL);	
            callIntent.setData(Uri.parse("tel:" + coupon.getPhone()));
            startActivity(callIntent);
            
           
            }catch (Exception e) {
            }

	}

	public Coupon getCoupon() {
		return coupon;
	}

	public void setCoupon(Coupon coupon) {
		this.coupon = coupon;
	}


	private String callBackActivity;
	
    private Coupon coupon;
    private String searchString;
	private String viewType;
	
	private void addTextView(final View view, final String value, final int marginTop, final int marginBottom) {
        // Null or empty values add nothing, so blank address parts leave no empty line.
        if (value == null || value.equals("") || value.length() == 0) {
                return;
        }

        TextView couponAddress = new TextView(this);
        couponAddress.setText(value);
        couponAddress.setTextColor(Color.parseColor("#000000"));
        couponAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        couponAddress.setSingleLine(false);
        // The margin arguments are applied as top and bottom padding in pixels, with 10 px on the
        // left.
        couponAddress.setPadding(10, marginTop, 0, marginBottom);

        ((ViewGroup) view).addView(couponAddress);
}

	public boolean updateSavedDealIcon(String uniqueId) {
        // Text is white when the deal is saved and black otherwise; the return value is the saved
        // state, queried a second time.
        Button button = (Button)findViewById(parcelHelper.getItemId("btn_saveDeal"));
        button.setTextColor(Color.BLACK);
                if(defaultSavedDealObject.getDealStatus(uniqueId)){
                	button.setTextColor(Color.WHITE);
                }
        return defaultSavedDealObject.getDealStatus(uniqueId);
   }
	
	public Intent getMapViewActivity() {
        Intent mapIntent = new Intent(this, MapViewActivity.class);
        // Copies all current extras so the map screen receives the same coupon and view context.
        mapIntent.putExtras(getIntent().getExtras());
        return mapIntent;
	}
	
	public Intent getCustomTabActivity() {
		Intent tabIntent = new Intent(this, CustomTabActivity.class);
		tabIntent.putExtras(getIntent().getExtras());		
		// CLEAR_TOP makes an existing tab activity come forward and drops activities above it
		// instead of stacking a new copy.
		tabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return tabIntent;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		try {
			// Exceptions are printed and ignored, and super always runs, so the default back
			// handling still follows the custom navigation.
			onKeyBack(keyCode, event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public void onKeyBack(final int keyCode, final KeyEvent event) throws Exception{

		// Only the back key in the map view type is redirected: the searchable list callback
		// returns to the map view, any other callback to the tab activity. Other view types fall
		// through to default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){		
			postActivityAnimation();
			if(viewType != null){
				if(viewType.equals(AppVariables.VIEW_TYPE_MAP)){
					String callBackActivity = null;
					try {
						callBackActivity = getIntent().getExtras().getString(AppVariables.CALL_BACK_ACTIVITY);
					} catch (Exception e) {
					}
					if(callBackActivity != null && callBackActivity.equals(AppVariables.SEARCHABLE_LIST_ACTIVITY)){
						Intent intent = getMapViewActivity();
						startActivity(intent);
						finish();
						return;
					}
					Intent intent = getCustomTabActivity();
					startActivity(intent);
					
					finish();
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

        // Runs on every resume so the saved icon reflects changes made on other screens, such as
        // the redemption flow.
        functions.onAppResumed(this);
		try {
            updateSavedDealIcon(value);
		} catch (Exception e) {
			
		}	

		View topArea = findViewById(parcelHelper.getItemId("top_control_bar"));
		// Replaces the top bar's layout params: full parent width, height wrapping its content.
		topArea.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		topArea.requestLayout();
		if(btnStores != null){
			btnStores.setClickable(true);
		}
		
	}	
	
	protected void onDestroy() {
		super.onDestroy();
		
        /*
         * Stopping the analytics tracker.
         */
		try {
			// The tracker is stopped only once here, and only the tracker from the latest
			// handleIntent pass.
			tracker.stop();
		} catch (Exception e) {
		}
	}  
	
	private void setButtonStatus(Boolean status){
		 buttonStatus=status;
	 }
	 private Boolean getButtonStatus(){
		return buttonStatus;
	 }
	
	 @Override
    public boolean onSearchRequested() {
		// Returning false disables the search key on this screen.
		return false;
	}
	
	 
	 
	 /**
	  * Each day number 1 to 7 that is missing from the list adds that day's name. For example
	  * ["1","2"] yields days 3 to 7. An empty or null list yields all seven names. The trailing
	  * comma is removed at the end.
	  */
	 public String getCouponAvailabilityString(ArrayList<String> avls){
			String strAvailable = "";
			
			//MAKE STRING ARRAY FOR DAYS
		    String[] daysOfWeek = getResources().getStringArray(parcelHelper.getIdentifier("deal_daysofweek", "array"));
		    
			if(avls != null && avls.size()>0){
				
				// Day numbers start at 1 but the name array starts at 0, hence daysOfWeek[i-1].
				for (int i=1;i<8;i++){
					if (!avls.contains(""+i)){
						strAvailable+=""+daysOfWeek[i-1]+",";
					}
				}	
			}else{
				strAvailable =getMergedAvailabilityString(daysOfWeek);
			}
		    return strAvailable.substring(0, strAvailable.length()-1);
		}
		
		/**
		 * Joins all day names with a trailing comma, which the caller strips.
		 */
		private String getMergedAvailabilityString(String[] daysOfWeek){
			String strAvailable = "";
			for (int i=0;i<daysOfWeek.length;i++){
				strAvailable+=""+daysOfWeek[i]+",";
			}
			return strAvailable;
		}
	 
	 /**
	  * presentChannels starts with the four channel flags, and every flag found in the coupon's
	  * channel list is removed and its button hidden. For example, a coupon listing online and
	  * in-store leaves phone call and booking, so the dialog opens. The booking flag has no button
	  * here.
	  */
	 public void VoucherSelectionDialog(){

			
			/*
			 * Check what type of deal it is.
			 */
			
			ArrayList<String> channels = coupon.getChannel();
			final ArrayList<String> presentChannels = new  ArrayList<String>();
			presentChannels.add(AppVariables.IS_ONLINE_DEAL);
			presentChannels.add(AppVariables.IS_INSTORE_DEAL);
			presentChannels.add(AppVariables.IS_PHONECALL_DEAL);
			presentChannels.add(AppVariables.IS_BOOKING_DEAL);
			
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(parcelHelper.getLayoutId("voucher_type_selector"));
			
			/*
			 * Setting the dialog based on the channels available as part of the current coupon object instance.
			 */
			
			if(channels.contains(AppVariables.IS_ONLINE_DEAL)){
				dialog.findViewById(parcelHelper.getItemId("btn_online")).setVisibility(View.GONE);
				presentChannels.remove(AppVariables.IS_ONLINE_DEAL);
			}
			
			if(channels.contains(AppVariables.IS_INSTORE_DEAL)){
				dialog.findViewById(parcelHelper.getItemId("btn_instore")).setVisibility(View.GONE);
				presentChannels.remove(AppVariables.IS_INSTORE_DEAL);
			}
			
			if(channels.contains(AppVariables.IS_PHONECALL_DEAL)){
				dialog.findViewById(parcelHelper.getItemId("btn_phonecall")).setVisibility(View.GONE);
				presentChannels.remove(AppVariables.IS_PHONECALL_DEAL);
			}
			
			if(channels.contains(AppVariables.IS_BOOKING_DEAL)){
				presentChannels.remove(AppVariables.IS_BOOKING_DEAL);
			}
			
			// With two or more left the choice dialog is shown and each button starts its own
			// flow.
			if (presentChannels.size() > 1){
				
				dialog.findViewById(parcelHelper.getItemId("btn_instore")).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						startActivity(getRedemptionActivity(false));
						
					}
				});
				
				dialog.findViewById(parcelHelper.getItemId("btn_online")).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						startActivity(getWebViewActivity());
						
					}
				});
				
			    dialog.findViewById(parcelHelper.getItemId("btn_phonecall")).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						startActivity(getRedemptionActivity(true));
						
					}
				});
			
			
				
				dialog.show();
				
			}else if(presentChannels.size() == 1){
				// Reached when exactly one channel remains. A deal that offers none has nothing to
				// redeem, so nothing opens.
				String chnlId = presentChannels.get(0);
				Intent intent = null;
				
				// A single remaining flag picks its flow directly: online opens the web view,
				// phone call and in-store open redemption, booking opens the booking screen.
				if(chnlId.equals(AppVariables.IS_ONLINE_DEAL)){
					intent = getWebViewActivity();
				}else if(chnlId.equals(AppVariables.IS_PHONECALL_DEAL)){
					intent = getRedemptionActivity(true);
				}else if(chnlId.equals(AppVariables.IS_BOOKING_DEAL)){
					intent = getBookingActivity();
				}
				else{
					intent = getRedemptionActivity(false);
				}
				
				if(intent != null)
					startActivity(intent);
			}
			
					
			
		}
	 
	 public Intent getWebViewActivity(){
			Intent intent = new Intent();
			intent.setClass(this, WebViewActivity.class);
	        
	        // Carries the coupon's own URL and the coupon itself, so the web view can show the
	        // deal page.
	        intent.putExtra(AppVariables.URL, coupon.getUrl());
	        
	        intent.putExtra(AppVariables.COUPON, coupon);
	        return intent;
			
		}
		
		public Intent getRedemptionActivity(final Boolean isClickToCall){
			Intent intent = new Intent();
			intent.setClass(this, CouponRedemptionActivity.class);
	        // The unique id goes under the position key, next to the full coupon and the
	        // click-to-call flag the redemption screen reads.
	        intent.putExtra(AppVariables.COUPON_OBJECT_POSITION, coupon.getUniqueId());
	        intent.putExtra(AppVariables.COUPON, coupon);
	        intent.putExtra(AppVariables.IS_CLICKTOCALL_DEAL_KEY, isClickToCall);
	        return intent;
			
		}
		
		public Intent getBookingActivity(){
			Intent intent = new Intent();
			intent.setClass(this, BookingActivity.class);
	        intent.putExtra(AppVariables.COUPON_OBJECT_POSITION, coupon.getUniqueId());
	        intent.putExtra(AppVariables.COUPON, coupon);
	        return intent;
			
		}

	public Intent getStoreListActivity(View view){
		// Built from the clicked view's context; the caller adds the extras.
		return new Intent(view.getContext(), StoreListActivity.class);
	}
	
    public Intent getShareViaSocialActivity(){
		return new Intent(getBaseContext(), ShareViaSocial.class);
	}
    
	public void postToTwitter(final Context context, String strMessage) {
		Intent intent = findTwitterClient(context); 
		
		if (intent != null) {
			intent.setAction(android.content.Intent.ACTION_SEND); 
			intent.setType("*/*"); 
			intent.putExtra(android.content.Intent.EXTRA_TEXT, strMessage); 
			context.startActivity(intent);
		}
	}
	
	public Intent findTwitterClient(final Context context) { 
		// Package prefixes checked in this order; the first prefix matched by an installed
		// activity wins, whatever order the package manager lists them in.
		String[] tClients = {"com.twitter.android", "com.twidroid", "com.handmark.tweetcaster", "com.thedeck.android"};
		
		String tClient = ""; 
		Intent tIntent = new Intent();
		tIntent.setType("text/plain"); 
		PackageManager pManager = context.getPackageManager(); 
		// Lists activities that accept a plain-text intent; the send action is added later by
		// postToTwitter.
		List<ResolveInfo> tList = pManager.queryIntentActivities(tIntent, PackageManager.MATCH_DEFAULT_ONLY); 
		for (int i = 0; i < tClients.length; i++) { 			
			for (ResolveInfo resolveInfo : tList) { 
				String p = resolveInfo.activityInfo.packageName; 
				if (p != null && p.startsWith(tClients[i])) { 
					tClient = p; 
					break;
				}
			}
			// When a prefix matched, the intent is bound to that package and returned; otherwise
			// the next prefix is tried and null is returned after the last.
			if (tClient != "") { 
				tIntent.setPackage(tClient); 
				return tIntent; 
			} 
		}
		return null;
	}
	
    public void postActivityAnimation(){
        // The slide animation runs only on API level 5 and above.
        if(Build.VERSION.SDK_INT > 4){
        CustomAnimation ca = new CustomAnimation();
        ca.showSlidingAnimationLeftToRight(this);
        }
   }  
}
