/*
 * Builds a flat list of Coupon objects from a JSON document that holds merchants under "ms" and
 * coupons under "cs". getMerchants maps each merchant key to a Merchant. getCoupons expands every
 * coupon into one clone per entry of its "ls" object. parseData then links each clone to its
 * Merchant by looking up the clone's merchant id as a string key. A coupon with an empty ls object
 * therefore adds nothing, and any exception while building merchants or coupons makes parseData
 * return null.
 */
package com.allelix.core.parser;

import com.allelix.core.model.Coupon;
import com.allelix.core.model.Merchant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class JSONCouponParser extends Parser<ArrayList<Coupon>> {
    @Override
    public ArrayList<Coupon> parseData(String string) {
        // Both nodes start as null, so a failed root lookup leads to a NullPointerException in
        // getMerchants, which is caught below and produces a null result.
        HashMap<String, Object> merchantsNode = null, couponsNode = null;
        try {
            final HashMap<String, Object> root = stringToHashMap(string);
            merchantsNode = (HashMap<String, Object>) root.get("ms");
            couponsNode = (HashMap<String, Object>) root.get("cs");
        } catch (Exception e) {
        }
        try {
            final HashMap<String, Merchant> merchants = getMerchants(merchantsNode);
            final ArrayList<Coupon> coupons = getCoupons(couponsNode);
            for (Coupon coupon : coupons) {
                // Merchant map keys are the JSON keys, so the int id is turned back into text:
                // merchant id 12 looks up "12". An unknown id sets a null merchant.
                coupon.setMerchant(merchants.get("" + coupon.getMerchantId()));
            }
            return coupons;
        } catch (Exception e) {
        }
        return null;
    }

    private HashMap<String, Merchant> getMerchants(final HashMap<String, Object> hashMap) {
        final HashMap<String, Merchant> merchants = new HashMap<String, Merchant>();
        Iterator entries = hashMap.keySet().iterator();
        while (entries.hasNext()) {
            final Merchant merchant = new Merchant();
            String key = (String) entries.next();
            // Every merchant is stored even when reading its fields fails. The setters after the
            // first failing one are skipped, and because setId comes last, a merchant missing n,
            // d, web or isNational ends up without an id.
            try {
                HashMap<String, Object> value = (HashMap<String, Object>) hashMap.get(key);
                merchant.setName(value.get("n").toString());
                merchant.setInfo(value.get("d").toString());
                merchant.setWeb(value.get("web").toString());
                merchant.setIsNational(value.get("isNational").toString());
                merchant.setId(Integer.parseInt(key));
            } catch (Exception e) {
            }
            merchants.put(key, merchant);
        }
        return merchants;
    }

    private ArrayList<Coupon> getCoupons(final HashMap<String, Object> hashMap) {
        ArrayList<Coupon> coupons = new ArrayList<Coupon>();
        Iterator entries = hashMap.keySet().iterator();
        while (entries.hasNext()) {
            Coupon coupon = new Coupon();
            String key = (String) entries.next();
            final HashMap<String, Object> value = (HashMap<String, Object>) hashMap.get(key);
            // Coupon fields other than locationBased have no catch of their own, so a non-numeric
            // key or type, or a missing ls object, aborts the whole parse.
            coupon.setId(Integer.parseInt(key));
            coupon.setDetails(validateData(value.get("Dt")).toString());
            coupon.setTermsNCondition(validateData(value.get("tms")).toString());
            coupon.setCats((ArrayList<String>) validateData(value.get("cats")));
            // type goes through toString before parseInt, so both the number 2 and the string "2"
            // give 2. A missing type becomes "", and parseInt throws on it.
            coupon.setType(Integer.parseInt(validateData(value.get("type")).toString()));
            coupon.setStartDate(validateData(value.get("SD")).toString());
            coupon.setEndDate(validateData(value.get("ED")).toString());
            coupon.setAvailability((ArrayList<HashMap<String, String>>) value.get("avls"));
            coupon.setChannel((ArrayList<String>) value.get("chnlId"));
            coupon.setUrl(validateData(value.get("url")).toString());
            coupon.setPriority((String) validateData(value.get("priority")));

            try {
                // locationBased is optional: a missing, numeric-typed or non-numeric value leaves
                // it unset instead of aborting.
                coupon.setLocationBased(Integer.parseInt((String) validateData(value.get("locationBased"))));
            } catch (Exception e) {
            }

            final HashMap<String, Object> loc = (HashMap<String, Object>) value.get("ls");
            Iterator locEntries = loc.keySet().iterator();
            while (locEntries.hasNext()) {
                String locId = (String) locEntries.next();
                // Each location entry is written to its own clone of the coupon, and the
                // coupon-level fields above are set before cloning.
                final Coupon couponLocation = coupon.clone();
                HashMap<String, Object> distObj = (HashMap<String, Object>) loc.get(locId);
                couponLocation.setLocationId(locId);
                couponLocation.setDistanceInMiles((String) validateData(distObj.get("d")));
                couponLocation.setLatitude((String) validateData(distObj.get("lat")));
                couponLocation.setLongitude((String) validateData(distObj.get("lng")));

                //set location information
                couponLocation.setName((String) validateData(value.get("title")));
                couponLocation.setMerchantId(Integer.parseInt((String) validateData(value.get("mId"))));
                couponLocation.setAddress1((String) validateData(distObj.get("A1")));
                couponLocation.setAddress2((String) validateData(distObj.get("A2")));
                couponLocation.setAddress3((String) validateData(distObj.get("A3")));
                couponLocation.setCounty((String) validateData(distObj.get("county")));
                couponLocation.setCity((String) validateData(distObj.get("city")));
                couponLocation.setCountryCode((String) validateData(distObj.get("CCd")));
                couponLocation.setPostCode((String) validateData(distObj.get("PC")));
                couponLocation.setPhone((String) validateData(distObj.get("PN")));

                // dim is parsed as a float and truncated toward zero, so "12.8" gives 12. A
                // missing dim becomes "", and Float.parseFloat throws on it, aborting the parse.
                couponLocation.setDistanceInMins((int) Float.parseFloat((String) validateData(distObj.get("dim"))));
                coupons.add(couponLocation);
            }
        }
        return coupons;
    }

    /**
     * Non-null values pass through unchanged and null becomes an empty string, so the toString
     * calls above also run on missing fields.
     */
    private Object validateData(Object o) {
        String temp = "";
        try {
            if (o != null) {
                if (o.getClass().getName().equals("java.lang.String")) {
                    o = o.toString();
                }
                return o;
            }
        } catch (Exception e) {
        }
        return temp;
    }

}
