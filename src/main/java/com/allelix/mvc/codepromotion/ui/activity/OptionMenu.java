/*
 * Keeps one process-wide option menu that every screen shares, and points its menu intents at this
 * flavour's activities. Each lookup hands the calling activity to that instance. The intent
 * getters resolve their target class against getContextActivity.
 */
package com.allelix.mvc.codepromotion.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.allelix.mvc.codepromotion.ui.listactivity.SavedDealsListActivity;

/**
 * It is a singleton option menu which can applied to all the
 * activity's option menu
 * 
 */
public class OptionMenu extends com.allelix.app.ui.activity.OptionMenu {
	/**
	 * The instance is created lazily on the first lookup and never reset here, so it lives for the
	 * whole process.
	 */
	private static OptionMenu defaultOptionMenu; 

	/**
	 * get the default option menu
	 */
	public static com.allelix.app.ui.activity.OptionMenu getDefaultOptionMenu(Activity activity) {
		// Returns the same single instance, typed as the shared base class.
		return getDefaultOptionMenuInstance(activity);
	}

	/**
	 * Construct the menu for the given activity.
	 */
	public OptionMenu(Activity activity) {
		super(activity);
	}

	/**
	 * get an instance of this option menu class,
	 * bound to the given activity
	 */
	public static OptionMenu getDefaultOptionMenuInstance(Activity activity){
		// The first caller's activity goes to the constructor; later callers replace it through
		// setContextActivity instead of creating a new menu.
		if(defaultOptionMenu == null){
			defaultOptionMenu = new OptionMenu(activity);
		}
		else
			defaultOptionMenu.setContextActivity(activity);
		return defaultOptionMenu;
	}

	@Override
	public Intent getAboutPage() {
		// The shared intent is kept for its extras, and only the target class is changed.
		Intent intent = super.getAboutPage();
		intent.setClass(getContextActivity(), About.class);
		return intent;
	}

	@Override
	public Intent getAdvanceSearch() {
		Intent intent = super.getAdvanceSearch();
		intent.setClass(getContextActivity(), AdvanceSearchActivity.class);
		return intent;
	}
	@Override
	public Intent getLocalDeals() {
		Intent intent = super.getLocalDeals();
		// Local deals and featured local deals both open CustomTabActivity; only the extras from
		// the shared getters can tell them apart.
		intent.setClass(getContextActivity(), CustomTabActivity.class);
		return intent;
	}

	@Override
	public Intent getFAQ() {
		Intent intent = super.getFAQ();
		intent.setClass(getContextActivity(), FAQ.class);
		return intent;
	}

	@Override
	public Intent getFeaturedLocalDeals() {
		Intent intent = super.getFeaturedLocalDeals();
		intent.setClass(getContextActivity(), CustomTabActivity.class);
		return intent;
	}

	@Override
	public Intent getSavedDeals() {
		Intent intent = super.getSavedDeals();
		intent.setClass(getContextActivity(), SavedDealsListActivity.class);
		return intent;
	}

}
