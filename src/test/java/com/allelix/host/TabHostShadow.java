/*
 * Keeps a TabHost's recorded tabs in step with the app when it clears and rebuilds them.
 * clearAllTabs empties the inherited tabSpecs list and sets the inherited currentTab to -1 by
 * reflection, and addTab reads that -1 to select the first tab added afterwards, so the two
 * methods must keep using the same sentinel.
 */
package com.allelix.host;

import android.view.View;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Host code, not app code: Robolectric's TabHost shadow keeps the tabs it recorded when the app
 * clears them, so rebuilt tabs never show. As the platform does, clearing drops every tab and
 * the first tab added after it becomes the current one (AppHost then starts its content).
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {

	@RealObject
	private TabHost realHost;

	@Implementation
	protected void clearAllTabs() {
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(this, "tabSpecs");
		for (TabHost.TabSpec spec : specs) {
			// Each tab's indicator view is taken off the real host, or the old tab buttons would
			// stay beside the rebuilt ones.
			View indicator = ((ShadowTabSpec) Shadow.extract(spec)).getIndicatorAsView();
			if (indicator != null) {
				realHost.removeView(indicator);
			}
		}
		specs.clear();
		ReflectionHelpers.setField(this, "currentTab", -1);
	}

	@Override
	@Implementation
	protected void addTab(TabHost.TabSpec spec) {
		super.addTab(spec);
		if (getCurrentTab() == -1) {
			setCurrentTab(0);
		}
	}
}
