/*
 * Does LocalActivityManager's work for an activity group: it keeps the group's children by id,
 * shows one at a time, and forwards the group's lifecycle to them. startActivity builds a child
 * through Robolectric and reports it to AppHost. A replaced or destroyed child is closed through
 * AppHost.finishController, so its finish is not routed back to the group. The paused set makes
 * each pause and resume happen once per transition.
 */
package com.allelix.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Host code, not app code: LocalActivityManager.startActivity fails inside Robolectric's
 * ActivityThread at SDK 35, so this shadow does the host's part. It builds the embedded activity
 * with Robolectric (its parent set to the group, as the platform does), replaces the one held
 * under the same id (or, as the platform, keeps it for the same intent without CLEAR_TOP), and
 * hands back its window for the group to show. Pause, resume and destroy of the group reach its
 * children.
 */
@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {

	@RealObject
	private LocalActivityManager realManager;

	/**
	 * Children by id in start order; the group's pause, stop and destroy reach them in that order.
	 */
	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();

	private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();

	/**
	 * The last intent started under each id, compared with the next one for the same id.
	 */
	private final Map<String, Intent> intents = new HashMap<>();

	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		// One activity shown at a time, as the group's single mode: the one shown before pauses.
		ActivityController<? extends Activity> shown = currentId == null ? null : children.get(currentId);
		// Set.add is false for a child already paused, so switching ids never pauses it twice.
		if (shown != null && !id.equals(currentId) && paused.add(shown)) {
			shown.pause();
		}
		ActivityController<? extends Activity> old = children.get(id);
		// filterEquals compares action, data, type, component and categories, not extras, so the
		// same intent with other extras still keeps the running child.
		if (old != null && intent.filterEquals(intents.get(id))
				&& (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
			// The same intent again without CLEAR_TOP: the running activity stays as it is.
			intents.put(id, intent);
			currentId = id;
			if (paused.remove(old)) {
				old.resume();
			}
			return old.get().getWindow();
		}
		// Otherwise the old child under this id is finished through the host, which marks it
		// closed by the host so its finish does not close the group.
		children.remove(id);
		if (old != null) {
			AppHost.finishController(old);
		}
		intents.put(id, intent);
		// The group is read from the real manager's mParent field and set as the child's parent,
		// which finishGroups and getParent rely on.
		Activity parent = ReflectionHelpers.getField(realManager, "mParent");
		ActivityController<? extends Activity> child = Robolectric.buildActivity(AppHost.activityClass(intent), intent);
		((ShadowActivity) Shadow.extract(child.get())).setParent(parent);
		children.put(id, child);
		currentId = id;
		AppHost.embedded(child);
		// The child is driven to resumed here; the group shows the returned window itself.
		child.create().start().postCreate(null).resume().postResume();
		return child.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : children.get(currentId).get();
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = children.get(id);
		return child == null ? null : child.get();
	}

	@Implementation
	protected void dispatchResume() {
		// Only the one shown resumes; the others stay paused, as in the group's single mode.
		ActivityController<? extends Activity> shown = currentId == null ? null : children.get(currentId);
		if (shown != null && paused.remove(shown)) {
			shown.restart().resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		for (ActivityController<? extends Activity> child : children.values()) {
			// Every child is paused once, shown or not; dispatchResume later resumes only the
			// shown one.
			if (paused.add(child)) {
				child.pause();
			}
		}
	}

	@Implementation
	protected void dispatchStop() {
		for (ActivityController<? extends Activity> child : children.values()) {
			child.stop();
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> child : children.values()) {
			// Each child is closed through the host, then the map is emptied.
			AppHost.finishController(child);
		}
		children.clear();
	}
}
