/*
 * setDelegate must be called before forceLoad, or forceLoad fails on a null delegate. Each
 * forceLoad starts a new thread, and nothing here cancels a load or calls onCanceled.
 */
package com.allelix.core;

import android.app.Activity;

/**
 * Runs its delegate's loadInBackGround on a thread of its own and hands the result to the
 * delegate's deliverResult on the activity's UI thread. It needs no LoaderManager.
 */
public class AsyncLoader {

	private Activity activity;
	private AsyncLoaderDelegate delegate;

	public AsyncLoader(Activity activity) {
		this.activity = activity;
	}

	public void setDelegate(AsyncLoaderDelegate delegate) {
		this.delegate = delegate;
	}

	public void forceLoad() {
		// Copied into a local, so a later setDelegate cannot redirect a load that is already
		// running.
		final AsyncLoaderDelegate delegate = this.delegate;
		// Runs on the calling thread, which must be the UI thread for the interface's promise to
		// hold.
		delegate.onLoadingStart();
		new Thread(new Runnable() {
			public void run() {
				// loadInBackGround always receives null here.
				final Object results = delegate.loadInBackGround(null);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						delegate.deliverResult(results);
					}
				});
			}
		}).start();
	}
}
