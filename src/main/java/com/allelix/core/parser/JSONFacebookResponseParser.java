/*
 * Reads a JSON response into a FacebookResponse that holds either an id or error details. When
 * both are present, only the id is kept.
 */
package com.allelix.core.parser;

import com.allelix.core.model.FacebookResponse;

import java.util.HashMap;

public class JSONFacebookResponseParser extends Parser<FacebookResponse> {

    @Override
    public FacebookResponse parseData(String string) {
        final HashMap<String, Object> root = stringToHashMap(string);
        FacebookResponse facebookResponse = new FacebookResponse();
        try {
            String id = (String) root.get("id");
            final HashMap<String, Object> error = (HashMap<String, Object>) root.get("error");
            // If there is neither an id nor an error, or if reading fails, an empty
            // FacebookResponse is returned rather than null.
            if (id != null) {
                facebookResponse.setId(id);
            } else if (error != null) {
                facebookResponse.setMessage("" + error.get("message"));
                facebookResponse.setType("" + error.get("type"));
                facebookResponse.setCode((Integer) error.get("code"));
                facebookResponse.setSubCode((Integer) error.get("error_subcode"));
            }

        } catch (Exception e) {
        }

        return facebookResponse;
    }
}
