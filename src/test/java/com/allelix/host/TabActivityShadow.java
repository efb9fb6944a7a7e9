package com.allelix.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host code, not app code: Robolectric's own TabActivity shadow hands out a TabHost of its own,
 * apart from the one in the activity's layout, whose clearAllTabs fails. This shadow lets
 * TabActivity's own code find and set up the layout's TabHost, as the platform does. Robolectric's
 * TabHost shadow still records the tabs; AppHost starts their content.
 */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup {
}
