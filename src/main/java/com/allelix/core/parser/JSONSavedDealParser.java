/*
 * Keeps an in-memory map of saved coupons, fills it from a JSON document whose "deals" object
 * holds one entry per coupon, and writes it back in that same shape. parseData reads the text with
 * Jackson into nested maps, and getSavedCouponListFromJson turns each entry into a Coupon with its
 * Merchant and registers it in the map. parseSavedDealHashMap and hashMapToJSON rebuild the JSON
 * with org.json, and saveDealToPhone writes it to a file named "savedCoupons" through Functions.
 * updateDeal toggles one entry and then rewrites the whole map, and fetchSavedDeal reads a file
 * back into the map, so the map is the state every method shares.
 */
package com.allelix.core.parser;

import android.content.Context;

import com.allelix.core.Functions;
import com.allelix.core.model.Coupon;
import com.allelix.core.model.Merchant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONSavedDealParser {
	
	/**
	 * Every lookup, toggle and save goes through this map. parseData stores entries under
	 * "id-locationId" and getSavedCouponListFromJson stores them under coupon.getUniqueId().
	 */
	private HashMap<String, Coupon> savedCouponByUniqueId = new HashMap<String, Coupon>();
	
	/**
	 * If readValue throws, deals stays the empty map and an empty list is returned. If the root
	 * has no "deals" key, deals becomes null, and the final call throws NullPointerException to
	 * the caller.
	 */
	public ArrayList<Coupon> parseData(String string) {
		ObjectMapper mapper = new ObjectMapper();
		HashMap<String, Object> deals = new HashMap<String, Object>();
		ArrayList<Coupon> coupons = new ArrayList<Coupon>();
		
		try {
			
			@SuppressWarnings("null")
				
			TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {
			};
			HashMap<String, Object> rootNode;
			rootNode = mapper.readValue(string, typeRef);
			deals = (HashMap<String, Object>) rootNode.get("deals");
			coupons = getSavedCouponListFromJson(deals);
			
			// The key joins id and location with a dash, so id 42 at location "7" gives "42-7".
			for (Coupon coupon : coupons) {
				savedCouponByUniqueId.put(String.valueOf(coupon.getId())+"-"+coupon.getLocationId(), coupon);
			}
			
			
		} catch (Exception e) {
			
		}
		// Builds the list a second time from the same deals map. The returned coupons are
		// therefore new objects, not the ones stored in the loop above, and each is registered
		// again under getUniqueId().
		return getSavedCouponListFromJson(deals);
	}
	
	/**
	 * The keys of the outer map are ignored; only their values are read, each as one deal's field
	 * map.
	 */
	public ArrayList<Coupon> getSavedCouponListFromJson(HashMap<String, Object> hashMap){
		ArrayList<Coupon> coupons = new ArrayList<Coupon>();
		
		for(String key : hashMap.keySet()){
			Merchant merchant = new Merchant();
			Coupon coupon = new Coupon();
			// A value that is not a HashMap throws ClassCastException out of this method, because
			// this cast sits outside every try.
			HashMap<String, Object> value = (HashMap<String, Object>) hashMap.get(key);
			
			try{
				HashMap<String, String> merchantHashmap = (HashMap<String, String>) value.get("merchant");
				
				// Any exception from here to the end of the block skips every later assignment in
				// it. The coupon is still added below, carrying only the fields set so far.
				merchant.setId(Integer.parseInt(merchantHashmap.get("id")));
				merchant.setName(merchantHashmap.get("name"));
				merchant.setInfo(merchantHashmap.get("info"));
				merchant.setWeb(merchantHashmap.get("web"));
				
				coupon.setMerchant(merchant);
				// Prefixing "" lets a JSON number or numeric text both reach parseInt. A missing
				// key becomes "null", and parseInt throws on it.
				coupon.setId(Integer.parseInt(""+value.get("id")));
				coupon.setMerchantId(merchant.getId());
				coupon.setType(Integer.parseInt(""+value.get("type")));
				coupon.setDistanceInMins(Integer.parseInt(""+value.get("distance")));
				// For a missing key, "" + null yields the text "null", not a null reference, so
				// absent string fields read as "null".
				coupon.setDistanceInMiles(""+value.get("distanceInMiles"));
				coupon.setUrl(""+value.get("url"));
				coupon.setStartDate(""+value.get("SD"));
				coupon.setEndDate(""+value.get("ED"));
				coupon.setName(""+value.get("name"));
				coupon.setLocationId(""+value.get("locationId"));
				
				coupon.setLatitude(""+value.get("latitude"));
				coupon.setLongitude(""+value.get("longitude"));
				coupon.setTermsNCondition(""+value.get("termsNCondition"));
				coupon.setDetails(""+value.get("details"));
				coupon.setAddress1(""+value.get("address1"));
				coupon.setAddress2(""+value.get("address2"));	
				coupon.setAddress3(""+value.get("address3"));
				coupon.setCounty(""+value.get("county"));	
				coupon.setCity(""+value.get("city"));
				coupon.setPostCode(""+value.get("postCode"));
				coupon.setCountryCode(""+value.get("countryCode"));
				coupon.setPhone(""+value.get("phone"));
				coupon.setPriority(""+value.get("priority"));
				
				
				
				
			}catch(Exception e){
				
			}
			
			// Each list gets its own try, so a bad value in one of them does not stop the others
			// from being set.
			try{
				coupon.setAvailability((ArrayList<Integer>) value.get("availability"));
			}catch(Exception e){
				
			}
			try{
				coupon.setChannel((ArrayList<String>) value.get("channel"));
			}catch(Exception e){
				
			}
			try{
				coupon.setCats((ArrayList<String>) value.get("cats"));
			}catch(Exception e){
				
			}
			
			// Set again so the coupon carries its Merchant even when the block above failed before
			// reaching setMerchant.
			coupon.setMerchant(merchant);
			
			coupons.add(coupon);
			// Registering here means a direct call to this method also fills the saved map, not
			// only a call through parseData.
			addSavedCouponByUniqueId(coupon.getUniqueId(),coupon);
			
		}
		
		return coupons;
	}
	
	/**
	 * Produces {"deals": {key: coupon fields}}, the shape parseData reads back. Each inner object
	 * is keyed by the map key, not by a field of the coupon.
	 */
	public String parseSavedDealHashMap(HashMap<String, Coupon> data) throws JSONException {
		JSONObject finalObj = new JSONObject();
		JSONObject obj = new JSONObject();
		String uniqueId;
		Coupon coupon;
		Iterator<String> hmIterator = data.keySet().iterator();
		
		while (hmIterator.hasNext()) {
			uniqueId = hmIterator.next();
			coupon = data.get(uniqueId);
			
			finalObj.put(uniqueId, hashMapToJSON(coupon.toHashMap()));
		}
		
        obj.put("deals", finalObj);
        
        return obj.toString();		
	}
	
	/**
	 * Only String, nested HashMap (converted recursively) and ArrayList values are written. Null
	 * values and values of any other type, such as an Integer, are left out of the object.
	 */
	public JSONObject hashMapToJSON(HashMap<String, Object> hashMap) throws JSONException { 
        JSONObject obj = new JSONObject(); 
        Iterator<String> it = hashMap.keySet().iterator(); 
        String key;
        String value;
        
        while (it.hasNext()) { 
                key = it.next(); 
                if(hashMap.get(key) != null){
	                if (hashMap.get(key) instanceof String) { 
	                    value = (String) hashMap.get(key); 
	                    obj.put(key, value); 
	                } else if(hashMap.get(key) instanceof HashMap){ 
	                    obj.put(key, hashMapToJSON((HashMap<String, Object>) hashMap.get(key))); 
	                } else if(hashMap.get(key) instanceof ArrayList){ 
	                	// Every ArrayList takes this path whatever its element type, because the
	                	// cast to ArrayList<Integer> is unchecked.
	                	ArrayList<Integer> values = (ArrayList<Integer>) hashMap.get(key);
	                	obj.put(key, convertToJsonArray(values)); 
	                } 
                }
         } 
        return obj; 
       } 
	
	/**
	 * Copies only the non-null elements, so [1, null, 3] gives [1,3]. Null or empty input gives an
	 * empty array.
	 */
	public static JSONArray convertToJsonArray(ArrayList<Integer> data) 
    {
        JSONArray jsonArray = new JSONArray(); 
        
        if(data != null && data.size() > 0) {
        	for(int i = 0; i < data.size(); i++) 
            {
    			if(data.get(i) != null) {
    				jsonArray.put(data.get(i));
    			}
            } 
        }
        
        return jsonArray;
    }	
	
	/**
	 * If building the JSON fails, jsonString stays null and writeFileToDir is still called with
	 * that null.
	 */
	public void saveDealToPhone(HashMap<String, Coupon> savedCoupons, Context context){
		String jsonString = null;
		try {
			jsonString = parseSavedDealHashMap(savedCoupons);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Functions fc = new Functions();
		fc.writeFileToDir(context, "savedCoupons", null, jsonString);
	}
	
	public boolean getDealStatus(String key){

		if(this.getSavedCouponByUniqueId(key) != null){
			return true;
		}
		return false;
	}
	
	/**
	 * Works as a toggle: a present key is removed, an absent one is added with the coupon. Either
	 * way the full map is rewritten, so two calls with the same key add the entry and then remove
	 * it.
	 */
	public void updateDeal(String key, Coupon coupon, Context context){
		if(this.getSavedCouponByUniqueId(key) != null){
			this.deleteSavedCouponByUniqueId(key);
			this.saveDealToPhone(this.getSavedCouponHashMap(), context);
		}
		else{
			this.addSavedCouponByUniqueId(key, coupon);
			this.saveDealToPhone(this.getSavedCouponHashMap(), context);
		}
	}
	
	/**
	 * Errors from readFile reach the caller. The parsed list is discarded; only the map entries
	 * that parseData stores remain.
	 */
	public void fetchSavedDeal(Context context,String fileName) throws Exception{
		Functions fc = new Functions();
		this.parseData(fc.readFile(context,fileName));
	}
	
	/**
	 * Returns a new list in HashMap iteration order, not in the order the coupons were added.
	 */
	public ArrayList<Coupon> getSavedCouponList() {
		ArrayList<Coupon> coupons = new ArrayList<Coupon>();
		
		for (String key : savedCouponByUniqueId.keySet()) {
			coupons.add(this.getSavedCouponByUniqueId(key));
		}
		return coupons;
	}
	
	/**
	 * Returns the live map, so changes the caller makes alter this parser's saved state.
	 */
	public HashMap<String, Coupon> getSavedCouponHashMap() {
		return savedCouponByUniqueId;
	}	
	
	public Coupon getSavedCouponByUniqueId(String id) {
		return savedCouponByUniqueId.get(id);
	}
	
	public void deleteSavedCouponByUniqueId(String key){
		savedCouponByUniqueId.remove(key);
	}
	
	public void addSavedCouponByUniqueId(String key, Coupon coupon){
		savedCouponByUniqueId.put(key,coupon);
	}

}
