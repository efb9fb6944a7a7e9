/*
 * Shows deals as pins on a Google map and can open a popup balloon over one chosen deal. onCreate
 * wires the header buttons, reads the launch extras and copies the stored result set's filters
 * into deviceParams. Each onResume clears the map and calls drawMap. drawMap takes coupons from
 * the broker's result set, or from the saved-deal store, builds the pin overlay and the
 * device-location overlay, then centres and zooms. Refresh, search and category changes go through
 * onRefresh, which swaps in a new result set fetched with deviceParams. The didComplete and
 * didFail callbacks then redraw the map or show an error on the UI thread.
 */
package com.allelix.app.ui.mapactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.allelix.app.ui.activity.CustomAnimation;
import com.allelix.app.ui.activity.CustomTabActivity;
import com.allelix.app.ui.activity.TabActivity;
import com.allelix.app.ui.activity.TabDelegate;
import com.allelix.app.ui.listactivity.SearchableListActivity;
import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.LoadingDialog;
import com.allelix.core.ParcelHelper;
import com.allelix.core.model.Coupon;
import com.allelix.core.resultset.CouponResultSet;
import com.allelix.core.resultset.ResultSet;
import com.allelix.core.resultset.ResultSetDelegate;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the result-set delegate for fetch callbacks and as the tab delegate for category and
 * refresh events from the tab bar.
 */
public class MapViewActivity  extends MapActivity implements ResultSetDelegate, TabDelegate, Thread.UncaughtExceptionHandler {
	
    private ImageView imageView;
    Bitmap resizedBitmap = null;
    /**
     * Caps how many coupons get a pin in one draw. drawMap resets it to 25 each time, then lowers
     * it to the list size.
     */
    private int loadLimit = 25;
    private ArrayList<Coupon> coupons;
    /**
     * Replaced with the result set's map on each draw and handed to the overlay with the coupon
     * list.
     */
    private HashMap<String,Coupon> couponsByUniqueId;
    /**
     * Position in coupons whose balloon opens after a draw, or -1 for none. It is reset to -1 on
     * search and category changes, and whenever it falls outside the list.
     */
    private int index = -1;
    /**
     * Stays null until drawMap reads the device location, so the first centring is skipped if that
     * read fails.
     */
    private GeoPoint defaultLocation = null;
    private CustomItemizedOverlay customItemizedOverlay;
    LinearLayout linearLayout;
    private MapView mapView;
    private MapController mc;
    private List<Overlay> mapOverlays;
    private MyLocationOverlay myLocationOverlay;
    private LinearLayout linearLayoutCategoriesContainer;
    private ImageView btnRefresh;
    private ImageView btnSearch;
    private MapAnnotationPopupView mAnnotation;
    /**
     * Key under which the broker stores the result set shown here. It starts as the callback
     * activity id and becomes the searchable-list id after a search.
     */
    private String resultSetId;
    private String callBackActivity;
    private int currentSelectedCategory;
    private CouponResultSet couponResultSet;   
    private LoadingDialog loadingDialog;
    /**
     * Filters sent with every coupon fetch. It is seeded from the stored result set's params, then
     * edited by category changes, searches and the tab refresh.
     */
    private HashMap<String,String> deviceParams;
    private String searchString;
    private ParcelHelper parcelHelper;
	/**
	 * Offsets passed to the balloon popup when it is first created. initMapView may lower the
	 * right and bottom values to suit the device resolution.
	 */
	private int leftOffset = 0;
	private int topOffset = 0;
	private int rightOffset = 19;
	private int bottomOffset = 21;
	private View clickRegion;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Must come first: every layout, view, drawable and string id below is resolved through
        // parcelHelper.
        parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
	    // Registers for tab-bar events so category and refresh actions reach this screen.
	    TabActivity.setTabDelegate(this);
        setContentView(parcelHelper.getLayoutId("large_mapview"));   
        mapView = (MapView) findViewById(parcelHelper.getItemId("mapview"));
        mapView.setClickable(true);
        // Runs after setContentView because it looks up the header and its buttons inside the
        // inflated layout.
        initMapView();

        // Starting with empty collections means the accessors return empty data, not null, before
        // the first draw.
        coupons = new ArrayList<Coupon>();
		couponsByUniqueId = new HashMap<String,Coupon>();
       
        currentSelectedCategory = 0;
        deviceParams = new HashMap<String, String>();
        // Runs after deviceParams exists because it copies the result set's params into it.
        getActivityParams();
    }
    
   


	@Override
    protected boolean isRouteDisplayed(){
            return false;
    }
    
    /**
     * Reads the launch extras. Any exception, such as missing extras or a non-numeric category id,
     * skips the remaining reads, and the fields keep their defaults. The result set lookup after
     * the try still runs; with no result set registered under the callback id (saved deals, or
     * one the broker has dropped), there are no filters to copy.
     */
    private void getActivityParams() {
        Bundle extras;
        try{     
            extras = getIntent().getExtras();
            callBackActivity = extras.getString(AppVariables.CALL_BACK_ACTIVITY);
            // Reusing the callback id as the result-set key lets this map read the same broker
            // result set the calling list filled.
            resultSetId = callBackActivity;

            if (extras.getString(AppVariables.CATEGORY_ID) != null && extras.getString(AppVariables.CATEGORY_ID).length()>0) {
                // For example, the extra "3" becomes category 3. onFinish later returns it as the
                // result code.
                currentSelectedCategory = Integer.parseInt(extras.getString(AppVariables.CATEGORY_ID));
            }
            
            
            if(extras.getBoolean(AppVariables.SHOW_HEADER_LAYOUT) == true){

            	View view = findViewById(parcelHelper.getItemId("top_header"));
                view.setVisibility(View.VISIBLE);
            	setListenerSwitchMapListView();                                
            }
            // The default of -1 means no balloon unless the caller passed a position.
            index = extras.getInt(AppVariables.MAP_ITEM_POSITION,-1);
        }catch(Exception e){
            
        }
        
        CouponResultSet crs = (CouponResultSet) Broker.getDefaultBroker().getResultSet(resultSetId);
        if (crs != null) {
            HashMap<String,String> resultSetParams = crs.getParams();
            deviceParams.putAll(resultSetParams);
        }
    }


	/**
	 * Rebuilds the whole map from current data. Any exception inside the main try is swallowed, so
	 * the map keeps whatever was added before the failure. Centring, zoom and the balloon still
	 * run after it.
	 */
	private void drawMap(String resultSetId) {
        couponResultSet = (CouponResultSet) Broker.getDefaultBroker().getResultSet(resultSetId);
        if(couponResultSet != null){
           coupons = couponResultSet.getCoupons();
           couponsByUniqueId = couponResultSet.getCouponsByUniqueId();
		}else{
           // Saved deals are not held as a broker result set, so they come from the saved-deal
           // store. With neither source, the lists from the previous draw stay.
           if (resultSetId!= null && resultSetId.equals(AppVariables.SAVED_DEALS_LIST_ACTIVITY)) {
        	   coupons = Broker.getDefaultBroker().getDefaultSavedDeal().getSavedCouponList();
        	   couponsByUniqueId = Broker.getDefaultBroker().getDefaultSavedDeal().getSavedCouponHashMap();
           }
        }

                    
        mapOverlays = mapView.getOverlays();        
        if(mapOverlays!= null){
            // Empties the map's live overlay list in place, dropping pins and the location overlay
            // from the last draw.
            mapOverlays.removeAll(mapOverlays);
	    }
         mAnnotation = MapAnnotationPopupView.getDefaultView();
         if (mAnnotation!=null ) {
             // Hides the balloon left from a previous draw; it is shown again below only when
             // index is valid.
             mAnnotation.setVisibility(View.GONE);
        }
            
        Drawable drawable = this.getResources().getDrawable(parcelHelper.getDrawableId("mappin"));
        
        try {
            // With 40 coupons, 25 pins are drawn; with 10 coupons, loadLimit becomes 10.
            loadLimit = 25;
            if(coupons.size()<loadLimit){
                loadLimit = coupons.size();
            }
            
            searchString = getIntent().getStringExtra("query");
	        if (searchString!= null && searchString.length()>0) {
	            // The one-argument URLEncoder.encode uses the platform default charset; "pizza
	            // place" becomes "pizza+place".
	            searchString = URLEncoder.encode(searchString);
	        }            
	        // Advance search hands its text over already encoded, as SEARCH_STRING.
	        if (searchString == null) searchString = getIntent().getStringExtra(AppVariables.SEARCH_STRING);
			Bundle params = new Bundle();
			params.putAll(getIntent().getExtras());   
			params.putString(AppVariables.CALL_BACK_ACTIVITY, callBackActivity);
			params.putString(AppVariables.SEARCH_STRING, searchString);
			
			// Built after coupons and couponsByUniqueId are assigned above, so the overlay
			// sees this draw's data.
			customItemizedOverlay = getCustomItemizedOverlay(drawable);			

			for (int i = 0; i < loadLimit; i++) 
	        {
	                double couponLat;
	                double couponLong;
	                try {
	                                couponLat = Double.parseDouble(coupons.get(i).getLatitude());
	                                couponLong = Double.parseDouble(coupons.get(i).getLongitude());
	                } catch (Exception e) {
	                                // A coupon whose latitude or longitude is missing or not a
	                                // number gets no pin and the loop moves on.
	                                continue;
	                }

	                // GeoPoint takes microdegrees: latitude 51.5 becomes 51500000 and longitude
	                // -0.125 becomes -125000. The cast truncates toward zero.
	                GeoPoint point = new GeoPoint((int) (couponLat * 1E6), (int) (couponLong * 1E6));
	                try {
    	                // The title joins coupon id and location id, so id 12 at location 7 gives
    	                // "12-7". The snippet is left empty.
    	                OverlayItem overlayitem = new OverlayItem(point,String.valueOf(coupons.get(i).getId()) + "-" + coupons.get(i).getLocationId(), "");
    	                customItemizedOverlay.addOverlay(overlayitem);
	                } catch (Exception e) {

	                }
	        }

			
            // Populated before it joins the map, so a failure further on leaves no half-built pins.
            customItemizedOverlay.pop();
            mapOverlays.add(customItemizedOverlay);

            // Reads the broker location manager's stored position, which becomes the map centre.
            final double currentLatitude = Broker.getDefaultBroker().getDefaultLocationManager().getLocationParams().getLatitude(); // in degrees
            final double currentLongitude = Broker.getDefaultBroker().getDefaultLocationManager().getLocationParams().getLongitude(); // in degrees

            defaultLocation = new GeoPoint((int) (currentLatitude * 1E6), (int) (currentLongitude * 1E6));
            
            myLocationOverlay = getLocationOverlay(this, mapView);
            myLocationOverlay.enableMyLocation();        
            mapOverlays.add(myLocationOverlay);
            
            
        } catch (Exception e) {
            
        }
        
        mc = mapView.getController();
        // With no device location yet the map keeps its centre.
        if (defaultLocation != null) mc.animateTo(defaultLocation);
        // Zoom 14 is applied on every draw, whether or not a device position was found.
        mc.setZoom(14);
        
        mapView.invalidate();
        
        // A stored position at or past the end of the list is dropped, so no balloon is opened.
        if(coupons.size()<=index)
        {
            index = -1;
        }
        
        if(index != -1 && coupons.size()>0)
        {
        	// The balloon is anchored at the point of the overlay item at index.
        	GeoPoint point =customItemizedOverlay.createItem(index).getPoint() ;
            if(mAnnotation==null){
            	// The balloon is created once and reused; later draws fetch it through
            	// getDefaultView at the top of drawMap.
            	mAnnotation = MapAnnotationPopupView.setDefaultView(mapView.getContext(), leftOffset,topOffset,rightOffset,bottomOffset);
            	 clickRegion = mAnnotation.findViewById(parcelHelper.getItemId("balloon_main_layout"));
            }
            mAnnotation.setVisibility(View.GONE);
            mAnnotation.setData(coupons.get(index));

            if(clickRegion == null){
            	clickRegion = mAnnotation.findViewById(parcelHelper.getItemId("balloon_main_layout"));
            }
            // Tapping the balloon body forwards the current index to the overlay's balloon-tap
            // handling.
            clickRegion.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {

            		customItemizedOverlay.onBalloonTap(index);
            		
                }
            });
            
            // Anchored bottom-centre on the pin in MODE_MAP, so the balloon moves with the map
            // when panned.
            MapView.LayoutParams params = new MapView.LayoutParams(
            		MapView.LayoutParams.WRAP_CONTENT,
            		MapView.LayoutParams.WRAP_CONTENT,
            		point, MapView.LayoutParams.BOTTOM_CENTER);

            params.mode = MapView.LayoutParams.MODE_MAP;
            params.width = MapView.LayoutParams.WRAP_CONTENT;
            params.point= new GeoPoint( point.getLatitudeE6(), point.getLongitudeE6() );
            mAnnotation.setVisibility(View.VISIBLE);            
            // An Android view can have only one parent, so the reused balloon is detached before
            // being added again; adding it while still attached throws IllegalStateException.
            MapView parent = (MapView) mAnnotation.getParent();
            if(null!=parent){
            	parent.removeView(mAnnotation);
            }           
            mapView.addView(mAnnotation,params);
            // The selected pin becomes the centre, overriding the device-location centring done
            // above.
            mc.animateTo(point);
            mapView.invalidate();
		}
    }
    public boolean loadGetCouponClass(){
		return false;
	}
	
	/**
	 * Street view ends in satellite mode, and satellite returns to the normal map. Any other state
	 * turns satellite and traffic off.
	 */
	public void toggleMapView( View view ) {

	        if(mapView.isStreetView()){
	            mapView.setSatellite(true);
	        }else
	        if(mapView.isSatellite()){                               
	            mapView.setSatellite(false);
	        }else{
	            mapView.setSatellite(false);
	            mapView.setTraffic(false);
	        }    
	}
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			
			// Back is routed through onFinish, which returns the category result, and returning
			// true consumes the key event.
			return this.onFinish();
		}
		return super.onKeyDown( keyCode, event );
	}

    @Override
    public void onResume()
    {
        super.onResume();
        if(mapView!=null){
        	// Clears pins and the balloon view, so coming back to this screen does not stack a
        	// second set of pins on the first.
        	mapView.getOverlays().clear();
        	mapView.removeAllViews();
        }
        drawMap(resultSetId);                              
         
        // The fade runs only above API level 4 (Donut).
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
            CustomAnimation ca = new CustomAnimation();
            ca.showFadingAnimation(this);
        }
         
        try{
            // Restarts the location updates that onPause stopped. The catch covers a null overlay
            // if drawMap failed before creating it.
            myLocationOverlay.enableMyLocation();
        }catch(Exception e){
        }


        // Drops every other tab delegate so tab events go only to this screen.
        CustomTabActivity.removeAllDelegateExceptThis(AppVariables.ACTIVITY_MANAGER);
        CustomTabActivity.setTabDelegate(MapViewActivity.this);
        //get current category
        if (couponResultSet != null && couponResultSet.getCategory()!=null) { 
        	// The result set's category string is parsed to an int, so "5" selects icon 5; with no
        	// result set or category, icon 0 is shown.
        	TabActivity.categoryListener.refreshCategoryIcon(Integer.parseInt(couponResultSet.getCategory()));
        }else{
			TabActivity.categoryListener.refreshCategoryIcon(0);
		}
    }

	@Override
    public void onDestroy(){
        super.onDestroy();
        try{
            // Stops location updates before the screen goes away, as onPause does.
            myLocationOverlay.disableMyLocation();
        }catch(Exception e){
        }
        
        
        TabActivity.removeTabDelegate(this);
    }
    
    @Override 
    public void onPause(){
        super.onPause();
        try{
            myLocationOverlay.disableMyLocation();
        }catch(Exception e){
        }
    }

    @Override
    public boolean onSearchRequested(){
        return super.onSearchRequested();
    }
    
    private void initMapView(){        
        String deviceResolution = Broker.getDefaultBroker().getDefaultDevice().getDeviceResolution();
        // Only the three listed resolution strings change the balloon offsets; any other value
        // keeps right 19 and bottom 21.
        if(null!=deviceResolution)                                
        {        	
        	if (deviceResolution.equals("120_240_320")){
    			bottomOffset = 11;
    			rightOffset = 2;
    		}else if (deviceResolution.equals("120_240_400") || deviceResolution.equals("120_240_432")){
    			bottomOffset = 11;
    			rightOffset = 2;
    		}else if (deviceResolution.equals("160_320_480")){    			    			
    			 bottomOffset = 17;
    			 rightOffset = 20;
    		}
        }    
        View topHeader = findViewById(parcelHelper.getItemId("top_header"));
    	
        btnRefresh = (ImageView)topHeader.findViewById(parcelHelper.getItemId("btn_refresh"));
	    btnRefresh.setVisibility(View.VISIBLE);
	    
	    btnSearch = (ImageView)topHeader.findViewById(parcelHelper.getItemId("btn_search"));
        btnSearch.setVisibility(View.VISIBLE);

        btnSearch.setOnClickListener(new View.OnClickListener() { 
    	    public void onClick(View v) {
    	        onSearchRequested();
    	    }
        });
        
	    btnRefresh.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	// Shows the loader and starts a new fetch, then redraws at once from the newly
    	    	// stored result set. didComplete redraws again and closes the loader when the
    	    	// fetch ends.
    	    	showLoader();
                onRefresh(resultSetId,null);
                drawMap(resultSetId);                              
    	    }
        });
	    
	}
    
    private void setListenerSwitchMapListView(){
    
    	View view = findViewById(parcelHelper.getItemId("list_footer"));    	    	
	    view.setVisibility(View.VISIBLE);
	    
	    ImageView btnSwitchMapListView = (ImageView)view.findViewById(parcelHelper.getItemId("btn_maplist_switch"));
    	btnSwitchMapListView.setVisibility(View.VISIBLE);        	
    	btnSwitchMapListView.setImageDrawable(this.getResources().getDrawable(parcelHelper.getDrawableId("icon_list")));
    	    	
    	btnSwitchMapListView.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {	    	        
    	        final Intent intent = getIntent();
    	        // For a search launch or search results, it opens the searchable list with the
    	        // same search string the map used.
    	        if (Intent.ACTION_SEARCH.equals(intent.getAction())  || resultSetId.equals(AppVariables.SEARCHABLE_LIST_ACTIVITY)) {
    	            searchString = getIntent().getStringExtra("query");
    	            if (searchString!= null && searchString.length()>0) {
    	                searchString = URLEncoder.encode(searchString);
    	            }
    	            if (searchString == null) searchString = getIntent().getStringExtra(AppVariables.SEARCH_STRING);
    	            Intent intentSearchableList = getSearchableListActivity();    	            
    				startActivity(intentSearchableList);
    			}
    	        // Finishes this screen in every case, so the map closes whether or not a list was
    	        // opened.
    	        onFinish();
    	    }
        });    	
    }
 
        	
    private void onRefresh(String resultSetId, HashMap<String, String> params){       
        // Location updates pause during the fetch; didComplete turns them back on.
        disableLocation();
        couponResultSet = (CouponResultSet) Broker.getDefaultBroker().getResultSet(resultSetId);
        if (couponResultSet!=null) {
            // Clears the old set's coupons and unregisters this screen, so the old set no longer
            // calls back here.
            couponResultSet.deleteAllCoupons();            
            couponResultSet.removeDelegate(this);
        }

        removeMapOverlays();                
        // Fetches with the filters currently in deviceParams and registers for its completion
        // callbacks.
        couponResultSet = Broker.getDefaultBroker().fetchCouponList(deviceParams);                            
        couponResultSet.addDelegate(this);
        // Stored under the same id that drawMap and onResume look up, so later draws read this new
        // set.
        Broker.getDefaultBroker().setResultSet(resultSetId, couponResultSet);
    }

    private void removeMapOverlays() {
        mapOverlays = mapView.getOverlays();        
        if(mapOverlays!= null){
            mapOverlays.removeAll(mapOverlays);
        }        
         mAnnotation = MapAnnotationPopupView.getDefaultView();
         if (mAnnotation!=null ) {
             mAnnotation.setVisibility(View.GONE);
        }	
    }

    public void didComplete(ResultSet resultSet) {               
        // Fetch callbacks may arrive off the main thread, and views may only be changed on the UI
        // thread.
        runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {                               
                // Order: redraw with the fetched coupons, close the loader, then restart the
                // location updates paused in onRefresh.
                updateMapView();
                dismissLoader();  
                enableLocation();
            }
        } );
    }

    public void didFail(ResultSet resultSet) {
        runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {                               
               // On failure only a toast is shown and the loader closed; the map keeps its current
               // pins.
               Toast.makeText(
                       getApplicationContext(),
                       getResources().getString(parcelHelper.getStringId("error_network_default_text")),
                       Toast.LENGTH_LONG).show();
               dismissLoader();              
            }
        } );
    }
    
    public void updateMapView(){
        drawMap(resultSetId);  
    }
    
    public void dismissLoader() {
        // Does nothing when no loader was ever shown or it is already closed.
        if ( loadingDialog != null )
        { 
            if ( loadingDialog.isShowing() == true )
                loadingDialog.dismiss();
        } 
    }
    
    public void showLoader() {
        // Closes any earlier loader first, so at most one dialog is showing.
        dismissLoader();
        // The dialog is attached to the parent activity hosting this tab, or to this screen when
        // it stands alone (the search results map).
        loadingDialog = new LoadingDialog( isChild() ? getParent() : this );
        loadingDialog.setMessage( getResources().getString( parcelHelper.getStringId("deal_dialog_loader_text") ) );
        loadingDialog.show();
    }
    
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Only a search with a non-empty query changes state. It switches to the searchable-list
        // result set, clears the balloon position, stores the encoded query under SEARCH in
        // deviceParams, and fetches. On an exception, the loader is closed.
        if (Intent.ACTION_SEARCH.equals(action)) {
            searchString = intent.getStringExtra("query");
            if (searchString!= null && searchString.length()>0) {                
                resultSetId = AppVariables.SEARCHABLE_LIST_ACTIVITY;
                index = -1;
                try {
                    searchString = URLEncoder.encode(searchString);
                    deviceParams.put(AppVariables.SEARCH,searchString);
                    showLoader();                    
                    onRefresh(AppVariables.SEARCHABLE_LIST_ACTIVITY, deviceParams);
                } catch (Exception e) {
                    dismissLoader();
                }
            }
        }else {
            if (Intent.ACTION_VIEW.equals(action)) {
            }
        }
    }  
	
	public Boolean onFinish(){
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT){
			CustomAnimation ca = new CustomAnimation();
			ca.showFadingAnimation(this);
		}

		// The current category id is returned as the result code to the activity that started this
		// one.
		setResult(currentSelectedCategory);
		// Removes the balloon and any other child views from the map before the activity finishes.
		mapView.removeAllViewsInLayout();
		MapViewActivity.this.finish();
		return true;
	}
	
	public Boolean onSearch(){
		return null;			
	}
	 
	public void onCategoryChanged( int categoryId ) {
		// A new category means a new list, so any stored balloon position no longer applies.
		index = -1;
		Boolean doNotRefresh = false;
		// Category 0 removes the category filter and always refetches. Choosing 3 while "3" is
		// already stored only re-lays out the map. Choosing 5 over "3" stores "5" and refetches.
		if (categoryId ==0) {            
            if (deviceParams.get(AppVariables.CATEGORY)!=null) {				
                deviceParams.remove(AppVariables.CATEGORY);
            }
        } else {
        	if(deviceParams.get(AppVariables.CATEGORY) != null 
					&& deviceParams.get(AppVariables.CATEGORY).equals(String.valueOf(categoryId))){
						doNotRefresh = true;
					}			
            deviceParams.put(AppVariables.CATEGORY, String.valueOf(categoryId));
        }	
		
		if(doNotRefresh){
			if(mapView != null){				
				mapView.requestLayout();
			}
		}else{
			showLoader();
			onRefresh(resultSetId,null);			
		}

	}
	
	public void onRefresh(){
		// The tab's refresh follows a new device fix, so the broker's current location applies.
		deviceParams.remove("deviceLat");
		deviceParams.remove("deviceLng");
		showLoader();
		onRefresh(resultSetId,null);
	}

	public void onMapButtonClicked(){
		
	}
	
	public void uncaughtException(Thread thread, Throwable ex) {
		
	}

	private void enableLocation(){
		try{
			myLocationOverlay.enableMyLocation();
		}catch(Exception e){
		}
	}

	private void disableLocation(){
		try{
			myLocationOverlay.disableMyLocation();
		}catch(Exception e){
		}
	}


    public MapView getDefaultMapView() {
	    return this.mapView;
    }




    public ArrayList<Coupon> getDefaultCoupons() {
    	return this.coupons;
    }


    public HashMap<String, Coupon> getCouponsByUniqueId() {
        return couponsByUniqueId;
    }
    
    public MyLocationOverlay getLocationOverlay(Context context, MapView mapView){    	
		// Builds a new location overlay on each call; drawMap calls it on each successful draw.
		return new MyLocationOverlay(this,mapView);		
    }
    
    /**
     * Starts from the launch extras, then overwrites the callback id and search-string keys with
     * this screen's current values.
     */
    public Bundle getBundleParams() {
        Bundle params = new Bundle();
        params.putAll(getIntent().getExtras());   
        params.putString(AppVariables.CALL_BACK_ACTIVITY, callBackActivity);
        params.putString(AppVariables.SEARCH_STRING, getSearchString());  
        return params;
    }
    
    public CustomItemizedOverlay getCustomItemizedOverlay(Drawable drawable) {
        CustomItemizedOverlay customItemizedOverlay = new CustomItemizedOverlay(drawable);
        
        // The overlay gets this screen's coupon list, id map, map view and bundle params through
        // the setters below.
        customItemizedOverlay = setCustomItemizedOverlayDefaultParams(customItemizedOverlay);
        return customItemizedOverlay;
    }

    public CustomItemizedOverlay setCustomItemizedOverlayDefaultParams(CustomItemizedOverlay customItemizedOverlay) {
        customItemizedOverlay.setCoupons(getDefaultCoupons());
        customItemizedOverlay.setCouponsByUniqueId(getCouponsByUniqueId());
        customItemizedOverlay.setMapView(getDefaultMapView());
        customItemizedOverlay.setParams(getBundleParams());
        return customItemizedOverlay;
    }
    

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String mSearchQuery) {
        this.searchString = mSearchQuery;
    }

    public Intent getSearchableListActivity() {
        // The list screen receives the same search string as the map and is told to load its
        // results from cache.
        Intent intent = new Intent(MapViewActivity.this,SearchableListActivity.class);
        intent.putExtra(AppVariables.SEARCH_STRING, getSearchString());
        intent.putExtra(AppVariables.RELOAD_RESULTS_FROM_CACHE, true);
        return intent;
    }
}
