/*
 * Callbacks for preparing, creating and handling an activity's options menu, each returning a
 * Boolean.
 */
package com.allelix.app.ui.activity;

import android.view.Menu;
import android.view.MenuItem;

public interface OptionMenuDelegate {
	
	public Boolean prepareOptionMenu(Menu menu);
	public Boolean createOptionMenu(Menu menu);
	public Boolean optionItemSelected(MenuItem item);

}
