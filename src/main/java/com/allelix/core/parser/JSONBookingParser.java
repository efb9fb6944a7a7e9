/*
 * Turns a JSON document into a list of Booking objects, one per entry under the root's "avls"
 * object, reading each entry's isAvailable and dateTime fields. Each call replaces the bookingList
 * field with a new list and returns that same list.
 */
package com.allelix.core.parser;

import com.allelix.core.model.Booking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class JSONBookingParser extends Parser<ArrayList<Booking>> {

    ArrayList<Booking> bookingList = new ArrayList<Booking>();

    @Override
    public ArrayList<Booking> parseData(String string) {
        bookingList = new ArrayList<Booking>();
        final HashMap<String, Object> root = stringToHashMap(string);
        final HashMap<String, Object> avls = (HashMap<String, Object>) root.get("avls");
        Iterator<String> entries = avls.keySet().iterator();
        while (entries.hasNext()) {
            String key = entries.next();
            final Booking booking = new Booking();
            final HashMap<String, Object> value = (HashMap<String, Object>) avls.get(key);
            try {
                // isAvailable is cast to String and parsed as an int, so a missing, non-string or
                // non-numeric value is swallowed and this setter is not called for that booking.
                booking.setIsAvailable(Integer.parseInt((String) value.get("isAvailable")));
            } catch (Exception e) {
            }
            try {
                booking.setAutoFormatedDateTime((String) value.get("dateTime"));
            } catch (Exception e) {
            }
            bookingList.add(booking);
        }
        return bookingList;
    }
}
