/*
 * Turns the framework's lifecycle callbacks into public abstract hooks that every subclass must
 * implement. Each override calls the framework method first and the hook after it, so the base
 * work is done before the subclass sees the event.
 */
package com.allelix.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base screen whose framework lifecycle runs the template methods below, so a subclass builds its
 * screen in onStartActivity instead of onCreate.
 */
public abstract class Activity extends android.app.Activity {

	/**
	 * No content view is set here: subclasses call setContentView in onStartActivity, and may
	 * request window features before doing so.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onStartActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onActivityResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		onActivityPause();
	}

	/**
	 * Protected like the framework's, so a subclass may still override it and call super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The hook takes the intent first and the two codes after it, the reverse of the
		// framework's order; the two methods share a name and differ only in parameter types. data
		// is null when the called screen set no result intent.
		onActivityResult(data, requestCode, resultCode);
	}

	/**
	 * The new intent is passed on as is; getIntent() still returns the old one unless the
	 * subclass calls setIntent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		onActivityCallBack(intent);
	}

	public abstract void onStartActivity();

	public abstract void onActivityResume();

	public abstract void onActivityPause();

	public abstract void onActivityResult(Intent intent, int requestCode, int resultCode);

	public abstract void onActivityCallBack(Intent intent);
}
