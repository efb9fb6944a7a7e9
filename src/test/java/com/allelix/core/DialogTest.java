/*
 * Two Robolectric tests: one builds a three-level parent chain through shadows and checks that the
 * top is found, and one shows a Dialog with set layout params and reads them back from the shown
 * views.
 */
package com.allelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message box: it opens on the top window and takes the caller's layout params. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {

	@Test
	public void aScreenInsideTwoGroupsFindsTheTopWindowForItsDialogs() {
		Activity top = Robolectric.buildActivity(Activity.class).setup().get();
		Activity group = Robolectric.buildActivity(Activity.class).setup().get();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Shadows set the parents, making the chain screen to group to top without a real activity
		// group.
		shadowOf(group).setParent(top);
		shadowOf(screen).setParent(group);

		// Two levels up from screen must give top itself, not group, so the walk has to keep going
		// until an activity has no parent.
		assertSame(top, new Functions(screen).goUp(screen));
	}

	@Test
	public void layoutParamsReachTheShownLayout() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog dialog = new Dialog(screen, "Title", "Message", true);
		// Width 300, height 200, and margins left 4, top 5, right 6, bottom 7 in setMargins order.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, 200);
		params.setMargins(4, 5, 6, 7);
		// The params are set before show, so they must be applied when the layout is built.
		dialog.setDialogLayoutParams(params);
		dialog.show();

		// The title view is found through the ParcelHelper's name lookup, with the same id the
		// dialog layout uses.
		View title = dialog.findViewById(Broker.getDefaultBroker().getDefaultParcelHelper(screen).getItemId("dialog_title"));
		// The params land on the title's parent container, not on the title itself, so that is
		// where they are read.
		ViewGroup.MarginLayoutParams shown = (ViewGroup.MarginLayoutParams) ((View) title.getParent()).getLayoutParams();
		// Joining four numbers into one string makes a failure show them all at once; the right
		// and bottom margins are not checked.
		assertEquals("300 200 4 5", shown.width + " " + shown.height + " " + shown.leftMargin + " " + shown.topMargin);
	}
}
