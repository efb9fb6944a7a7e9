/*
 * Builds a request address from its parts and sends it as an HTTP GET on a new thread. A caller
 * sets the base URL, method and separators, adds params, sets a delegate and then calls fetch.
 * fetch builds the address at once from the params added so far, and the thread later reports the
 * body or a failure to the delegate held at that moment. The params map is the object's own state,
 * so one Url can be fetched again with the params added since.
 */
package com.allelix.core.url;

import com.allelix.core.AppVariables;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One server request: base URL + method + paramStart + key kvSep value sep key kvSep value ...
 * The defaults give the path form ".../coupon/list/key1/value1/key2/value2". Values are sent as
 * given (callers encode their own) and a null value is sent as the empty string.
 */
public class Url {

	/**
	 * The parts start empty, so a Url with nothing set builds the empty string.
	 */
	private String baseUrl = "";
	private String method = "";
	/**
	 * With paramStart "?", paramSeparator "&" and paramKeyValueSeparator "=", the same params give
	 * a query string such as "?cat=5&page=2" instead of the path form.
	 */
	private String paramStart = "";
	private String paramSeparator = "/";
	private String paramKeyValueSeparator = "/";
	/**
	 * Linked so the params are sent in the order they were first put, which the path form depends
	 * on.
	 */
	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	private UrlDelegate delegate;

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Params keep the order they were first added in; a later value for a key replaces the earlier
	 * one in place.
	 */
	public void addParams(HashMap<String, String> params) {
		// Each entry of the given map goes into this object's own map, so later changes to the
		// given map do not reach the request.
		this.params.putAll(params);
	}

	public void setParamStart(String paramStart) {
		this.paramStart = paramStart;
	}

	public void setParamSeparator(String paramSeparator) {
		this.paramSeparator = paramSeparator;
	}

	public void setParamKeyValueSeparator(String paramKeyValueSeparator) {
		this.paramKeyValueSeparator = paramKeyValueSeparator;
	}

	/**
	 * With a null delegate the request is sent and its answer dropped.
	 */
	public void setDelegate(UrlDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Returns the live map, not a copy; entries put into it are sent on the next fetch.
	 */
	public HashMap<String, String> getUrlParams() {
		return params;
	}

	/**
	 * The category this request asks for, or null when it names none.
	 */
	public String getCategory() {
		return params.get(AppVariables.CATEGORY);
	}

	/**
	 * Builds the address from the current params, so a later fetch sends the params added since.
	 */
	String buildUrl() {
		StringBuilder url = new StringBuilder(baseUrl);
		if (baseUrl.endsWith("/") && method.startsWith("/")) {
			url.append(method.substring(1));
		} else {
			url.append(method);
		}
		// With no params even paramStart is left out, so the address ends at the method.
		if (!params.isEmpty()) {
			url.append(paramStart);
			boolean first = true;
			for (Map.Entry<String, String> param : params.entrySet()) {
				// The separator goes only between pairs: params cat=5 and page=2 with the defaults
				// give "cat/5/page/2" after the method.
				if (!first) {
					url.append(paramSeparator);
				}
				first = false;
				url.append(param.getKey()).append(paramKeyValueSeparator);
				url.append(param.getValue() == null ? "" : param.getValue());
			}
		}
		return url.toString();
	}

	/**
	 * Sends an HTTP GET on a thread of its own. The body goes to the delegate's didComplete, any
	 * failure (no connection, an error status) to didFail.
	 */
	public void fetch() {
		// Built on the caller's thread before the new thread starts, so params added after fetch
		// returns do not change this request.
		final String address = buildUrl();
		new Thread(new Runnable() {
			public void run() {
				String body = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new java.net.URL(address).openConnection();
					// Each limit is 30 seconds; a stalled connect or read throws, is caught below
					// and is reported as a failure.
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(30000);
					try {
						// Only a 2xx status reads a body; a 404 or 500 leaves body null, and the
						// delegate gets didFail.
						if (connection.getResponseCode() / 100 == 2) {
							InputStream in = connection.getInputStream();
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							byte[] buffer = new byte[8192];
							int n;
							while ((n = in.read(buffer)) != -1) {
								out.write(buffer, 0, n);
							}
							in.close();
							// The bytes are decoded as UTF-8 whatever charset the server names. A
							// 2xx answer with an empty body gives "", which is not null and goes
							// to didComplete.
							body = out.toString("UTF-8");
						}
					} finally {
						// Runs whether reading succeeded or threw, so the connection is released
						// before the delegate is called.
						connection.disconnect();
					}
				} catch (Exception e) {
				}
				// The delegate is read when the thread finishes, so a delegate set after fetch but
				// before the answer is the one told.
				if (delegate != null) {
					if (body != null) {
						delegate.didComplete(Url.this, body);
					} else {
						delegate.didFail(Url.this);
					}
				}
			}
		}).start();
	}
}
