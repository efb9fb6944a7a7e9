/*
 * Robolectric tests of push registration and pushed messages, run against the app through AppHost,
 * with the requests read back from DealsServer. launch() clears the server's record, starts a new
 * AppHost, lets it settle and returns the device/pushtoken requests, so each call sees only its
 * own launch's sends. launch() also replaces host, which push() and the later clicks use, so it
 * must come first. Between launches, preferences are read and set through Functions on the
 * application context, which is how the seven-day test moves the registration date back.
 */
package com.allelix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.allelix.app.ui.activity.MessageDialogActivity;
import com.allelix.app.ui.activity.SignInActivity;
import com.allelix.core.Functions;
import com.allelix.host.AppHost;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubserver.DealsServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final Functions prefs = new Functions();
	/**
	 * Set by each launch(); push() and the test's clicks act on the newest one.
	 */
	private AppHost host;

	/** Launches the app (a new process each time) and returns what reached device/pushtoken/ since. */
	private List<Map<String, String>> launch() {
		// Without this, requests from an earlier launch in the same test would count in the size
		// checks.
		DealsServer.clearRecorded();
		host = new AppHost();
		host.launch();
		host.settle();
		return DealsServer.recorded("device/pushtoken");
	}

	private MessageDialogActivity push(String title) {
		Bundle message = new Bundle();
		message.putString("title", title);
		message.putString("message", "Two coffees for one until noon");
		// The delivery must report true, and the dialog that opens must show both the title and
		// the fixed message text.
		assertTrue(GCMRegistrar.push(app, message));
		MessageDialogActivity dialog = host.until(MessageDialogActivity.class);
		String shown = AppHost.describe(dialog);
		assertTrue(shown, shown.contains(title) && shown.contains("Two coffees for one until noon"));
		return dialog;
	}

	private static View button(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", AppHost.PACKAGE));
	}

	@Test
	public void firstLaunchRegistersTheIdWithTheServerAndStoresIt() {
		List<Map<String, String>> sent = launch();
		String id = GCMRegistrar.getRegistrationId(app);
		assertEquals(1, sent.size());
		assertEquals(id, sent.get(0).get("pushToken"));
		assertEquals(id, prefs.getSharedPreferences(app, "registration_id", null));
	}

	@Test
	public void pushedMessageIsShownAndViewOpensTheAppWhenItIsNotRunning() {
		launch();
		// While the app runs, the message has only Close, which returns to the app.
		MessageDialogActivity dialog = push("Coffee deal");
		assertEquals(View.GONE, button(dialog, "btnView").getVisibility());
		host.click(button(dialog, "btnClose"));
		assertTrue(host.top() instanceof SignInActivity);

		// The user leaves the app with Back; a message then offers View, which opens the app.
		host.back();
		// null means no screen of the app is on top, so the next message finds the app not
		// running.
		assertEquals(null, host.top());
		dialog = push("Lunch deal");
		host.click(button(dialog, "btnView"));
		host.until(SignInActivity.class);
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void registersAgainOnlyAfterSevenDays() {
		String id = launch().get(0).get("pushToken");
		// The -1 default comes back only if the first launch stored nothing here.
		long registeredOn = prefs.getSharedPreferences(app, "last_registration_change", -1L);
		// The server's record lapses; the app sends the id again only when it re-registers.
		GCMRegistrar.setRegisteredOnServer(app, false);
		assertEquals(0, launch().size());
		// The test treats the stored value as a day count: moved back 7 still gives no send, moved
		// back 8 gives one.
		prefs.setPreferences(app, "last_registration_change", registeredOn - 7);
		assertEquals(0, launch().size());
		prefs.setPreferences(app, "last_registration_change", registeredOn - 8);
		// Re-registering sends the same id the first launch sent.
		assertEquals(id, launch().get(0).get("pushToken"));
	}
}
