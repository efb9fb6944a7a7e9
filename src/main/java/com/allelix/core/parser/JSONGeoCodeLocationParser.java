/*
 * Converts a geocoding JSON response into Location objects, one per element of the "results"
 * array. Each Location is built from formatted_address and geometry.location lat and lng. Parsing
 * uses a local Jackson ObjectMapper instead of stringToHashMap, and parseData returns null if
 * parsing or any single result fails.
 */
package com.allelix.core.parser;

import com.allelix.core.model.Location;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class JSONGeoCodeLocationParser extends Parser<ArrayList<Location>> {

    @Override
    public ArrayList<Location> parseData(String string) {
        final ObjectMapper mapper = new ObjectMapper();
        final TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {
        };
        HashMap<String, Object> locationNode;
        ArrayList<Location> list = null;
        try {
            locationNode = mapper.readValue(string, typeRef);
            list = getLocation(locationNode);
        } catch (Exception e) {
        }
        return list;
    }

    public ArrayList<Location> getLocation(final HashMap<String, Object> hashMap) {
        final ArrayList<Location> geoCodeLocationArray = new ArrayList<Location>();
        // results must be present: without it, size() throws, and parseData catches that and
        // returns null. getLocation itself is public and catches nothing.
        final ArrayList<HashMap<String, Object>> locationArray = (ArrayList<HashMap<String, Object>>) hashMap.get("results");
        for (int i = 0; i < locationArray.size(); i++) {
            HashMap<String, Object> locations = locationArray.get(i);
            String formattedAddress = (String) locations.get("formatted_address");
            HashMap<String, Object> geometry = (HashMap<String, Object>) locations.get("geometry");
            HashMap<String, Object> loc = (HashMap<String, Object>) geometry.get("location");
            // Jackson maps JSON decimals to Double, so toString gives text such as "51.5". A
            // missing geometry or location object throws, and the whole list is lost.
            String lat = loc.get("lat").toString();
            String lng = loc.get("lng").toString();
            geoCodeLocationArray.add(new Location(lat, lng, formattedAddress));
        }
        return geoCodeLocationArray;
    }
}
