/*
 * Callbacks a tab screen gets for category, refresh, map and search actions.
 */
package com.allelix.app.ui.activity;

public interface TabDelegate {

	public void onCategoryChanged(int categoryId);

	public void onRefresh();
	
	public void onMapButtonClicked();
	
	public Boolean onSearch();
}
