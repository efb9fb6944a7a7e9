/*
 * AsyncLoader calls the first three methods in order for each load: start, background work,
 * delivery.
 */
package com.allelix.core;

/**
 * Does the work of an AsyncLoader and receives its result.
 */
public interface AsyncLoaderDelegate {

	/**
	 * Called on the UI thread before the work starts.
	 */
	public void onLoadingStart();

	/**
	 * Does the work off the UI thread and returns its result.
	 */
	public Object loadInBackGround(Object results);

	/**
	 * Called on the UI thread with the result of loadInBackGround.
	 */
	public void deliverResult(Object results);

	/**
	 * AsyncLoader never calls this method.
	 */
	public void onCanceled(Object results);
}
