/*
 * Copies the error object of a JSON response into a FacebookResponse. Returns null when the root
 * has no error object or when reading it throws.
 */
package com.allelix.core.parser;

import com.allelix.core.model.FacebookResponse;

import java.util.HashMap;

public class JSONFacebookErrorParser extends Parser<FacebookResponse> {

    @Override
    public FacebookResponse parseData(String string) {
        final HashMap<String, Object> root = stringToHashMap(string);
        FacebookResponse facebookResponse = new FacebookResponse();
        try {
            final HashMap<String, Object> error = (HashMap<String, Object>) root.get("error");

            if (error == null) {
                return null;
            }

            try {
                facebookResponse.setMessage("" + error.get("message"));
                facebookResponse.setType("" + error.get("type"));
                // code and error_subcode must be JSON integers. Otherwise the inner catch skips
                // the remaining setters, and the partly filled response is still returned.
                facebookResponse.setCode((Integer) error.get("code"));
                facebookResponse.setSubCode((Integer) error.get("error_subcode"));
            } catch (Exception e) {
            }
        } catch (Exception e) {
            return null;
        }

        return facebookResponse;
    }
}
