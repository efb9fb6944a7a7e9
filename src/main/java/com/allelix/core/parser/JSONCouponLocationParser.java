/*
 * Parses the root's "ls" object into CouponLocation objects, one per entry, using each entry key
 * as the location id. Every field passes through validateData, which maps a missing value to an
 * empty string. If ls is missing or not an object, the result is an empty list.
 */
package com.allelix.core.parser;

import com.allelix.core.model.CouponLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class JSONCouponLocationParser extends Parser<ArrayList<CouponLocation>> {
    @Override
    public ArrayList<CouponLocation> parseData(String string) {
        final HashMap<String, Object> root = stringToHashMap(string);
        HashMap<String, Object> couponLocationNode = new HashMap<String, Object>();
        try {
            couponLocationNode = (HashMap<String, Object>) root.get("ls");
        } catch (Exception e) {
        }
        // If the cast above failed, couponLocationNode is still the empty map; if ls was absent,
        // it is null, and getLocations catches the resulting NullPointerException.
        return getLocations(couponLocationNode);
    }

    private ArrayList<CouponLocation> getLocations(final HashMap<String, Object> hashMap) {
        ArrayList<CouponLocation> couponLocationArrayList = new ArrayList<CouponLocation>();
        // A failure partway through ends the loop, and the catch returns the locations built so
        // far instead of an empty list.
        try {
            Iterator entries = hashMap.keySet().iterator();
            while (entries.hasNext()) {
                CouponLocation couponLocation = new CouponLocation();
                String key = (String) entries.next();
                final HashMap<String, Object> value = (HashMap<String, Object>) hashMap.get(key);

                couponLocation.setLocationId(key);
                // Each value is cast to String, so a field that arrives as a JSON number throws
                // ClassCastException, which ends parsing as described above.
                couponLocation.setDistInMinutes((String) validateData(value.get("dim")));
                couponLocation.setDistInMiles((String) validateData(value.get("d")));
                couponLocation.setLat((String) validateData(value.get("lat")));
                couponLocation.setLng((String) validateData(value.get("lng")));
                couponLocation.setTitle((String) validateData(value.get("title")));
                couponLocation.setAddress1((String) validateData(value.get("A1")));
                couponLocation.setAddress2((String) validateData(value.get("A2")));
                couponLocation.setAddress3((String) validateData(value.get("A3")));
                couponLocation.setCounty((String) validateData(value.get("county")));
                couponLocation.setCity((String) validateData(value.get("city")));
                couponLocation.setCCd((String) validateData(value.get("C")));
                couponLocation.setPC((String) validateData(value.get("PC")));
                couponLocation.setPN((String) validateData(value.get("PN")));
                couponLocationArrayList.add(couponLocation);
            }
            return couponLocationArrayList;
        } catch (Exception e) {
        }
        return couponLocationArrayList;
    }

    /**
     * Returns the value unchanged when it is non-null and an empty string when it is null, so the
     * String casts at the call sites see "" for missing fields. The class-name check leaves the
     * value as it was.
     */
    private Object validateData(Object data) {
        String temp = "";
        try {
            if (data != null) {
                if (data.getClass().getName().equals("java.lang.String")) {
                    data = data.toString();
                }
                return data;
            }
        } catch (Exception e) {
        }
        return temp;
    }
}
