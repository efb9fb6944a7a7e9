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

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Host code, not app code: LocalActivityManager.startActivity fails inside Robolectric's
 * ActivityThread at SDK 35, so this shadow does the host's part. It builds the embedded activity
 * with Robolectric (its parent set to the group, as the platform does), replaces the one held
 * under the same id, and hands back its window for the group to show. Pause, resume and destroy of
 * the group reach its children.
 */
@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {

	@RealObject
	private LocalActivityManager realManager;

	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();

	private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();

	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> old = children.remove(id);
		if (old != null) {
			AppHost.finishController(old);
		}
		Activity parent = ReflectionHelpers.getField(realManager, "mParent");
		ActivityController<? extends Activity> child = Robolectric.buildActivity(AppHost.activityClass(intent), intent);
		((ShadowActivity) Shadow.extract(child.get())).setParent(parent);
		children.put(id, child);
		currentId = id;
		AppHost.embedded(child);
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
		for (ActivityController<? extends Activity> child : children.values()) {
			if (paused.remove(child)) {
				child.restart().resume();
			}
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		for (ActivityController<? extends Activity> child : children.values()) {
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
			AppHost.finishController(child);
		}
		children.clear();
	}
}
