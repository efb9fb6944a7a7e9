package com.allelix.core.parser;

import com.allelix.core.model.Consumer;

import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Maps a user-profile JSON object onto Consumer; it does not extend Parser and does its own
 * Jackson conversion.
 */
public class JSONConsumerParser {

    public Consumer parseData(String string) {
        final HashMap<String, Object> userInfoObject = stringToHashMap(string);
        return buildUserInfoObject(userInfoObject);
    }

    private Consumer buildUserInfoObject(HashMap<String, Object> o) {
        final Consumer consumer = new Consumer();
        consumer.setId((String) o.get("id"));
        consumer.setUserName((String) o.get("username"));
        consumer.setFirstName((String) o.get("first_name"));
        consumer.setLastName((String) o.get("last_name"));
        consumer.setEmail((String) o.get("email"));
        consumer.setGender((String) o.get("gender"));
        consumer.setDob((String) o.get("birthday"));
        consumer.setLink("");
        consumer.setLocale((String) o.get("locale"));
        // "timezone" must be a JSON integer, because a fractional offset arrives as Double and the
        // cast throws.
        consumer.setTimezone((Integer) o.get("timezone"));
        // Concatenation turns a Boolean into "true" or "false" and a missing key into "null".
        consumer.setVerified("" + o.get("verified"));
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
