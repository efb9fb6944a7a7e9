/*
 * Reads one Redemption from a JSON document that has a "couponInstance" object and a "bk" object.
 * parseData first calls getRedemption, which creates a new Redemption in the redemption field and
 * fills in code, instructions and image id. It then calls parseBookingResults, which adds booking
 * id, number of people, usage time and value to that same object. The order matters, because
 * parseBookingResults writes into the object that getRedemption created.
 */
package com.allelix.core.parser;

import com.allelix.core.AppVariables;
import com.allelix.core.model.Redemption;

import java.util.HashMap;
import java.util.Iterator;

public class JSONCouponRedemptionParser extends Parser<Redemption> {
    private Redemption redemption;

    @Override
    public Redemption parseData(String string) {
        final HashMap<String, Object> root = stringToHashMap(string);
        final HashMap<String, Object> redeemNode = (HashMap<String, Object>) root.get("couponInstance");
        final HashMap<String, Object> bookingNode = (HashMap<String, Object>) root.get("bk");

        //parse redemption code
        getRedemption(redeemNode);
        //parse booking details
        return parseBookingResults(bookingNode);
    }

    /**
     * If couponInstance holds several entries, each one overwrites the previous values, so the
     * entry iterated last wins. A null node leaves an empty Redemption.
     */
    private Redemption getRedemption(final HashMap<String, Object> hashMap) {
        redemption = new Redemption();
        if (hashMap != null) {
            Iterator redeemItr = hashMap.keySet().iterator();
            while (redeemItr.hasNext()) {
                String key = (String) redeemItr.next();
                final HashMap<String, Object> value = (HashMap<String, Object>) hashMap.get(key);
                try {
                    redemption.setId(key);
                } catch (Exception e) {
                }
                // Each field has its own catch, so a missing key skips only that setter and the
                // others still run.
                try {
                    redemption.setCode(value.get("code").toString());
                } catch (Exception e) {
                }
                try {
                    redemption.setInstructions(value.get("instructions").toString());
                } catch (Exception e) {
                }
                try {
                    redemption.setImageId(value.get("imageId").toString());
                } catch (Exception e) {
                }
            }
        }
        return redemption;
    }

    /**
     * With several bk entries, the one iterated last overwrites the others. The keys for number of
     * people and usage time come from AppVariables constants, and a non-string value for them is
     * skipped by its catch.
     */
    private Redemption parseBookingResults(final HashMap<String, Object> hashMap) {
        if (hashMap != null) {
            Iterator bookingEntries = hashMap.keySet().iterator();
            while (bookingEntries.hasNext()) {
                String keyBooking = (String) bookingEntries.next();
                final HashMap<String, Object> bookingValue = (HashMap<String, Object>) hashMap.get(keyBooking);
                try {
                    redemption.setBookingId(keyBooking);
                } catch (Exception e) {
                }
                try {
                    redemption.setNoOfPeople((String) bookingValue.get(AppVariables.NOP_BOOKING_REDEMPTION));
                } catch (Exception e) {
                }
                try {
                    redemption.setUsageTime((String) bookingValue.get(AppVariables.USAGE_TIME_KEY));
                } catch (Exception e) {
                }
                try {
                    redemption.setValue((String) bookingValue.get("value"));
                } catch (Exception e) {
                }
            }
        }
        return redemption;
    }
}
