package com.allelix.core.resultset;

import com.allelix.core.model.Coupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class SavedCouponResultSet stores data from resultset and stores into
 * local collection
 * 
 */
public class SavedCouponResultSet extends ResultSet<ArrayList<Coupon>> {

	/** The deal collection object. */
	private HashMap<String, Coupon> couponsByUniqueId;

	/** {@inheritDoc} */
	@Override
	protected void storeParsedData(ArrayList<Coupon> coupons, ArrayList<com.allelix.core.model.Error> errorList) {
		// A null list keeps the previous map. Otherwise the map is replaced, not merged, so only
		// the latest page is held. A repeated uniqueId keeps the later coupon.
		if (coupons != null) {
			couponsByUniqueId = new HashMap<String, Coupon>();
			for (Coupon coupon : coupons) {
				couponsByUniqueId.put(coupon.getUniqueId(), coupon);
			}
		}
	}

	/**
	 * Parses the Saved Deal HashMap into a JSON string
	 * The JSON will look like the following
	 *  
	 * {
	 * 	     "deals": {
	 * 		    "<uniqueId>": { ...coupon fields... },
	 *  	    ......
	 *      }
	 * }
	 */
	public String parseSavedDealHashMap(HashMap<String, Coupon> data) throws JSONException {
		JSONObject finalObj = new JSONObject();
		// Output key order follows HashMap iteration, which is unspecified.
		for (Iterator<String> hmIterator = data.keySet().iterator(); hmIterator.hasNext();) {
			String uniqueId = hmIterator.next();
			Coupon coupon = data.get(uniqueId);
			finalObj.put(uniqueId, hashMapToJSON(coupon.toHashMap()));
		}
		JSONObject obj = new JSONObject();
		obj.put("deals", finalObj);
		return obj.toString();
	}

	/**
	 * Hash map to json.
	 * 
	 * @param hashMap
	 *            the hash map
	 * 
	 * @return the jSON object
	 * 
	 * @throws JSONException
	 *             the jSON exception
	 */
	public static JSONObject hashMapToJSON(HashMap<String, Object> hashMap) throws JSONException {
		JSONObject obj = new JSONObject();
		for (Iterator<String> it = hashMap.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			// Null values are dropped. So is any value that is not a String, HashMap or ArrayList.
			if (hashMap.get(key) != null) {
				if (hashMap.get(key) instanceof String) {
					String value = (String) hashMap.get(key);
					obj.put(key, value);
				} else if (hashMap.get(key) instanceof HashMap<?, ?>) {
					@SuppressWarnings("rawtypes")
					HashMap<String, Object> value = (HashMap) hashMap.get(key);
					// Nested maps are converted recursively, at any depth.
					obj.put(key, hashMapToJSON(value));
				} else if (hashMap.get(key) instanceof ArrayList<?>) {
					ArrayList<Integer> value = (ArrayList<Integer>) hashMap.get(key);
					obj.put(key, value);
				}
			}
		}
		return obj;

	}

}
