/*
 * Converts a JSON user profile into a Consumer by first parsing the text into a map with Jackson
 * and then copying named fields onto the Consumer. It does not extend Parser and has its own
 * stringToHashMap, which returns null when Jackson cannot read the input.
 */
package com.allelix.core.parser;

import com.allelix.core.model.Consumer;

import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class JSONConsumerParser {

    public Consumer parseData(String string) {
        final HashMap<String, Object> userInfoObject = stringToHashMap(string);
        return buildUserInfoObject(userInfoObject);
    }

    private Consumer buildUserInfoObject(HashMap<String, Object> userInfo) {
        final Consumer consumer = new Consumer();
        // Most fields are cast straight to String, so a value of another JSON type throws
        // ClassCastException out of parseData.
        consumer.setId((String) userInfo.get("id"));
        consumer.setUserName((String) userInfo.get("username"));
        consumer.setFirstName((String) userInfo.get("first_name"));
        consumer.setLastName((String) userInfo.get("last_name"));
        consumer.setEmail((String) userInfo.get("email"));
        consumer.setGender((String) userInfo.get("gender"));
        consumer.setDob((String) userInfo.get("birthday"));
        consumer.setLink("");
        consumer.setLocale((String) userInfo.get("locale"));
        consumer.setTimezone((Integer) userInfo.get("timezone"));
        // Concatenating with "" turns a boolean or missing value into text, for example "true" or
        // "null"; timezone, by contrast, must be a JSON integer for the Integer cast.
        consumer.setVerified("" + userInfo.get("verified"));
        return consumer;
    }

    private HashMap<String, Object> stringToHashMap(String data) {
        final ObjectMapper mapper = new ObjectMapper();
        HashMap<String, Object> rootNode = null;
        try {
            final TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {
            };
            rootNode = mapper.readValue(data, typeRef);
        } catch (Exception e) {
        }
        return rootNode;
    }
}
