/*
 * Runs the shared advanced search screen but sends its results to this flavour's map or list
 * search activities by retargeting the intents the shared code prepares. Option menu creation,
 * selection and preparation are all delegated to the single OptionMenu instance. Each call passes
 * this activity to that instance, so the menu's intents resolve against this screen.
 */
package com.allelix.mvc.codepromotion.ui.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.allelix.mvc.codepromotion.ui.listactivity.SearchableListActivity;
import com.allelix.mvc.codepromotion.ui.mapactivity.MapSearchActivity;

/**
 * It extends com.allelix.app.ui.activity.AdvanceSearchActivity.java which is shared by all 
 * flavours.
 * It performs the advance search task in specified conditions according to 
 * user's preferences.
 * 
 */
public class AdvanceSearchActivity extends com.allelix.app.ui.activity.AdvanceSearchActivity {


	@Override
	public Intent getMapSearchActivity() {
		// The result intent keeps any extras set by the shared code; only the target class
		// changes.
		Intent intent = super.getMapSearchActivity();
		intent.setClass(this, MapSearchActivity.class);
		return intent;
	}

	@Override
	public Intent getSearchableListActivity() {
		Intent intent = super.getSearchableListActivity();
		// The list result is retargeted the same way, so both search paths carry identical extras.
		intent.setClass(this, SearchableListActivity.class);
		return intent;
	}
	
	/*------------------------------------------------------------------------------------------
	 * option menu
	 *------------------------------------------------------------------------------------------
	 */
    /**
     * Handle the creation of actionbar option menu.
     */	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Fetching the instance here rather than holding it ensures the menu is bound to this
		// activity when it is built.
		return OptionMenu.getDefaultOptionMenuInstance(this).onCreateOptionMenu(menu);
	}
	
	/**
     * Handle the option item when it is selected.
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return OptionMenu.getDefaultOptionMenuInstance(this).onOptionItemSelected(item);
	}
	
	 /**
     * Handle the option menu preparation when it is called by user.
     */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return OptionMenu.getDefaultOptionMenuInstance(this).onPrepareOptionMenu(menu);
	}
}
