/*
 * Each fetch with a delegate set ends in exactly one of these two calls.
 */
package com.allelix.core.url;

/**
 * Receives the outcome of Url.fetch(). Both methods are called on the Url's own thread.
 */
public interface UrlDelegate {

	public void didComplete(Url url, String responseString);

	public void didFail(Url url);
}
