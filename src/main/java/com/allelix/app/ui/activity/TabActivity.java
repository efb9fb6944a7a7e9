package com.allelix.app.ui.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.allelix.app.ui.listactivity.OnlineDealsListActivity;
import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.LoadingDialog;
import com.allelix.core.LocationManagerDelegate;
import com.allelix.core.ParcelHelper;
import com.allelix.core.StringFileLogicController;
import com.allelix.core.model.Category;
import com.allelix.core.model.Config;
import com.allelix.core.resultset.ConfigResultSet;
import com.allelix.core.resultset.ResultSet;
import com.allelix.core.resultset.ResultSetDelegate;

import java.util.ArrayList;
import java.util.WeakHashMap;

public abstract class TabActivity extends android.app.TabActivity implements
		CategoryChangeNSearchListenerDelegate, LocationManagerDelegate, ResultSetDelegate,
		Thread.UncaughtExceptionHandler {
	private Intent activityManagerIntent = null;
	private Intent onlineIntent = null;
	private LinearLayout layout;
	private ImageView btnSearch;
	private ImageView btnRefresh;
	private Functions function;
	private LoadingDialog loadingDialog;
	private ParcelHelper parcelHelper;
	public Boolean appRestarted;
	/**
	 * Shared by every instance of this class.
	 */
	private static ArrayList<TabDelegate> delegate;
	private ImageView imageView;
	private String searchString;
	private LinearLayout linearLayoutCategoriesContainer;
	private Bundle activityParams;
	protected Boolean holdActivity = false;
	private static final int REQUEST_CODE_LOCATION_DIALOG = 44;
	private int deviceWidth;
	private int deviceHeight;
	private int footerSize;
	private int iconWidth;
	private int iconHeight;
	private int currentSelectedCategory;
	private TabHost tabHost;
	public static CategoryChangeNSearchListenerDelegate categoryListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parcelHelper = Broker.getDefaultBroker()
				.getDefaultParcelHelper(this);
		appRestarted = false;
		function = new Functions(this);

		// Check if we are loading app from first time or not
		if (Broker.getDefaultBroker().getApiKey() == null) {
			setDefaultLoadingDialog((String) getResources().getText(
					parcelHelper.getStringId("deal.label.loader.text")));
			appRestarted = true;
			String apiKey = getResources().getString(
					parcelHelper.getStringId("app_key"));
			function.onAppStart(this);

			try {
				function.setDefaultApplicationParams(this, apiKey);
			} catch (Exception e) {
			}
		} else {

			try {
				handleOnCreate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void handleOnCreate() throws Exception {
		setContentView(parcelHelper.getLayoutId("main_tab_layout"));
		// Every rebuild replaces the static delegate list, so delegates registered before
		// handleOnCreate runs again are dropped. setTabDelegate, removeTabDelegate,
		// clearDelegateList and removeTabDelegateByClassName all expect this list to exist, and
		// only getTabDelegate creates it on demand.
		delegate = new ArrayList<TabDelegate>();
		// Static, so it points at the most recently built tab activity.
		categoryListener = this;

		// This is set before calculateHeightForTabView, which overrides it for known device
		// heights.
		iconWidth = iconHeight = AppVariables.ICON_CATEGORY_WIDTH;

		calculateHeightForTabView();

		getActivityParams();

		onActivityCreated();

		onActivityStart();
	}

	/**
	 * This function calculate the height of the tabView Depending on the device
	 * resolution.
	 * 
	 * @return int
	 */
	public int calculateHeightForTabView() {
		String sDeviceResolution = Broker.getDefaultBroker()
				.getDefaultDevice().getDeviceResolution();
		deviceWidth = Broker.getDefaultBroker().getDefaultDevice()
				.getWidth();
		deviceHeight = Broker.getDefaultBroker().getDefaultDevice()
				.getHeight();

		int newTabHeight = 0;
		footerSize = 57;
		// With no resolution string nothing changes: the icons keep the size handleOnCreate set
		// beforehand, and the method returns 0.
		if (sDeviceResolution != null) {
			// Branches key on the exact pixel height. For example, a height of 480 gives a tab
			// height of 280, 60x60 icons and a footer of 40. Heights of 800, 854, 960, and 1200 or
			// more keep the tab height at 0 and the footer at 57.
			if (deviceHeight == 320) {
				newTabHeight = 165;
				iconHeight = 40;
				iconWidth = 40;
				footerSize = 35;
			} else if (deviceHeight == 480) {
				newTabHeight = 280;
				iconHeight = 60;
				iconWidth = 60;
				footerSize = 40;
			} else if (deviceHeight == 960) {
				iconHeight = 70;
				iconWidth = 70;
			} else if (deviceHeight == 800) {
				iconHeight = 76;
				iconWidth = 76;
			} else if (deviceHeight == 854) {
				iconHeight = 77;
				iconWidth = 77;
			} else if (deviceHeight >= 1200) {
				iconHeight = 113;
				iconWidth = 113;
			} else {
				newTabHeight = AppVariables.DEFAULT_TAB_FRAME_HEIGHT;
				iconHeight = 50;
				iconWidth = 50;
				footerSize = 35;
			}
		}
		return newTabHeight;
	}

	public void updateTabLayout(int height) {
		View tabLayout = findViewById(android.R.id.tabcontent);
		// Replaces the content area's params with full width and the given height in pixels.
		tabLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, height));

	}

	/**
	 * This function gets params from the intent and then add into this class
	 * bundle.
	 * */

	private void getActivityParams() {
		Bundle extras = getIntent().getExtras();
		addToBundle(extras);

		// Get the search string form the search activity and add it to the
		// intent object params
		try {
			// With no extras this throws and is ignored, leaving searchString unchanged. An empty
			// string is never added to the bundle.
			searchString = extras.getString("searchString");
		} catch (Exception e) {
		}
		if (searchString != null && searchString.length() > 0) {
			this.addToBundle(AppVariables.SEARCH_STRING, searchString);
		}
	}

	/**
	 * This function handles search intent and returns a boolean to know if there
	 * is a search query in the search intent .
	 * 
	 * @param intent
	 * @return Boolean
	 */
	public boolean handleSearchIntent(Intent intent) {
		boolean hasDealSearch = false;
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			searchString = intent.getStringExtra(SearchManager.QUERY);
			// Replace any + in the query with a space
			if (searchString != null) {
				// For example, "pizza+hut" becomes "pizza hut", and then "pizza hut/type/"
				// followed by the default coupon type.
				searchString = searchString.replace("+", " ");
			}

			if (searchString != null && searchString.length() > 0) {
				searchString = searchString + "/type/"
						+ AppVariables.DEFAULT_COUPON_TYPE;
			}
			// Returns true for any search action, even when the query is null or empty.
			hasDealSearch = true;
		}
		return hasDealSearch;
	}

	/**
	 * onActivityCreated
	 * 
	 * This function is responsable for handle the new activity , includding the
	 * on refresh button clicks and on search button clicks.
	 * */

	public void onActivityCreated() {

		activityManagerIntent = new Intent().setClass(this,
				ActivityManager.class);
		// CLEAR_TOP closes any activities above an existing instance instead of stacking a new
		// one.
		activityManagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// We will create a custom intent for online deal
		onlineIntent = new Intent().setClass(this,
				OnlineDealsListActivity.class);

		layout = (LinearLayout) findViewById(parcelHelper
				.getItemId("top_header"));
		btnRefresh = (ImageView) layout.findViewById(parcelHelper
				.getItemId("btn_refresh"));
		btnRefresh.setVisibility(View.VISIBLE);
		btnSearch = (ImageView) layout.findViewById(parcelHelper
				.getItemId("btn_search"));
		btnSearch.setVisibility(View.VISIBLE);

		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});

		btnRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshNUpdateLocation();
			}
		});

		// Check if the map is enabled or not
		if (StringFileLogicController.getDefaultIntance(this).isMapEnabled()) {
			setMapViewClickListener(null);
		}

	}

	/**
	 * refreshNUpdateLocation
	 * 
	 * This function update the current location of the user , then it will
	 * refresh the current activity
	 */
	private void refreshNUpdateLocation() {
		setDefaultLoadingDialog(getResources().getString(
				parcelHelper.getStringId("info.dialog.updating.location.text")));
		loadingDialog.show();
		LocationManager locMan = (LocationManager) getSystemService(LOCATION_SERVICE);
		Broker.getDefaultBroker().getDefaultLocationManager()
				.getUserLocation(locMan, this);

	}

	/**
	 * This function add all tabs to the specified tabView
	 * 
	 * @param activityBundle
	 */
	public void addTabsToTabView(Bundle activityBundle) {
		tabHost = getTabHost();
		// Selecting tab 0 before clearing keeps the host's current index in range while the tabs
		// are removed and added again.
		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();

		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				TabActivity.this.onTabChange();
			}
		});

		if (activityBundle != null) {
			// This must run after onActivityCreated, which creates both intents. The bundle's
			// extras are copied onto each tab intent before the tabs are added.
			activityManagerIntent.putExtras(activityBundle);
			onlineIntent.putExtras(activityBundle);
		}

		tabHost.addTab(createTab(
				activityManagerIntent,
				"group",
				getResources()
						.getText(
								parcelHelper
										.getStringId("advancesearch_button_local_text"))
						.toString(), 0));

		tabHost.addTab(createTab(
				onlineIntent,
				"online",
				getResources()
						.getText(
								parcelHelper
										.getStringId("advancesearch_button_online_text"))
						.toString(), 0));

	}

	/**
	 * This function creates tab views with intents.
	 * 
	 * @param intent
	 * @param tag
	 * @param text
	 * @param icon
	 * @return TabSpec
	 */
	private TabHost.TabSpec createTab(final Intent intent, final String tag,
			final String text, final int icon) {
		View tabview = LayoutInflater.from(this).inflate(
				parcelHelper.getLayoutId("custom_tab"), null);

		TextView tv = (TextView) tabview
				.findViewById(parcelHelper.getItemId("tab_text"));
		tv.setText(text);

		// An icon of 0 or less leaves the icon hidden; both tabs built here pass 0.
		if (icon > 0) {
			((ImageView) tabview.findViewById(parcelHelper.getItemId("tab_icon")))
					.setVisibility(View.VISIBLE);
			((ImageView) tabview.findViewById(parcelHelper.getItemId("tab_icon")))
					.setImageResource(icon);
		}

		return getTabHost().newTabSpec(tag).setIndicator(tabview)
				.setContent(intent);
	}

	private TabHost.TabSpec createTab(final Intent intent, final String tag) {
		LayoutInflater mInflater = LayoutInflater.from(this);

		View tabview = mInflater.inflate(
				parcelHelper.getLayoutId("custom_tab"), null);
		// The indicator is hidden, so this tab has no visible button.
		tabview.setVisibility(View.GONE);

		return getTabHost().newTabSpec(tag).setIndicator(tabview)
				.setContent(intent);
	}

	/**
	 * On new intent is a callback function will be called when the new intent
	 * instance is sent to the current activity instance
	 */

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent comes first so getIntent returns the new intent from here on. The bundle is
		// then cleared and refilled from its extras, and any failure finishes the activity.
		try {
			// Make the new intent the current one
			setIntent(intent);
			onActivityCreated();
			// Replace the current activity params with the new intent params
			clearBundle();
			addToBundle(intent.getExtras());

			onActivityCallBack(intent.getExtras());
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public boolean onSearchRequested() {
		return (super.onSearchRequested());
	}

	public abstract void onActivityStart();

	public abstract void onActivityCallBack(Bundle savedInstanceState);

	/**
	 * setTabDelegate
	 * 
	 * This function set the new TabDelegate to execute any time something
	 * changes in the TabActivity.
	 * 
	 * @param callBack
	 * */
	public static void setTabDelegate(TabDelegate callBack) {
		// Replace the current TabDelegate if exist with the new one else just
		// add up the TabDelegate
		Boolean objectExist = false;
		// At most one delegate per simple class name is kept. A newcomer with the same simple name
		// replaces the old one and moves to the end of the list.
		for (int i = 0; i < delegate.size(); i++) {
			// Get the object name for the current TabDelegate
			String oldObj = delegate.get(i).getClass().getSimpleName();
			// Get the object name for the new TabDelegate
			String newObj = callBack.getClass().getSimpleName();

			if (oldObj.equals(newObj)) {
				delegate.remove(i);
				delegate.add(callBack);
				objectExist = true;
				break;
			}
		}
		if (!objectExist) {
			delegate.add(callBack);
		}
	}

	/**
	 * getTabDelegate
	 * 
	 * This function returns the list of TabDelegate objects in control.
	 * 
	 * @return ArrayList of TabDelegate
	 * */

	public static ArrayList<TabDelegate> getTabDelegate() {
		if (delegate == null) {
			delegate = new ArrayList<TabDelegate>();
		}
		return delegate;
	}

	/**
	 * removeTabDelegate
	 * 
	 * This function removes an TabDelegate from the array of delegates.
	 * 
	 * @param tabDelegate
	 * @return boolean
	 * */

	public static boolean removeTabDelegate(TabDelegate tabDelegate) {
		boolean retval = false;
		for (TabDelegate del : delegate) {
			if (del == tabDelegate) {
				// Matching is by identity. The loop stops right after the removal because
				// continuing the for-each over a modified list would throw
				// ConcurrentModificationException.
				delegate.remove(tabDelegate);
				retval = true;
				break;
			}
		}
		return retval;
	}

	/**
	 * clearDelegateList.
	 * 
	 * This function clears the delegate list
	 */
	public static void clearDelegateList() {
		delegate.clear();
	}

	/**
	 * removeTabDelegateByClassName
	 * 
	 * This function removes the first TabDelegate whose simple class name
	 * matches the given name, otherwise it does nothing.
	 * 
	 * @param activityName
	 * @return boolean
	 * */

	public static boolean removeTabDelegateByClassName(String activityName) {
		boolean retval = false;
		for (int i = 0; i < delegate.size(); i++) {
			if (delegate.get(i).getClass().getSimpleName() != null) {
				if (delegate.get(i).getClass().getSimpleName()
						.equals(activityName)) {
					// Only the first match is removed; stopping here means the element that shifts
					// into slot i is never skipped over.
					delegate.remove(i);
					retval = true;
					break;
				}
			}
		}
		return retval;
	}

	public Intent getOnlineIntent() {
		return onlineIntent;
	}

	public void setOnlineIntent(Intent onlineIntent) {
		this.onlineIntent = onlineIntent;
	}

	public void setActivityManagerIntent(Intent activityManagerIntent) {
		this.activityManagerIntent = activityManagerIntent;
	}

	public Intent getActivityManagerIntent() {
		return activityManagerIntent;
	}

	// Tab Utility

	/**
	 * setCurrentTab
	 * 
	 * This function sets the current tab by its index.
	 * 
	 * @param index
	 * 
	 * */

	public void setCurrentTab(int index) {
		tabHost.setCurrentTab(index);
	}

	public abstract void onTabChange();

	/**
	 * getCurrentSelectedTab()
	 * 
	 * This function return the current tab index
	 * 
	 * @return int
	 * */

	public int getCurrentSelectedTab() {
		return getTabHost().getCurrentTab();
	}

	/**
	 * getCurrentTabTag()
	 * 
	 * This function returns the tag of the current tab
	 * 
	 * @return String
	 * */

	public String getCurrentTabTag() {
		return getTabHost().getCurrentTabTag();
	}

	/**
	 * getCurrentTabView()
	 * 
	 * This function returns the view of the current tab
	 * 
	 * @return View
	 * */

	public View getCurrentTabView() {
		return getTabHost().getCurrentTabView();
	}

	/**
	 * getTabByTag(String tag)
	 * 
	 * This function returns the TabView of the specified tab tag
	 * 
	 * @param tag
	 * @return View
	 * */
	public View getTabByTag(String tag) {
		return getTabHost().getTabWidget().findViewWithTag(tag);
	}

	/**
	 * TabActivity Bundle Intent Utility.
	 * 
	 * These functions manage the TabActivity Bundle, including adding,
	 * replacing and clearing params.
	 * 
	 * */

	public void addToBundle(String key, int value) {
		if (activityParams == null) {
			activityParams = new Bundle();
		}

		activityParams.putInt(key, value);

	}

	public void addToBundle(String key, String value) {
		if (activityParams == null) {
			activityParams = new Bundle();
		}

		activityParams.putString(key, value);

	}

	public void addToBundle(String key, Boolean value) {
		if (activityParams == null) {
			activityParams = new Bundle();
		}

		activityParams.putBoolean(key, value);

	}

	public void addToBundle(Bundle bundle) {
		if (activityParams == null) {
			activityParams = new Bundle();
		}
		if (bundle != null) {

			activityParams.putAll(bundle);
		}
	}

	public Bundle getBundleParams() {
		return activityParams;
	}

	public void replaceBundleParams(Bundle bundle) {
		if (bundle != null) {
			// The given bundle itself becomes the params; null starts an empty one.
			activityParams = bundle;
		} else {
			activityParams = new Bundle();
		}
	}

	public void clearBundle() {
		activityParams = new Bundle();
	}

	/**
	 * removeTab(int index)
	 * 
	 * This functions removes the tab from tab list.
	 * 
	 * @param index
	 * @return boolean
	 * */

	public boolean removeTab(int index) {
		boolean returnvalue = false;
		// getChildAt returns null for an out-of-range index, so false means there is no such tab.
		// Only the indicator view is removed, not the tab's content.
		View view = getTabWidget().getChildAt(index);
		if (view != null) {
			getTabWidget().removeViewAt(index);
			returnvalue = true;
		}
		return returnvalue;
	}

	/* All Categories Views Handler Methods */

	public WeakHashMap<String, Integer> buildCategoryResourceIdHashMap() {
		WeakHashMap<String, Integer> map = new WeakHashMap<String, Integer>();

		map.put("2", parcelHelper.getDrawableId("icon_cat_2_large"));
		map.put("2off", parcelHelper.getDrawableId("icon_cat_2_large_off"));

		map.put("3", parcelHelper.getDrawableId("icon_cat_3_large"));
		map.put("3off", parcelHelper.getDrawableId("icon_cat_3_large_off"));

		map.put("11", parcelHelper.getDrawableId("icon_cat_11_large"));
		map.put("11off", parcelHelper.getDrawableId("icon_cat_11_large_off"));

		map.put("12", parcelHelper.getDrawableId("icon_cat_12_large"));
		map.put("12off", parcelHelper.getDrawableId("icon_cat_12_large_off"));

		map.put("13", parcelHelper.getDrawableId("icon_cat_13_large"));
		map.put("13off", parcelHelper.getDrawableId("icon_cat_13_large_off"));

		map.put("14", parcelHelper.getDrawableId("icon_cat_14_large"));
		map.put("14off", parcelHelper.getDrawableId("icon_cat_14_large_off"));

		map.put("15", parcelHelper.getDrawableId("icon_cat_15_large"));
		map.put("15off", parcelHelper.getDrawableId("icon_cat_15_large_off"));

		map.put("16", parcelHelper.getDrawableId("icon_cat_16_large"));
		map.put("16off", parcelHelper.getDrawableId("icon_cat_16_large_off"));

		map.put("17", parcelHelper.getDrawableId("icon_cat_17_large"));
		map.put("17off", parcelHelper.getDrawableId("icon_cat_17_large_off"));

		map.put("18", parcelHelper.getDrawableId("icon_cat_18_large"));
		map.put("18off", parcelHelper.getDrawableId("icon_cat_18_large_off"));

		map.put("19", parcelHelper.getDrawableId("icon_cat_19_large"));
		map.put("19off", parcelHelper.getDrawableId("icon_cat_19_large_off"));

		map.put("20", parcelHelper.getDrawableId("icon_cat_20_large"));
		map.put("20off", parcelHelper.getDrawableId("icon_cat_20_large_off"));

		map.put("21", parcelHelper.getDrawableId("icon_cat_21_large"));
		map.put("21off", parcelHelper.getDrawableId("icon_cat_21_large_off"));

		map.put("22", parcelHelper.getDrawableId("icon_cat_22_large"));
		map.put("22off", parcelHelper.getDrawableId("icon_cat_22_large_off"));

		map.put("0", parcelHelper.getDrawableId("icon_cat_0_large"));
		map.put("0off", parcelHelper.getDrawableId("icon_cat_0_large_off"));

		return map;
	}

	/**
	 * This function draw the categories for deal And online tabs in the main
	 * tabLayout using the categories resources icons.
	 * */
	public void drawCategories(int categoryId) {
		setCurrentSelectedCategory(categoryId);

		findViewById(parcelHelper.getItemId("category_list")).setVisibility(
				View.VISIBLE);
		View linearLayoutCategories = findViewById(parcelHelper
				.getItemId("category_list"));
		final TextView categoryTitle = (TextView) linearLayoutCategories
				.findViewById(parcelHelper.getItemId("txt_category_title"));
		linearLayoutCategoriesContainer = (LinearLayout) linearLayoutCategories
				.findViewById(parcelHelper.getItemId("ll_cat_subview"));
		linearLayoutCategoriesContainer.removeAllViews();
		// Get the config object to handle the cats creation
		final Config config = (Config) Broker.getDefaultBroker()
				.getResultSet(AppVariables.CONFIG_RESULTSET_OBJECT);
		// Add category All if it doesn't exist
		if (config.getCategoryById(0) == null) {
			config.addCategory(0, new Category(0, getResources().getString(
					parcelHelper.getStringId("common_label_all_text"))));
		}

		final ArrayList<Category> cats = config.getCategoryList();
		final WeakHashMap<String, Integer> hashMap = buildCategoryResourceIdHashMap();
		for (final Category category : cats) {

			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(iconWidth, iconHeight));
			// Every category id needs an "<id>off" entry in buildCategoryResourceIdHashMap. A
			// missing entry yields null, and unboxing it for getDrawable throws.
			imageView.setImageDrawable(getResources().getDrawable(
					hashMap.get(category.getId() + "off")));
			imageView.setPadding(0, 2, 5, 2);
			// The tag is the category id as an Integer, which is how the click handler and the
			// code below find each icon again with findViewWithTag.
			imageView.setTag(category.getId());
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final ImageView myImage = (ImageView) v;
					categoryTitle.setText(Html.fromHtml(config
							.getCategoryById((Integer) v.getTag()).getName()));
					// Update the category icons
					for (Category category : cats) {
						View view = linearLayoutCategoriesContainer
								.findViewWithTag(category.getId());
						Integer myImageId = hashMap.get(category.getId()
								+ "off");
						final Drawable res = getResources().getDrawable(
								myImageId);
						((ImageView) view).setImageDrawable(res);
					}
					// Set the new Current Selected Category
					setCurrentSelectedCategory((Integer) v.getTag());
					onCategoryChanged((Integer) v.getTag());

					// imageView is a field reused while drawing; here it is pointed at the clicked
					// icon, which then gets its highlighted image.
					imageView = myImage;
					Drawable resdrawable = getResources().getDrawable(
							hashMap.get("" + v.getTag()));
					imageView.setImageDrawable(resdrawable);
				}
			});
			linearLayoutCategoriesContainer.addView(imageView);
		}

		// The current selected category must exist in the config and have an icon under its plain
		// id, otherwise these lookups throw.
		View view = linearLayoutCategoriesContainer.findViewWithTag(config
				.getCategoryById(getCurrentSelectedCategory()).getId());
		final Drawable res = getResources().getDrawable(
				hashMap.get(getCurrentSelectedCategory() + ""));
		((ImageView) view).setImageDrawable(res);
		categoryTitle.setText(Html.fromHtml(config.getCategoryById(
				getCurrentSelectedCategory()).getName()));

	}

	/**
	 * This Function adds listener to the map icon if it is enabled , it will
	 * handle the maplist switch clicks.
	 * */

	public void setMapViewClickListener(String callBackActivity) {
		View btnMap = findViewById(parcelHelper
				.getItemId("btn_maplist_switch"));
		btnMap.setVisibility(View.VISIBLE);
		btnMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < delegate.size(); i++) {
					// Each delegate must be an Activity whose intent has extras. The icon is set
					// from each delegate's view type in turn, so the last delegate decides which
					// icon stays.
					toggleMapListIcon(((Activity) delegate.get(i)).getIntent().getExtras());
					delegate.get(i).onMapButtonClicked();
				}
			}
		});

	}

	/**
	 * hideMapIcon	
	 * 
	 * This function hides the map Icon.
	 * */

	public void hideMapIcon(Boolean isOnline) {
		View relativeLayout = findViewById(parcelHelper
				.getItemId("list_footer"));

		if (isOnline) {
			// This hides the whole list footer, not only the map button. A null argument throws
			// when unboxed.
			relativeLayout.setVisibility(View.GONE);
		} else {
			relativeLayout.setVisibility(View.VISIBLE);
		}

	}
	
	/* Map Utils Code*/
	private void toggleMapListIcon(Bundle bundle) {
		String mViewType = bundle.getString(AppVariables.VIEW_TYPE);
		if (mViewType != null
				&& mViewType.equals(AppVariables.VIEW_TYPE_MAP)) {

			showListIcon();

		} else {

			showMapIcon();

		}

	}

	public void showListIcon() {

		ImageView btnMap = (ImageView) findViewById(parcelHelper
				.getItemId("btn_maplist_switch"));
		Drawable res = getResources().getDrawable(
				parcelHelper.getDrawableId("icon_list"));

		btnMap.setImageDrawable(res);
	}

	public void showMapIcon() {
		ImageView btnMap = (ImageView) findViewById(parcelHelper
				.getItemId("btn_maplist_switch"));
		final Drawable res = getResources().getDrawable(
				parcelHelper.getDrawableId("icon_map"));
		btnMap.setImageDrawable(res);
	}
		
	/* Category Setters and Getters*/
	public void setCurrentSelectedCategory(int currentSelectedCategory) {
		this.currentSelectedCategory = currentSelectedCategory;
	}

	public int getCurrentSelectedCategory() {
		return currentSelectedCategory;
	}

	public static Activity goUp(Activity from) {
		// Returns the top-most parent when there is one, otherwise the activity itself.
		if (from.getParent() != null) {
			from = from.getParent();
			from = goUp(from);
		}
		return from;
	}

	public void setDefaultLoadingDialog(String loadingMessage) {
		// make sure there is no other dialog visible
		dismissLoadingDialogDialog();
		// Show the loading dialog
		loadingDialog = new LoadingDialog(goUp(this));
		// A null or empty message falls back to the default loader text.
		if (loadingMessage != null && loadingMessage.length() > 0) {
			loadingDialog.setMessage(loadingMessage);
		} else {
			loadingDialog
					.setMessage(getResources()
							.getString(
									parcelHelper
											.getStringId("deal_dialog_loader_text")));
		}
		loadingDialog.show();
	}

	public void dismissLoadingDialogDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void updateResults() {

		try {
			handleOnCreate();
		} catch (Exception e) {

			e.printStackTrace();
		}
		appRestarted = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		// This runs on the UI thread because it touches the dialog and delegate views. While
		// appRestarted is set, a location leads to a config fetch; after that, every delegate is
		// asked to refresh.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Broker.getDefaultBroker().getDefaultLocationManager()
						.cancelTimer();
				dismissLoadingDialogDialog();
				if (appRestarted) {
					function.fetchConfig(TabActivity.this);
				} else {
					Broker.getDefaultBroker().setLatitude(Broker.getDefaultBroker().getDefaultLocationManager().getLocationParams().getLatitude() + "");
					Broker.getDefaultBroker().setLongitude(Broker.getDefaultBroker().getDefaultLocationManager().getLocationParams().getLongitude() + "");
					if (delegate != null) {
						for (final TabDelegate tabDelegate : delegate) {
							tabDelegate.onRefresh();
						}
					}
				}
			}
		});
	}

	@Override
	public void gotLocation(Location location) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialogDialog();
				Broker.getDefaultBroker().getDefaultLocationManager()
						.cancelTimer();
				if (appRestarted) {
					function.fetchConfig(TabActivity.this);
				} else {
					Broker.getDefaultBroker().setLatitude(Broker.getDefaultBroker().getDefaultLocationManager().getLocationParams().getLatitude() + "");
					Broker.getDefaultBroker().setLongitude(Broker.getDefaultBroker().getDefaultLocationManager().getLocationParams().getLongitude() + "");
					if (delegate != null) {
						for (final TabDelegate tabDelegate : delegate) {
							tabDelegate.onRefresh();
						}
					}
				}
			}

		});
	}

	@Override
	public void onLocationFailed() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialogDialog();
				// The request code ties this dialog's result to onActivityResult.
				function.showLocationActionDialog(
						TabActivity.this,
						""
								+ getResources()
										.getText(
												parcelHelper
														.getStringId("error_dialog_location_network_off_text")),
						""
								+ getResources()
										.getText(
												parcelHelper
														.getStringId("gps_dialog_button_accept_text")),
						REQUEST_CODE_LOCATION_DIALOG);
			}
		});
	}

	@Override
	public void onProviderDisabled() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Show Location action dialog
				function.showLocationActionDialog(
						TabActivity.this,
						""
								+ getResources()
										.getText(
												parcelHelper
														.getStringId("error_dialog_location_network_off_text")),
						""
								+ getResources()
										.getText(
												parcelHelper
														.getStringId("gps_dialog_button_accept_text")),
						REQUEST_CODE_LOCATION_DIALOG);

			}
		});
	}

	@Override
	public void didComplete(ResultSet resultSet) {
		// Only config results are expected here; any other ResultSet makes this cast throw.
		final ConfigResultSet configResultSet = (ConfigResultSet) resultSet;
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Post-processing comes before updateResults, which rebuilds the layout and clears
				// appRestarted so later location updates refresh delegates instead of fetching the
				// config again.
				dismissLoadingDialogDialog();
				// Post process the config fetch
				function.postConfigRequest(TabActivity.this, configResultSet);
				// Update the application with the new resultset
				updateResults();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the result code, returning from the location dialog retries the location
		// lookup.
		if (requestCode == REQUEST_CODE_LOCATION_DIALOG) {
			LocationManager locMan = (LocationManager) getSystemService(LOCATION_SERVICE);
			Broker.getDefaultBroker().getDefaultLocationManager()
					.getUserLocation(locMan, this);
		}
	}

	@Override
	public void didFail(ResultSet resultSet) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialogDialog();
				// Post error Dialog
				function.showNetworkErrorDialog(TabActivity.this, null);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// This runs before the default back handling, which still proceeds.
			function.onAppClosed(this);
		}

		return super.onKeyDown(keyCode, event);
	}

	abstract public void onCategoryChanged(int categoryId);
}
