/*
 * Base for parsers that turn a response string into a T and report the outcome to one
 * ParserDelegate. parse first collects the server's level "1" messages from api.messages, then
 * calls the subclass's parseData. For any non-empty input it reports didComplete, adding a
 * no-more-deals error when parseData returned null or threw. Null or empty input is reported
 * through didFail. setDelegate must be called before parse, because the delegate is used without a
 * null check.
 */
package com.allelix.core.parser;

import com.allelix.core.AppVariables;
import com.allelix.core.model.Error;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public abstract class Parser<T> {

	private ParserDelegate<T> delegate;

	public void setDelegate(ParserDelegate<T> delegate) {
		this.delegate = delegate;
	}

	public abstract T parseData(String data);

	public final void parse(String string) {
		T parsedData = null;

		ArrayList<Error> errors = new ArrayList<Error>();
		if (string != null && string.length() > 0) {
			// Server messages are gathered before parsing, so they come before the no-more-deals
			// error in the list.
			errors.addAll(parseErrorData(string));
			try {
				// An exception from parseData is swallowed and leaves parsedData null, which then
				// takes the no-more-deals path.
				parsedData = parseData(string);
			} catch (Exception e) {
			}

			if (parsedData == null) {
				errors.add(new Error(AppVariables.ERROR_NO_MORE_DEALS,AppVariables.ERROR_NO_MORE_DEALS_LEVEL,null, null));
			}
			delegate.didComplete(this, parsedData, errors);
		} else {
			delegate.didFail(this, null);			
		}
	}

	/**
	 * Returns null when Jackson cannot read the text as a JSON object.
	 */
	protected HashMap<String, Object> stringToHashMap(String data) {
		ObjectMapper mapper = new ObjectMapper();
		HashMap<String, Object> rootNode = null;
		try {

			@SuppressWarnings("null")
			TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {
			};
			rootNode = mapper.readValue(data, typeRef);

		} catch (Exception e) {

		}
		return rootNode;
	}

	/**
	 * Reads root.api.messages as a map of message maps. A missing level anywhere (null root, no
	 * "api", no "messages") throws inside the try and returns the errors gathered so far, usually
	 * none.
	 */
	public ArrayList<Error> parseErrorData(String string) {
		HashMap<String, Object> messages = new HashMap<String, Object>();
		ArrayList<Error> errors = new ArrayList<Error>();

		try {
			HashMap<String, Object> errorHashMap = stringToHashMap(string);

			messages = (HashMap<String, Object>) ((HashMap<String, Object>) errorHashMap.get("api")).get("messages");

			for (String key : messages.keySet()) {
				Error error = new Error();
				HashMap<String, Object> value = (HashMap<String, Object>) messages.get(key);

				// A numeric level of 1 also passes the check, because it is turned into the text
				// "1" here.
				String level = "" + validateData(value.get("level"));

				// only level "1" messages are reported
				if(level.equals("1")){
					error.setLevel(level);
					error.setId("" + validateData(value.get("id")));
					error.setTitle("" + validateData(value.get("title")));
					error.setDetails("" + validateData(value.get("details")));
					errors.add(error);
				}
			}

		} catch (Exception e) {
			
		}

		return errors;
	}
	
	// returns the value itself, or "" when it is null or empty
	private Object validateData(Object data) {
		String temp = "";
		try {
			// A null value throws on toString and falls through to "". Non-text values such as
			// numbers are returned unchanged, so callers prepend "" to get text.
			if(data.toString().length() > 0){
				return data;
			}
		} catch (Exception e) {

		}
		return temp;
	}
}
