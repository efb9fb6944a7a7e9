/*
 * Callback for refreshing a category icon and handling search requests.
 */
package com.allelix.app.ui.activity;

public interface CategoryChangeNSearchListenerDelegate {
	
	public void refreshCategoryIcon(int categoryId);
	
	public boolean onSearchRequest();

}
