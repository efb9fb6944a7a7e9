/*
 * Builds and handles the options menu shared by the app's screens. One shared instance, handed out
 * by getDefaultOptionMenu, is rebound to whichever activity asks; that activity inflates the menu
 * and starts the chosen screens. onOptionItemSelected matches the selected item id against ids
 * resolved by name and starts the intent from the matching factory method. The activity lives in a
 * static field, so every instance uses whichever activity was set last.
 */
package com.allelix.app.ui.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.allelix.app.ui.listactivity.SavedDealsListActivity;
import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;

public class OptionMenu {
	
	/**
	 * Static, so rebinding through any instance changes it for all; callers rebind with the
	 * current activity before inflating the menu or handling a selection.
	 */
	private static android.app.Activity activity;
	public static OptionMenu defaultOptionMenu;

	private final ParcelHelper parcelHelper;
	
	public OptionMenu(android.app.Activity activity){
		
		this.setContextActivity(activity);
		
		// The helper is requested with a null argument, unlike the activities, which pass
		// themselves.
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(null);
		
	}

	/**
	 * Always true, so the menu is shown unchanged each time it opens.
	 */
	public Boolean onPrepareOptionMenu(Menu menu){
		
		return true;
	}
	
	public Boolean onCreateOptionMenu(Menu menu){
		MenuInflater menuInflater = getContextActivity().getMenuInflater();
		menuInflater.inflate(parcelHelper.getIdentifier("menu", "menu"), menu);
		
		return true;
	}
	
	/**
	 * Returns true only when one of the six known ids matched and its screen was started; any
	 * other item returns false, leaving it to the caller's default handling.
	 */
	public Boolean onOptionItemSelected(MenuItem item){
		
		int id = item.getItemId();
		Boolean ret = false;
		
		if (id == parcelHelper.getItemId("menu_deals")) 
		{
			startActivity(getLocalDeals());
			ret = true;
		}
		else if (id == parcelHelper.getItemId("menu_featureddeals")) 
		{
			startActivity(getFeaturedLocalDeals());
			ret = true;
		}
		else if(id == parcelHelper.getItemId("menu_advancesearch")){
			startActivity(getAdvanceSearch());	
			ret = true;
		}
		else if(id == parcelHelper.getItemId("menu_saveddeals")){
			startActivity(getSavedDeals());
			ret = true; 
		}
		else if (id == parcelHelper.getItemId("menu_about")) {
			startActivity(getAboutPage());
			ret = true;
		}
		else if (id == parcelHelper.getItemId("menu_faq")){
			startActivity(getFAQ());
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * @return the defaultOptionMenu
	 */
	public static OptionMenu getDefaultOptionMenu(android.app.Activity activity) {
		// Creates the single instance on the first call; later calls keep that instance and only
		// swap in the new activity, so the result is never null.
		if(OptionMenu.defaultOptionMenu==null)
			OptionMenu.defaultOptionMenu = new OptionMenu(activity);
		else
			OptionMenu.defaultOptionMenu.setContextActivity(activity);
			
		return defaultOptionMenu;
	}
	

	/**
	 * @param defaultOptionMenu the defaultOptionMenu to set
	 */
	public void setDefaultOptionMenu(OptionMenu defaultOptionMenu) {
		OptionMenu.defaultOptionMenu = defaultOptionMenu;
	}
	
	/**
	 * @return the activity
	 */
	public android.app.Activity getContextActivity() {
		return activity;
	}

	/**
	 * @param activity the activity to set
	 */
	public void setContextActivity(android.app.Activity activity) {
		OptionMenu.activity = activity;
	}


	
	public Intent getFAQ(){
		return new Intent(getContextActivity(), FAQ.class);
	}
	public Intent getAboutPage(){
		return new Intent(getContextActivity(),About.class);
	}
	public Intent getSavedDeals(){
		return new Intent(getContextActivity(),SavedDealsListActivity.class);
	}
	public Intent getAdvanceSearch (){
		return new Intent(getContextActivity(),AdvanceSearchActivity.class);
	}
	/**
	 * Both deal intents open CustomTabActivity and differ only in the LAUNCH_ACTIVITY extra naming
	 * the list to show; REORDER_TO_FRONT brings an existing instance forward rather than stacking
	 * a new one, and setFlags replaces any flags already set.
	 */
	public Intent getLocalDeals (){
		Intent intent = new Intent(getContextActivity(),CustomTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(AppVariables.LAUNCH_ACTIVITY, AppVariables.LOCAL_DEALS_LIST_ACTIVITY);
		return intent;
	}
	public Intent getFeaturedLocalDeals(){
		Intent intent = new Intent(getContextActivity(),CustomTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(AppVariables.LAUNCH_ACTIVITY, AppVariables.FEATURED_LOCAL_DEALS_LIST_ACTIVITY);
		return intent;
	}
	
	public void startActivity(Intent intent){
		
		getContextActivity().startActivity(intent);
		
	}

}
