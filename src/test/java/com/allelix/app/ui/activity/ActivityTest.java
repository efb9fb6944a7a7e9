/*
 * One Robolectric test drives a real lifecycle: setup, then a new intent, then pause and resume.
 * It relies on the application key held by the shared Broker singleton and changes it between
 * steps to steer the screen.
 */
package com.allelix.app.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.allelix.core.Broker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The base screen's lifecycle must reach the template methods its subclasses build on, shown
 * through the flavour's sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

	@Test
	public void lifecycleRunsTheTemplateMethods() {
		// A key is set before setup so the first resume keeps the screen open for the layout
		// checks.
		Broker.getDefaultBroker().setApiKey("K");
		// Builds the flavour's subclass, while the result is held as the shared SignInActivity, so
		// the flavour class must extend it.
		ActivityController<com.allelix.mvc.codepromotion.ui.activity.SignInActivity> controller = Robolectric
				.buildActivity(com.allelix.mvc.codepromotion.ui.activity.SignInActivity.class).setup();
		SignInActivity signIn = controller.get();
		// The id is found by name at run time; if btn_skip were missing it would be 0,
		// findViewById would return null and the first assertion would fail.
		int skip = signIn.getResources().getIdentifier("btn_skip", "id", signIn.getPackageName());
		// onCreate -> onStartActivity: the sign-in layout is up.
		View firstSkip = signIn.findViewById(skip);
		assertNotNull(firstSkip);
		assertFalse(signIn.isFinishing());

		// onNewIntent -> onActivityCallBack: takes the intent and builds the screen again.
		Intent again = new Intent(signIn, signIn.getClass());
		controller.newIntent(again);
		assertSame(again, signIn.getIntent());
		// A different view object under the same id shows the layout was inflated again, not just
		// reused.
		assertNotSame(firstSkip, signIn.findViewById(skip));

		// onResume -> onActivityResume: without an application key the screen closes.
		Broker.getDefaultBroker().setApiKey(null);
		// Pausing first makes the resume a real lifecycle step, so the resume code runs again, now
		// with no key.
		controller.pause().resume();
		assertTrue(signIn.isFinishing());
	}
}
