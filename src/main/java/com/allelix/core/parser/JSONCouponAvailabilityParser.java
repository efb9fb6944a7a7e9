/*
 * Reads the entries under the root's "avls" object into CouponAvailability objects that hold a
 * dateTime string and an isAvailable flag. parseData returns null when the root or the avls node
 * cannot be read, because it swallows the exception.
 */
package com.allelix.core.parser;

import com.allelix.core.model.CouponAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class JSONCouponAvailabilityParser extends Parser<ArrayList<CouponAvailability>> {
    @Override
    public ArrayList<CouponAvailability> parseData(String string) {
        ArrayList<CouponAvailability> list = null;
        try {
            final HashMap<String, Object> availabilities = (HashMap<String, Object>) stringToHashMap(string).get("avls");
            list = getBookingAvailability(availabilities);
        } catch (Exception e) {
        }
        return list;
    }

    private ArrayList<CouponAvailability> getBookingAvailability(final HashMap<String, Object> hashMap) {
        final ArrayList<CouponAvailability> couponAvailabilityArrayList = new ArrayList<CouponAvailability>();
        Iterator entries = hashMap.keySet().iterator();

        while (entries.hasNext()) {
            CouponAvailability availability = new CouponAvailability();
            try {
                String key = (String) entries.next();
                final HashMap<String, Object> value = (HashMap<String, Object>) hashMap.get(key);
                availability.setDateTime(value.get("dateTime").toString());
                // Boolean.parseBoolean gives true only for the text "true", ignoring case, so "1"
                // gives false. An entry missing either field is still added, with the setters
                // after the failing one skipped.
                availability.setIsAvailable(Boolean.parseBoolean(value.get("isAvailable").toString()));
            } catch (Exception e) {
            }
            couponAvailabilityArrayList.add(availability);
        }
        return couponAvailabilityArrayList;
    }
}
