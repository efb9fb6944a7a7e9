/*
 * Checks that ParcelHelper's name lookups treat dots, underscores and a type prefix as the same
 * resource name, against the app's real resources.
 */
package com.allelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Callers spell one resource name with dots, underscores or a type prefix; all must find it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelHelperTest {

	@Test
	public void everySpellingOfANameFindsTheAppsResource() {
		Context context = RuntimeEnvironment.getApplication();
		ParcelHelper helper = new ParcelHelper(AppVariables.DEFAULT_PACKAGE_PREFIX, context);

		int string = helper.getStringId("facebook_apikey");
		// 0 is the not-found id, so this first proves the name exists before the other spellings
		// are compared with it.
		assertNotEquals(0, string);
		assertEquals(string, helper.getStringId("facebook.apikey"));
		// The strings are compared by their text, so both spellings have to reach a resource with
		// the same value.
		assertEquals(context.getString(helper.getStringId("info_dialog_updating_location_text")),
				context.getString(helper.getStringId("info.dialog.updating.location.text")));
		int layout = helper.getLayoutId("c2dm_message");
		assertNotEquals(0, layout);
		// The "layout." prefix must be taken off before the lookup, giving the same id as the bare
		// name.
		assertEquals(layout, helper.getLayoutId("layout.c2dm_message"));
	}
}
