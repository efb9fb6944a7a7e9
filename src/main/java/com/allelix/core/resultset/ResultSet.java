package com.allelix.core.resultset;

import com.allelix.core.parser.Parser;
import com.allelix.core.parser.ParserDelegate;
import com.allelix.core.url.Url;
import com.allelix.core.url.UrlDelegate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is an Abstract class extended by all others ResultSet classes
 * A resultSet is the glue between a URL and a Parser.  Any json/xml passed back from the server 
 * into the fetch method will be parsed into a data object which will be stored into a resultSet.
 * 
 *
 * @param <T>               This is the storage of the returned data from the parse method
 *                          

 */
public abstract class ResultSet<T> implements UrlDelegate, ParserDelegate<T> {

	protected ArrayList<ResultSetDelegate> delegates = new ArrayList<ResultSetDelegate>();
	protected State state = State.INITIALISED;
	protected Parser<T> parser;
	private Url url;
	private int pageNumber = 1;
	private Boolean enablePageNumberParams = true;

	/**
	 * This method does validation on your resultSet before fetching the url and parser objects.
	 */
	public void fetch() {
		// check current state to see if we are fetching
		if (state != State.FETCHING) {
			// Set before the null check so that a second call while a request is in flight is
			// ignored. Only FETCHING blocks a new call; fail() overwrites this state at once.
			state = State.FETCHING;
			if (parser == null || url == null) {
				fail();
			} else {
				// Unless disabled, every fetch sends the current page number, starting at 1; once
				// disabled, none is sent. A caller's own params go through addParams.
				HashMap<String, String> hashMap = new HashMap<String, String>();
				if (enablePageNumberParams) {
					hashMap.put("page", "" + pageNumber);
				} else {
					url.getUrlParams().remove("page");
				}

				url.addParams(hashMap);
				url.fetch();
			}
		}
	}

	private void fail() {
		state = State.FAIL;
		if (delegates != null && delegates.size() > 0) {
			for (ResultSetDelegate delegate : delegates) {
				delegate.didFail(this);
			}
		}
	}

	private void complete() {
		state = State.COMPLETE;
		// The page number only advances on success, so after two completed fetches the next one
		// asks for page 3. A failed fetch asks for the same page again.
		pageNumber++;
		if (delegates != null && delegates.size() > 0) {
			for (ResultSetDelegate delegate : delegates) {
				delegate.didComplete(this);
			}
		}
	}

	/**
	 * You need to pass in a custom implemention of the Url class or one of the core url classes
	 */
	public void setUrl(Url url) {
		this.url = url;
	}

	/**
	 * Returns the member url assigned to this resultSet
	 */
	public Url getUrl() {
		return this.url;
	}

	/**
	 * The parser takes a string as its input from the url and returns a specific datatype
	 * to the storeParsedData method defined in the ResultSet extended class
	 */
	public void setParser(Parser<T> parser) {
		this.parser = parser;
	}

	/**
	 * Whether fetch sends the page number; it does unless this is set to false
	 */
	public void setEnablePageNumberParams(Boolean isEnabled) {
		this.enablePageNumberParams = isEnabled;
	}

	/**
	 * Add a delegate to get a callback after parsing is complete
	 */
	public void addDelegate(ResultSetDelegate delegate) {
		delegates.add(delegate);
		// A delegate added after the result set has finished is called back at once. In
		// INITIALISED, FETCHING or PARSING it waits for the next outcome.
		switch (state) {
		case COMPLETE: {
			delegate.didComplete(this);
			break;
		}
		case FAIL: {
			delegate.didFail(this);
			break;
		}
		}
	}

	/**
	 * remove a delegate - should be done before a delegate is released
	 */
	public void removeDelegate(ResultSetDelegate delegate) {
		// Matches by equals and removes only the first match.
		for (int i = 0; i < delegates.size(); i++) {
			if (delegates.get(i).equals(delegate)) {
				delegates.remove(i);
				break;
			}
		}
	}

	/**
	 * Pass thru method to the member url addParams to add more params to the call
	 */
	public void addParams(HashMap<String, String> params) {
		// Requires setUrl first.
		url.addParams(params);
	}

	/**
	 * Called by the URL when a string has been returned from the URL
	 */
	public void didComplete(Url url, String responseString) {
		state = State.PARSING;
		parser.parse(responseString);
	}

	/**
	 * Called by the URL when the fetch fails.
	 */
	public void didFail(Url url) {
		fail();
	}

	/**
	 * You must implement this method if you want to store the result of the parsed url string
	 */
	protected abstract void storeParsedData(T parsedData, ArrayList<com.allelix.core.model.Error> errorList);

	/**
	 * Returns the url params as HashMap<String,String>
	 * Use this method to get the params this resultSet url was fetched with
	 */
	public HashMap<String, String> getParams() {
		return url.getUrlParams();
	}

	/**
	 * Called by the Parser when the parsing of the URL string is complete
	 */
	public void didComplete(Parser<T> parser, T parsedData, ArrayList<com.allelix.core.model.Error> error) {
		// store parsed data
		storeParsedData(parsedData, error);
		// Data is stored before delegates are told, so their didComplete can read it.
		complete();
	}

	/**
	 * Called by the Parser when the parsing of the url string returns an error
	 */
	public void didFail(Parser<T> parser, ArrayList<com.allelix.core.model.Error> errorList) {
		// The parser's error list is not passed on; delegates only receive this result set.
		fail();
	}

	/**
	 * Returns the category of the member url.
	 */
	public String getCategory() {
		return url.getCategory();
	}

	// RESULT SET STATES ////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////
	private enum State {
		INITIALISED, FETCHING, PARSING, COMPLETE, FAIL
	};
}
