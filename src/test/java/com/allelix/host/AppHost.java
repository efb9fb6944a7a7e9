/*
 * Stands in for the device and platform around the app under Robolectric: it clears the app's
 * static singletons, serves location fixes, and keeps its own back stack of top-level activities
 * whose lifecycle it drives. Callers start with launch, then act through click, menu or back, each
 * ending in settle, which repeats step until the app is quiet. A step drains the main looper,
 * answers location listeners, runs started services, starts requested activities and tab content,
 * routes child finishes to groups, and pops finished activities with their results.
 * LocalActivityManagerShadow reports embedded activities through the static current host.
 */
package com.allelix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.DealsServer;

/**
 * Host code, not app code: does for the app what the device and the platform would, and no more.
 * It starts the deals server replacement, gives the device a location fix when the app asks for
 * one, starts each activity the app asks for (and hands results back), runs the tab content and
 * the embedded activities that Robolectric's TabHost and ActivityGroup leave unstarted, and
 * finishes what the app finishes. Shared by the tests and the start example.
 */
public class AppHost {

	public static final String PACKAGE = "com.allelix.mvc.codepromotion";
	public static final String LAUNCHER = PACKAGE + ".ui.activity.RootActivity";
	/** Near the centre of the town the server's data is about. */
	public static final double DEFAULT_LAT = 52.2053, DEFAULT_LNG = 0.1218;

	/**
	 * The most recently constructed host, through which the static hooks called by the shadow
	 * reach it.
	 */
	private static AppHost current;
	/** Activities the host itself closed, as opposed to those the app finished. */
	private static final Set<Activity> closedByHost = java.util.Collections.newSetFromMap(new IdentityHashMap<>());

	/** Top-level activities, bottom first, with how each was started. */
	private final List<Entry> stack = new ArrayList<>();
	/** Every activity built, embedded ones included, in the order they were built. */
	private final List<ActivityController<? extends Activity>> built = new ArrayList<>();
	/**
	 * For each tab activity, the tab spec whose content was last started, so a tab's content
	 * starts once and again only when another tab is chosen.
	 */
	private final Map<TabActivity, TabHost.TabSpec> tabContent = new IdentityHashMap<>();
	/**
	 * One Location reused for every fix: moveTo changes it in place, and step stamps it with the
	 * current time before each delivery.
	 */
	private Location fix;
	/**
	 * The location listeners seen in the previous step, compared with the current ones to spot new
	 * listeners.
	 */
	private List<android.location.LocationListener> listening = new ArrayList<>();

	/**
	 * A stack entry: a requestCode below zero means no result goes back when it finishes; paused
	 * and stopped record what the host has done, so showAgain undoes exactly that and no lifecycle
	 * call repeats.
	 */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		int requestCode;
		boolean paused;
		boolean stopped;
	}

	public AppHost(double latitude, double longitude) {
		// The port comes from the deals.port system property when it is set.
		DealsServer.start(Integer.getInteger("deals.port", 18089));
		// Singletons are cleared before this host becomes current, so nothing from an earlier run
		// in the same JVM reaches the new one.
		resetProcess();
		current = this;
		fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = shadowOf(locationManager);
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	public AppHost() {
		this(DEFAULT_LAT, DEFAULT_LNG);
	}

	/** The device moves: the next fixes the app asks for are at this place. */
	public void moveTo(double latitude, double longitude) {
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
	}

	/** Each run is a new process: the app's own singletons start empty, as they would. */
	private static void resetProcess() {
		// Each pair is a class name and a static field set to null; a class that cannot be loaded
		// stops the host with an IllegalStateException instead of being skipped.
		String[][] singletons = {
				{ "com.allelix.core.Broker", "defaultBroker" },
				{ "com.allelix.core.StringFileLogicController", "defaultInstance" },
				{ "com.allelix.app.ui.activity.OptionMenu", "defaultOptionMenu" },
				{ "com.allelix.mvc.codepromotion.ui.activity.OptionMenu", "defaultOptionMenu" },
				{ "com.allelix.app.ui.activity.TabActivity", "delegate" },
				{ "com.allelix.app.ui.activity.TabActivity", "categoryListener" },
				{ "com.allelix.core.imageloader.bitmap.AsyncImageLoader", "imageLoader" },
				{ "com.allelix.core.imageloader.bitmap.AsyncImageLoader", "context" },
				{ "com.allelix.app.ui.mapactivity.MapAnnotationPopupView", "balloonViewInstance" },
				{ "com.allelix.core.model.Consumer", "consumer" },
				{ "com.allelix.core.model.UserInfo", "userInfo" } };
		for (String[] singleton : singletons) {
			try {
				ReflectionHelpers.setStaticField(Class.forName(singleton[0]), singleton[1], null);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static AppHost current() {
		return current;
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The intent must name an explicit component; the class is loaded by that name and
			// cast unchecked to an activity type.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Called by the LocalActivityManager shadow for each embedded activity it builds. */
	static void embedded(ActivityController<? extends Activity> controller) {
		// Without a current host the embedded controller goes unrecorded, so find and finishGroups
		// never see it.
		if (current != null) {
			current.built.add(controller);
		}
	}

	static void finishController(ActivityController<? extends Activity> controller) {
		Activity activity = controller.get();
		// Recorded before finishing, so finishGroups treats this as the host's close, not as the
		// app finishing a child, and leaves the group alone.
		closedByHost.add(activity);
		// An already destroyed activity gets no more calls; one the app already finished is not
		// finished twice, but is still paused, stopped and destroyed.
		if (!activity.isDestroyed()) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
			controller.pause().stop().destroy();
		}
	}

	/** Starts the manifest's launcher, as the home screen does. */
	public Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(PACKAGE, LAUNCHER);
		start(intent, -1);
		settle();
		// After settling, the top may no longer be the launcher if it started or finished into
		// another screen.
		return top();
	}

	/** Starts an activity on top, as the platform does for an intent the app (or the system) sends. */
	public Activity start(Intent intent, int requestCode) {
		// The started activity gets its own copy of the intent, read back from a parcel, as across
		// the platform's process boundary: objects in the extras are not shared with the sender.
		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Without the test class loader, parcelable extras of app classes could not be read back
		// from the copy.
		intent.setExtrasClassLoader(AppHost.class.getClassLoader());
		// Runs only with CLEAR_TOP, scanning from the top for the nearest live instance of the
		// target class. Example: with stack A, B, C and B started with CLEAR_TOP, C finishes; a
		// singleTop B gets the intent, otherwise B finishes and a new B is built over A.
		for (int i = stack.size() - 1; i >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
			Entry existing = stack.get(i);
			if (existing.controller.get().getClass() != activityClass(intent) || existing.controller.get().isFinishing()) {
				continue;
			}
			// CLEAR_TOP: the activities above the running instance finish; a singleTop one is handed
			// the new intent, any other finishes too and is started anew.
			while (stack.size() > i + 1) {
				finishController(stack.remove(stack.size() - 1).controller);
			}
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || existing.controller.get()
					.getPackageManager().resolveActivity(intent, 0).activityInfo.launchMode
					== android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP) {
				showAgain(existing, intent);
				return existing.controller.get();
			}
			finishController(stack.remove(i).controller);
			break;
		}
		// The current top is paused once before anything is shown over it; the paused flag keeps a
		// second start from pausing it again.
		if (!stack.isEmpty()) {
			Entry below = stack.get(stack.size() - 1);
			if (!below.paused && !below.controller.get().isFinishing()) {
				below.controller.pause();
				below.paused = true;
			}
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			for (Entry existing : stack) {
				if (existing.controller.get().getClass() == activityClass(intent)
						&& !existing.controller.get().isFinishing()) {
					// The running instance comes to the front and is handed the new intent.
					stack.remove(existing);
					stack.add(existing);
					showAgain(existing, intent);
					return existing.controller.get();
				}
			}
		}
		Entry entry = new Entry();
		entry.controller = Robolectric.buildActivity(activityClass(intent), intent);
		entry.requestCode = requestCode;
		stack.add(entry);
		built.add(entry.controller);
		// setup runs the new activity through create, start, post-create and resume to a visible
		// window.
		entry.controller.setup();
		// A screen the new one covers whole is stopped; one under a dialog stays paused.
		if (stack.size() > 1 && !entry.controller.get().getWindow().isFloating()) {
			Entry below = stack.get(stack.size() - 2);
			if (below.paused && !below.stopped && !below.controller.get().isFinishing()) {
				below.controller.stop();
				below.stopped = true;
			}
		}
		return entry.controller.get();
	}

	/** One round of the host's work; true when anything happened. */
	public boolean step() {
		// Work queued on the main looper before idling counts as activity in this round.
		boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
		shadowOf(Looper.getMainLooper()).idle();
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager locationShadow = shadowOf(locationManager);
		List<android.location.LocationListener> listeners = locationShadow.getLocationUpdateListeners();
		if (!listeners.isEmpty()) {
			fix.setTime(System.currentTimeMillis());
			locationShadow.simulateLocation(fix);
			// Only a listener new since the last round keeps the host busy: one that stays (a map's
			// my-location dot) is given fixes, and the redraw they cause, while the app is quiet.
			if (listening.containsAll(listeners)) {
				// A standing listener's redraw is run here but does not mark the round busy, so
				// settle can still finish.
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				busy = true;
			}
		}
		listening = new ArrayList<>(listeners);
		busy |= runServices();
		ShadowActivity.IntentForResult started;
		// Drains every start the app made: starts inside the app's package go onto this host's
		// stack with their request code, and the rest are kept in outside.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
			if (started.intent.getComponent() != null
					&& PACKAGE.equals(started.intent.getComponent().getPackageName())) {
				start(started.intent, started.requestCode);
			} else {
				outside.add(started.intent);
			}
			busy = true;
		}
		// Tab content and group finishes come before popFinished, so an activity finished through
		// its child in this round is popped in the same round.
		busy |= runTabContent();
		busy |= finishGroups();
		busy |= popFinished();
		return busy;
	}

	/** An embedded activity's finish reaches its group (Activity.finishFromChild), as the platform routes it. */
	private boolean finishGroups() {
		boolean busy = false;
		// Newest first over every built activity; a child finished by the app calls
		// finishFromChild on its group once, since the group then counts as finishing. Children
		// the host closed, such as a tab child replaced by another start, are skipped.
		for (int i = built.size() - 1; i >= 0; i--) {
			Activity child = built.get(i).get();
			Activity group = child.getParent();
			if (group != null && child.isFinishing() && !closedByHost.contains(child) && !group.isFinishing()) {
				group.finishFromChild(child);
				busy = true;
			}
		}
		return busy;
	}

	/**
	 * Runs each service the app started, as the platform would: created, handed its intent (an
	 * IntentService's work is done here, in order), then destroyed.
	 */
	private boolean runServices() {
		boolean busy = false;
		Intent intent;
		// Each queued start gets a fresh service instance, created, given its intent and destroyed
		// in the same step, in queue order.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends android.app.Service> type;
			try {
				type = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			org.robolectric.android.controller.ServiceController<? extends android.app.Service> service = Robolectric
					.buildService(type, intent).create();
			if (service.get() instanceof android.app.IntentService) {
				// onHandleIntent is called directly on this thread, so the service's work is done
				// before the next intent is taken.
				ReflectionHelpers.callInstanceMethod(android.app.IntentService.class, service.get(), "onHandleIntent",
						ClassParameter.from(Intent.class, intent));
			} else {
				service.startCommand(0, 1);
			}
			service.destroy();
			busy = true;
		}
		return busy;
	}

	/** Intents the app sent to other apps (dialer, mail, browser, settings, ...). */
	public final List<Intent> outside = new ArrayList<>();

	/**
	 * Starts the content of each tab activity's current tab when it changes: the intent goes
	 * through the group's LocalActivityManager, and the returned window replaces the previous
	 * tab's view in the tabcontent frame.
	 */
	private boolean runTabContent() {
		boolean busy = false;
		for (Entry entry : new ArrayList<>(stack)) {
			if (!(entry.controller.get() instanceof TabActivity)) {
				continue;
			}
			TabActivity tabActivity = (TabActivity) entry.controller.get();
			ShadowTabHost tabHost = Shadow.extract(tabActivity.getTabHost());
			TabHost.TabSpec spec;
			try {
				spec = tabHost.getCurrentTabSpec();
			} catch (IndexOutOfBoundsException noTabsYet) {
				continue;
			}
			if (spec == null || tabContent.get(tabActivity) == spec) {
				continue;
			}
			// Recorded before the intent check, so a tab whose content is not an intent is not
			// looked at again every round.
			tabContent.put(tabActivity, spec);
			Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
			if (intent == null) {
				continue;
			}
			View content = tabActivity.getLocalActivityManager().startActivity(spec.getTag(), intent)
					.getDecorView();
			ViewGroup frame = tabActivity.findViewById(android.R.id.tabcontent);
			if (frame != null) {
				frame.removeAllViews();
				frame.addView(content);
			}
			busy = true;
		}
		return busy;
	}

	/**
	 * Removes every finishing entry, top down, and delivers each result to the entry just below
	 * it. Example: A starts B with request code 7, and B sets a result and finishes; the next step
	 * destroys B, calls A.onActivityResult(7, result code, data), then shows A again.
	 */
	private boolean popFinished() {
		boolean busy = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			Activity activity = entry.controller.get();
			if (!activity.isFinishing()) {
				continue;
			}
			stack.remove(i);
			ShadowActivity shadow = shadowOf(activity);
			finishController(entry.controller);
			if (i > 0 && entry.requestCode >= 0) {
				Activity caller = stack.get(i - 1).controller.get();
				ReflectionHelpers.callInstanceMethod(Activity.class, caller, "onActivityResult",
						ClassParameter.from(int.class, entry.requestCode),
						ClassParameter.from(int.class, shadow.getResultCode()),
						ClassParameter.from(Intent.class, shadow.getResultIntent()));
			}
			busy = true;
		}
		// Only a top the host paused is shown again; a top that never lost focus is left alone.
		if (busy && !stack.isEmpty()) {
			Entry top = stack.get(stack.size() - 1);
			if (top.paused && !top.controller.get().isFinishing()) {
				showAgain(top, null);
			}
		}
		return busy;
	}

	/** A screen shown again: paused, restarted if it was stopped, handed the new intent, resumed. */
	private static void showAgain(Entry entry, Intent newIntent) {
		// A running activity is paused first, so a singleTop or reordered activity receives
		// onNewIntent while paused.
		if (!entry.paused) {
			entry.controller.pause();
		}
		if (entry.stopped) {
			entry.controller.restart();
		}
		if (newIntent != null) {
			entry.controller.newIntent(newIntent);
		}
		entry.controller.resume();
		entry.paused = entry.stopped = false;
	}

	/** Runs the host until the app is quiet: nothing queued, nothing started, no answer due. */
	public void settle() {
		// Four quiet rounds in a row end the wait. Each round is a step plus 60 ms, and it counts
		// as quiet only if step did nothing and the deals server got no new request meanwhile; any
		// busy round resets the count to zero. After 20 seconds the wait ends without an error.
		int quiet = 0;
		long end = System.currentTimeMillis() + 20000;
		while (quiet < 4 && System.currentTimeMillis() < end) {
			int requests = DealsServer.requestCount();
			boolean busy = step();
			sleep(60);
			quiet = busy || requests != DealsServer.requestCount() ? 0 : quiet + 1;
		}
	}

	/** Runs the host until the condition holds; fails after a while. */
	public void until(String what, BooleanSupplier condition) {
		// The condition is checked after every step; past 20 seconds, an AssertionError names what
		// was awaited and describes the screen on top.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; on screen: " + describe(top()));
			}
			sleep(20);
		}
	}

	/** The newest live activity of the class (top-level or embedded), waiting for it. */
	public <T extends Activity> T until(Class<T> activityClass) {
		until(activityClass.getSimpleName(), () -> find(activityClass) != null);
		return find(activityClass);
	}

	public <T extends Activity> T find(Class<T> activityClass) {
		// Newest first over everything built, embedded children included; finishing or destroyed
		// instances are passed over, so the result is null when none is live.
		for (int i = built.size() - 1; i >= 0; i--) {
			Activity activity = built.get(i).get();
			if (activityClass.isInstance(activity) && !activity.isFinishing() && !activity.isDestroyed()) {
				return activityClass.cast(activity);
			}
		}
		return null;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The user presses Back: the key goes to the innermost shown activity, which holds the focus. */
	public void back() {
		Activity focused = innermost();
		focused.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
				android.view.KeyEvent.KEYCODE_BACK));
		focused.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP,
				android.view.KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** The innermost shown activity: the top one, or the child shown inside it. */
	private Activity innermost() {
		Activity holder = top();
		// Descends through nested groups while each has a current child, so an embedded activity
		// inside a tab host gets the key.
		while (holder instanceof android.app.ActivityGroup
				&& ((android.app.ActivityGroup) holder).getLocalActivityManager().getCurrentActivity() != null) {
			holder = ((android.app.ActivityGroup) holder).getLocalActivityManager().getCurrentActivity();
		}
		return holder;
	}

	/**
	 * The user opens the options menu and chooses the item of that id name (e.g. "menu_about"):
	 * the menu belongs to the innermost shown activity (an embedded one holds the focus), which
	 * builds and prepares its menu and handles the choice; then the host runs until quiet.
	 */
	public void menu(String itemName) {
		Activity holder = innermost();
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(holder);
		holder.onCreateOptionsMenu(menu);
		holder.onPrepareOptionsMenu(menu);
		// The item id is looked up by resource name in the app's package; a missing item, or one
		// the activity does not handle, fails with the screen's description.
		android.view.MenuItem item = menu.findItem(holder.getResources().getIdentifier(itemName, "id", PACKAGE));
		if (item == null || !holder.onOptionsItemSelected(item)) {
			throw new AssertionError("no menu item " + itemName + " handled on " + describe(holder));
		}
		settle();
	}

	/** The user taps a view, then the host runs until the app is quiet. */
	public void click(View view) {
		// performClick is false when the view has no click listener, which fails the call instead
		// of settling.
		if (!view.performClick()) {
			throw new AssertionError("nothing handles a click on " + view);
		}
		settle();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** What a user sees on the activity's window: its visible texts and list rows, in order. */
	public static String describe(Activity activity) {
		if (activity == null) {
			return "(no screen)";
		}
		StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
		describe(activity.getWindow().getDecorView(), out, "  ");
		return out.toString();
	}

	private static void describe(View view, StringBuilder out, String indent) {
		// Invisible and gone views are skipped along with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Blank texts are left out; others are trimmed, with line breaks turned into spaces.
			if (text != null && text.toString().trim().length() > 0) {
				out.append(indent).append(text.toString().trim().replace('\n', ' ')).append('\n');
			}
		}
		if (view instanceof AbsListView) {
			Adapter adapter = ((AbsListView) view).getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			out.append(indent).append("list of ").append(count).append(" rows\n");
			// Each row is built through the adapter with no recycled view and flattened to one
			// numbered line, its parts joined by " | "; the list's own children are not walked, so
			// rows are not listed twice.
			for (int i = 0; i < count; i++) {
				StringBuilder row = new StringBuilder();
				View rowView = adapter.getView(i, null, (ViewGroup) view);
				describe(rowView, row, "");
				out.append(indent).append("  ").append(i + 1).append(". ")
						.append(row.toString().trim().replace("\n", " | ")).append('\n');
			}
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out, indent);
			}
		}
	}
}
