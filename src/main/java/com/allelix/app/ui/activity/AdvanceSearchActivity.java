/*
 * Collects a search text, a local or online mode and a location, then starts
 * SearchableListActivity with the URL-encoded text. The location comes from the "location" extra
 * when it has nonzero numeric coordinates. Otherwise it comes from the saved "lat", "lng" and
 * "address" preferences, and failing those from the device location. The device case fills in its
 * address later through a reverse geocode lookup whose didComplete updates the location line.
 * Tapping the location line hands the location and text to MapSearchActivity and closes this
 * screen. onActivityStart runs from onCreate and again from onNewIntent, rereading extras and
 * re-attaching listeners.
 */
package com.allelix.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allelix.app.ui.listactivity.SearchableListActivity;
import com.allelix.app.ui.mapactivity.MapSearchActivity;
import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.ParcelHelper;
import com.allelix.core.Tracker;
import com.allelix.core.resultset.GeoCodeLocationResultSet;
import com.allelix.core.resultset.ResultSet;
import com.allelix.core.resultset.ResultSetDelegate;

import java.net.URLEncoder;
import java.util.HashMap;

public class AdvanceSearchActivity extends android.app.Activity implements ResultSetDelegate {
	/**
	 * address, lat and lng are kept as strings. lat and lng stay null when no source gives a
	 * location, and the search then carries no coordinates.
	 */
	private String address = null;
	private String lat = null;
	private String lng = null;
	private EditText editSearch = null;
	/**
	 * Holds the raw text until advanceSearch overwrites it with the URL-encoded form.
	 */
	private String searchString = null;
	private Button advanceSearch;
	private Functions func;
	private OptionMenu optionMenu;
	private Button btnSearchLocal;
	private Button btnSearchOnline;
	private TextView txtSearchLocation;	
	private ParcelHelper parcelHelper;
	/**
	 * Changed only by toggleOnlineLocalButton; advanceSearch reads it to pick the search type.
	 */
	private Boolean isOnlineDeal = false;
	/**
	 * The pending reverse geocode lookup, read by updateLayout once didComplete fires.
	 */
	private GeoCodeLocationResultSet resultSet;
	
	private Tracker tracker;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         
         
         // The parcel helper is needed before setContentView because the layout id is resolved by
         // name.
         this.parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
         setContentView(this.parcelHelper.getLayoutId("advance_search"));
         func = new Functions();
         
         try
         {
        	 	// Tracker setup is in its own try, so a tracking failure does not stop the form
        	 	// from being built.
        	 	this.tracker = new Tracker();
         		this.tracker.getInstance();
         		this.tracker.start(this);     		
         		this.tracker.trackPageView("/AdvanceSearch/");
         		this.tracker.dispatch();
         }
         catch (Exception e)
         {
         	
         }
         
         try
         {
        	 // Both calls share one try, so an exception in either silently leaves the rest of the
        	 // screen setup undone.
        	 func.onAppResumed(this);
        	 onActivityStart();
         }
         catch(Exception ex)
         {
         }
    }
     
     private void advanceSearchTask()
     {
    	 // Swallows anything advanceSearch throws, so the click simply does nothing.
    	 try {
			advanceSearch();
	      } catch (Exception e) {
	      }
     }    

     private void advanceSearch() {
          try
          {
	         try {            
	        	 // Tracks the raw text, before it is encoded below.
	        	 this.tracker.trackEvent("Home/ButtonClick", "AdvanceSearch", searchString, 1);
	     		 this.tracker.dispatch();
             } catch(Exception e){                 
             }
             
              //createIntent
              searchString = URLEncoder.encode(searchString, "UTF-8");
              
	          // type stays null for a local search, so the TYPE extra is added only for an online
	          // search, as "8".
	          String type = null;
	          
	          if( isOnlineDeal )
	          {
	              type = "8";
	          }
              
              // The intent carries the searchString field, which is now encoded; for example
              // "pizza hut" becomes "pizza+hut". The click handler rereads the box before each
              // search, so text is never encoded twice.
              Intent intent = getSearchableListActivity();
              if (type != null) intent.putExtra(AppVariables.TYPE, type);
              
              //setRegionLocation
              if (this.lng!=null && this.lat!=null && this.lat.length()>0)
              {
            	  // Coordinates are added only when both are set and lat is non-empty; otherwise
            	  // the list gets no target location.
            	  intent.putExtra(AppVariables.TARGET_LAT, this.lat);
            	  intent.putExtra(AppVariables.TARGET_LNG, this.lng);            	  
              }                
              
              // This activity stays open underneath the results.
              startActivity(intent);
              
			} catch (Exception e) {
				
			}
     }     
     
     
     private void startMapSearchActivity() {
 		// Finishing makes the map search screen replace this one; the location and text travel in
 		// the intent.
 		startActivity(getMapSearchActivity());
 		finish();
 	}
     
     
 	/**
 	 * Set location coordinate to default
 	 */
 	private void getSetDefaultLocation () {  		 		
 		// get location from currentLatitude/longitude (shared preferences)
 		String lat = func.getSharedPreferences(this, "lat", null);
 		// Both values default to null when not saved.
 		String lng = func.getSharedPreferences(this, "lng", null);
 		
 		// Each value must be longer than one character, so a one-character string counts as
 		// missing. The saved address defaults to "".
 		if (lat!=null && lat.length()>1 && lng!=null && lng.length()>1) 
 		{
	 			this.lat = lat;
	 			this.lng = lng;
	 			// get address from shared preferences
	 			this.address = func.getSharedPreferences(this, "address", "");		    	
 		}
 		else {
 	        // Without a device fix there is no location: lat and lng stay as they were. With one,
 	        // the address arrives later through didComplete.
 	        Location device = Broker.getDefaultBroker().getDefaultLocationManager().getLocationParams();          
 	        if (device == null) return;
 	        // Doubles become strings by concatenation, for example 52.5 becomes "52.5".
 	        this.lat = device.getLatitude()+"";
 	        this.lng = device.getLongitude()+"";
	 		
 			HashMap<String, String> params= new HashMap<String, String>();
 			// The request key "latlng" holds "lat,lng", for example "52.5,13.4".
 			params.put("latlng", this.lat+","+this.lng);
  			this.resultSet = Broker.getDefaultBroker().getGeoCodeLocation(params);
 			// Registers this activity as the delegate, so didComplete or didFail is called when
 			// the lookup ends.
 			this.resultSet.addDelegate(this);
 		} 		 		
 	}
     
  private void onActivityStart() {
	  // optionMenu is first assigned here, and the menu callbacks below use it.
	  optionMenu = OptionMenu.getDefaultOptionMenu(this);
	  editSearch = (EditText) findViewById(this.parcelHelper.getItemId("edit_searchOffer"));
      btnSearchOnline = (Button) findViewById(this.parcelHelper.getItemId("btn_search_online"));
      btnSearchLocal = (Button) findViewById(this.parcelHelper.getItemId("btn_search_local"));
      txtSearchLocation = (TextView) findViewById(this.parcelHelper.getItemId("txt_searchLocation"));
      
      // Every start, including one from a new intent, resets the form to local mode.
      toggleOnlineLocalButton(false);          
      // get address, lat, lng
      com.allelix.core.model.Location location = getIntent().getParcelableExtra("location");
      Bundle bundle = getIntent().getExtras();
      
      try {
          // A null bundle or a missing "searchOfferString" key throws, and the catch leaves the
          // box as it was.
          searchString =  bundle.get("searchOfferString").toString();
          if (searchString != null) editSearch.setText(searchString);
      } catch (Exception e) {
          
      }
      
      if (location!=null) 
      {
   	   // A null or non-numeric coordinate, like a zero in either one, counts as no location.
   	   double latitude, longitude;
   	   try {
   		   latitude = Double.parseDouble(location.getLatitude());
   		   longitude = Double.parseDouble(location.getLongitude());
   	   } catch (Exception e) {
   		   latitude = longitude = 0;
   	   }
   	   // Example: a latitude of "0" or "abc" gives a zero, so the stored or device location is
   	   // used instead of the extra.
   	   if (latitude==0 || longitude==0) 
   	   {
   		   this.getSetDefaultLocation();
     	} else {
			// With both coordinates nonzero, address, lat and lng are all taken from the extra.
			address = location.getAddress();
			lat = location.getLatitude();
			lng = location.getLongitude();
     	}
      } else this.getSetDefaultLocation();
      
      txtSearchLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
      // The address replaces the layout's text only when it is longer than one character.
      if (address!=null && address.length()>1) txtSearchLocation.setText(address);
      txtSearchLocation.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Greys the text before leaving for the map search screen.
					txtSearchLocation.setTextColor(Color.parseColor("#cccccc"));
					startMapSearchActivity();					
				}
			});
      
     editSearch.setOnKeyListener(new View.OnKeyListener() {
         @Override
         public boolean onKey(View v, int keyCode, KeyEvent event) {
              // Enter hides the soft keyboard. Returning false lets the text box still handle the
              // key as usual.
              if(keyCode == KeyEvent.KEYCODE_ENTER)
              {
                 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                 imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
             }
             return false;            
         }
     });
        
     advanceSearch = (Button) findViewById(this.parcelHelper.getItemId("btn_advance_search"));
     advanceSearch.setOnClickListener(new View.OnClickListener() {         
         @Override
         public void onClick(View v) {
                  // Rereads the box on each click, replacing any encoded value from an earlier
                  // search. Empty text shows an alert instead of searching.
                  searchString = editSearch.getText().toString();                                                         
                  if (searchString == null || searchString.length() == 0) {
                      func.showAlertDialog(AdvanceSearchActivity.this, getResources().getString(parcelHelper.getStringId("registration.dialog.incomplete.text")), getResources().getString(parcelHelper.getStringId("registration.dialog.button.close.text")));
                  } else {
                      advanceSearchTask();
                  }             
        	 }
      });
      
      
      //button local
      btnSearchLocal.setOnClickListener(new View.OnClickListener() {         
        @Override
        public void onClick(View v) {
                 toggleOnlineLocalButton(false);
       	    }
      });
       
      //button online
      btnSearchOnline.setOnClickListener(new View.OnClickListener() {         
          @Override
          public void onClick(View v) {
               toggleOnlineLocalButton(true);
         	}
      });  
  }
  
  
  	/**
  	 * Online mode hides the location line and sets isOnlineDeal. Each mode gives its own button
  	 * the active background and white text, and the other the inactive background and black text.
  	 */
  	public void toggleOnlineLocalButton(boolean isOnline){
	  if (isOnline) {
		  txtSearchLocation.setVisibility(View.GONE);
	
		  // Online mode uses Color constants for the text, while local mode uses the "white" and
		  // "black" color resources.
		  btnSearchOnline.setBackgroundResource(this.parcelHelper.getDrawableId("tab_deal_active"));
		  btnSearchOnline.setTextColor(Color.WHITE);
		  
		  btnSearchLocal.setBackgroundResource(this.parcelHelper.getDrawableId("tab_deal_inactive"));
		  btnSearchLocal.setTextColor(Color.BLACK);
		  
		  isOnlineDeal = true;		  
	  	} else {
	
	  		isOnlineDeal = false;
	  		txtSearchLocation.setVisibility(View.VISIBLE);		  
	  		
		  	btnSearchLocal.setBackgroundResource( this.parcelHelper.getDrawableId("tab_deal_active") );
		  	btnSearchLocal.setTextColor( this.getResources().getColor(this.parcelHelper.getColorId("white")) );
		  
		  	btnSearchOnline.setBackgroundResource( this.parcelHelper.getDrawableId("tab_deal_inactive") );
		  	btnSearchOnline.setTextColor( this.getResources().getColor(this.parcelHelper.getColorId("black")) );
	  	}	  
  	}
  
       
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {               
            return optionMenu.onCreateOptionMenu(menu);     
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            return optionMenu.onOptionItemSelected(item);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {                
            return optionMenu.onPrepareOptionMenu(menu);            
    }
          
    @Override
    protected void onNewIntent(Intent intent) {
            // setIntent comes first so onActivityStart reads the new extras. lat, lng and address
            // keep their old values unless a source replaces them.
            setIntent(intent);
            
            //re-init the activity listeners.
            onActivityStart();                       
    }                   

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {             
            if ( (keyCode == KeyEvent.KEYCODE_BACK) ) {     
                    // On back, clears the cache through Functions and finishes; the default key
                    // handling still runs.
                    if(func != null) func.clearCache(this);
                    finish();                       
            }               
            return super.onKeyDown(keyCode, event);
    }                         
      
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try
		{
			// tracker stays null if its constructor threw in onCreate.
			if (this.tracker != null) 
			{
				this.tracker.stop();
			}
		}
		catch (Exception e)
		{
			
		}
	}

	
	
	
	/*
	 * GeoCodeLocation ResultSet Delegate
	 * 
	 * @see com.allelix.core.resultset.ResultSetDelegate#didComplete(com.allelix.core.resultset.ResultSet)
	 */
	public void didComplete(ResultSet resultSet) {
		// Hands off to the UI thread because updateLayout changes a view.
		runOnUiThread (new Runnable() {
			public void run () {  
				updateLayout();
			}
		});		
	}

	/**
	 * A failed lookup leaves address and the location line unchanged.
	 */
	@Override
	public void didFail(ResultSet resultSet) {
		
	}	
	
	private void updateLayout() {		
		try
		{
			// If the lookup object or its address is missing, the exception is caught and the line
			// keeps its current text.
			this.address = this.resultSet.getReverseGeoCodeLocationObject().getAddress();
			this.txtSearchLocation.setText(this.address);
		}
		catch (Exception e)
		{
			
		}					
	}
	
 	/**
 	 * Get SearchableListActivity Intent
 	 * @return Intent
 	 */
 	public Intent getSearchableListActivity() {
 		
 		
 		Intent intent = new Intent(this, SearchableListActivity.class);
 		// Carries the current searchString field, which is already encoded when called from
 		// advanceSearch.
 		intent.putExtra(AppVariables.SEARCH_STRING, searchString);
 		
 		return intent;
 	}
 	
 	/**
 	 * Get MapSearchActivity Intent
 	 * @return Intent
 	 */
 	public Intent getMapSearchActivity() {
 		Intent intent = new Intent(this.getBaseContext(), MapSearchActivity.class);
 		
 		// Passes the current lat, lng and address, any of which may be null, so the map search
 		// screen starts from this location.
 		Parcelable parcelable = new com.allelix.core.model.Location(this.getLat(), this.getLng(), this.getAddress());
 		intent.putExtra("location", parcelable);
 		// Sends the box's live, unencoded text rather than the searchString field.
 		intent.putExtra("searchOfferString", this.getSearchOfferString());
 		
 		return intent;
 	}
 	
 	public String getLat() {
 		return lat;
 	}

 	public String getLng() {
 		return lng;
 	}

 	public String getAddress() {
 		return address;
 	}

 	public String getSearchOfferString() {
 		return this.editSearch.getText().toString();
 	}


}
