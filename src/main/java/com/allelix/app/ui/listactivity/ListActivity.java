/*
 * Shows a paged list of coupons with a "load more" footer and a header of featured-coupon banners,
 * as an abstract base that subclasses finish through abstract hooks for intents, featured
 * responses, resume and category changes. onCreate sets the layout, adds an empty FrameLayout as
 * the list header, builds the loading dialog and calls onActivityStart, which gets a coupon result
 * set from the Broker and registers this activity as its delegate. The result set reports back
 * through didComplete and didFail, which post to the UI thread. Responses whose URL params contain
 * IS_FEATURED go to the subclass hook, and all others rebuild or refresh the adapter in
 * updateListAdapter. The header is filled by headerLogicController, which picks a swipeable banner
 * strip or a small grid from the featured result set's priority and size. The back key finishes
 * the activity only while the scroll listener reports no fling, through the shared enableClose
 * flag.
 */
package com.allelix.app.ui.listactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.allelix.app.ui.activity.CouponDetailActivity;
import com.allelix.app.ui.activity.CustomAnimation;
import com.allelix.app.ui.activity.CustomTabActivity;
import com.allelix.app.ui.activity.TabActivity;
import com.allelix.app.ui.activity.TabDelegate;
import com.allelix.app.ui.mapactivity.MapSearchActivity;
import com.allelix.app.ui.mapactivity.MapViewActivity;
import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.Dialog;
import com.allelix.core.Functions;
import com.allelix.core.LoadingDialog;
import com.allelix.core.ParcelHelper;
import com.allelix.core.imageloader.bitmap.AsyncImageLoader;
import com.allelix.core.model.Coupon;
import com.allelix.core.resultset.CouponResultSet;
import com.allelix.core.resultset.ResultSet;
import com.allelix.core.resultset.ResultSetDelegate;
import com.allelix.widget.CouponListAdapter;
import com.allelix.widget.ScrollViewAdapter;
import com.allelix.widget.ScrollViewAdapterDelegate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A class ListActivity extends {@link android.app.ListActivity}
 * class acts as base class for Deal List Activity.
 * This class perform various ui operations.
 * 
 */
@SuppressWarnings("unused")
public abstract class ListActivity extends android.app.ListActivity implements
                ResultSetDelegate, TabDelegate, ScrollViewAdapterDelegate,
                Thread.UncaughtExceptionHandler {
  private final String         TAG                         = "ListActivity";
  private ParcelHelper         parcelHelper;
  private View                 footerView;
  /**
   * Set to true in onCreate and read only through getDialogFlag.
   */
  private boolean              showDialog;
  private CouponResultSet      couponResultSet;
  private LoadingDialog        loadingDialog;
  /**
   * Copied from AppVariables at creation; when false, fetchFeaturedDeals returns null and sends no
   * request.
   */
  private boolean              isFeaturedEnabled;
  /**
   * Weak reference to this activity, used as the Context for inflating and building views and,
   * through goUp, as the owner of dialogs.
   */
  private WeakReference<Activity> context;
  /**
   * Starts true, is cleared by the scroll listener while the list flings, and is read by
   * onKeyBack, so a back press during a fling is consumed without finishing.
   */
  private boolean              enableClose                 = true;

  /**
   * The <code>couponListAdapter</code> is a layout adapter to add Coupon list
   * elements layout into it.
   */
  private CouponListAdapter    couponListAdapter;

  private Functions            function;
  private FrameLayout          headerLayoutContainer;
  private ScrollViewAdapter    scrollView;
  /**
   * Replaced each time a header is populated, so it only serves the banners currently shown.
   */
  private AsyncImageLoader     featuredImageLoaderCache;
  /**
   * Coupons of the scrollable banner strip in display order; an index from onMoveToNextBanner
   * selects from it, and each coupon's uniqueId is the tag of its indicator circle.
   */
  private ArrayList<Coupon>   featuredBannerCouponList;
 
  /*
   * View Flipper
   */
  private ViewFlipper          viewFlipper;

  /**
   * Created in the constructor and attached to the ListView in onCreate, after the content view
   * exists.
   */
  AbsListView.OnScrollListener scrollListener              =null;

  /**
   * Constructor for this class.Initialize the Scroll Listener together when it
   * create
   */
  public ListActivity() {
    scrollListener = new AbsListView.OnScrollListener() {
      @SuppressWarnings("unused")
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        
        // Any other state, idle or touch scroll, sets the flag back to true, so it always follows
        // the latest state change.
        if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING)
        {  
          enableClose=false;
        }
        else
        {
          enableClose=true;
        }
      }
      // Left empty; only scroll state changes affect closing.
      @Override
      public void onScroll(AbsListView views, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
       
        
      }
    };
  }

  /**
   * Called when the activity is first created. This is where you should do all
   * of your static set-up: create views, bind data to lists, and so on.
   * 
   * @param savedInstanceState
   *          Bundle If the activity is being re-initialized after previously
   *          being shut down then this Bundle contains the data it most
   *          recently supplied in
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Every layout, string, color and id lookup below goes through parcelHelper, so it has to be
    // set before anything else.
    parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);

    showDialog = true;
    context =new WeakReference<Activity>(this);
    isFeaturedEnabled = AppVariables.SHOW_FEATURED_DEALS_ROW;

    // Checking for on app start call
    function = new Functions();
    // Uses the field, which onPause and didComplete also use for heap logging.
    function.checkOnAppStart(this);

    // The content view has to be set before getListView is called just below, because the list
    // comes from this layout.
    this.setContentView(parcelHelper.getLayoutId("defaultlistview"));

    // Create a Frame Layout for banners
    headerLayoutContainer = populateHeaderContainer();

    // A null message makes the dialog use the default loader text; the dialog is built here but
    // not shown.
    setDefaultLoadingDialog(null);
    // Starts the main coupon request; its results come back through didComplete or didFail.
    onActivityStart();
    getListView().setOnScrollListener(scrollListener);
    getListView().setScrollbarFadingEnabled(true);
  }

  /**
   * Called as part of the activity lifecycle when an activity is going into the
   * background,
   */
  @Override
  protected void onPause() {
    super.onPause();

    // Dismiss current dialog.
    dismissLoadingDialog();
    // Logs heap use under the concrete subclass's class.
    function.logHeap(this.getClass());
  }

  /**
   * Called when the activity will start interacting with the user. At this
   * point your activity is at the top of the activity stack, with user input
   * going to it.
   */
  @Override
  protected void onResume() {
    super.onResume();
    // This local Functions shadows the field, so only this call uses the new instance.
    Functions function = new Functions();
    function.onAppResumed(this);
    // Remove old Tab Delegates
    CustomTabActivity.removeAllDelegateExceptThis(AppVariables.ACTIVITY_MANAGER);

    // Add CustomTabActivity Delegate
    CustomTabActivity.setTabDelegate(this);

    if (couponResultSet != null && couponResultSet.getCategory() != null) {
      // The category string is parsed with Integer.parseInt, which throws NumberFormatException if
      // it is not numeric.
      TabActivity.categoryListener.refreshCategoryIcon(Integer.parseInt(couponResultSet.getCategory()));
    } else {
      // With no result set or no category, the icon for 0 is shown.
      TabActivity.categoryListener.refreshCategoryIcon(0);
    }
    // The grey color resource is read as a string and parsed by Color.parseColor, so it must hold
    // a color string that parseColor accepts.
    getListView().setCacheColorHint(Color.parseColor(this.getString(parcelHelper.getColorId("grey"))));

    // call onActivityResume to perform further operation.
    onActivityResume();

    // Logs the heap again after the subclass has done its resume work.
    function.logHeap(this.getClass());
  }

  /**
   * this method will populate the CouponResultSet to a ListAdapter
   * 
   * @throws Exception
   */
  public void updateListAdapter() throws Exception {
    // Stays true if the size check below throws, so the footer is shown when the coupon count
    // cannot be read.
    Boolean showFooter= true;

    checkAssingFooterView();

    // Hide the footer when fewer coupons than a full page were returned.
    try {
      // A returned list shorter than one page means nothing more can be loaded. For example, with
      // a page size of 20, 12 coupons hide the footer and 20 show it.
      if (couponResultSet.getCoupons().size() < AppVariables.COUPONS_PER_REQUEST) {
        showFooter = false;
      } else {
        showFooter = true;
      }
    } catch (Exception e) {}

    if (showFooter) {
      footerView.setVisibility(View.VISIBLE);
    } else {
      footerView.setVisibility(View.GONE);
    }

    // Check list adapter is added previous.
    if (getListAdapter() != null && showFooter && getListView().getFooterViewsCount() > 0) {
      ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
    } else {

      // Append new value into previous value.
      if (getListView().getFooterViewsCount() > 0) {
        // The footer is removed before it may be added again, so the list never holds it twice.
        getListView().removeFooterView(footerView);
      }
      if (showFooter) {
        getListView().addFooterView(footerView);
        // Wires the footer button to fetch the next page; it needs the footer already inflated.
        onLoadMoreDealsListener();
      }

      if (couponResultSet != null) {
        // The new adapter wraps the result set's coupon list and replaces the previous one.
        couponListAdapter = null;
        couponListAdapter = new CouponListAdapter(ListActivity.this, couponResultSet.getCoupons());

        // try to set the list adapter.
        setListAdapter(couponListAdapter);
      }
    }

    // Check if result set contain any error.
    if (couponResultSet.getErrorList().size() > 0) {
      // Only errors whose id equals ERROR_NO_MORE_DEALS produce a dialog, one dialog for each
      // matching error.
      for (com.allelix.core.model.Error error : couponResultSet.getErrorList()) {
        if (error.getId().equals(AppVariables.ERROR_NO_MORE_DEALS)) {
          // The dialog is built on the top-most parent activity found by goUp, not on this
          // activity directly.
          Dialog dialog = new Dialog(   goUp(context.get()), 
                          null,
                          this.getResources().getString(parcelHelper.getStringId("error_dialog_nomoredeals_text")),
                          true);
          dialog.show();
        }
      }
    }
  }

  /**
   * read Footer Layout.
   */
  protected View checkAssingFooterView() {
    // Inflated once and reused, because removeFooterView and addFooterView elsewhere work on this
    // same instance.
    if (footerView == null) {
      footerView = getLayoutInflater().inflate(parcelHelper.getLayoutId("loadmoredeals_list_footer"), null, false);
    }

    return footerView;
  }

  /**
   * Fetches the coupon list and registers this activity as its delegate.
   */
  public void onActivityStart() {
    // Passing null requests the list with no extra parameters.
    couponResultSet = Broker.getDefaultBroker().fetchCouponList(null);
    // Registering this activity routes the result set's callbacks to didComplete and didFail.
    couponResultSet.addDelegate(this);
  }

  /**
   * Creates the loading dialog with the given message, or the default one if
   * the message is empty.
   */
  public void setDefaultLoadingDialog(String message) {
    // Dismisses any showing dialog first, so the replaced one is not left on screen.
    this.dismissLoadingDialog();
    loadingDialog = new LoadingDialog(   goUp(context.get()));
    // A null or empty message falls back to the default loader text.
    if(message!=null&& message.length()>0)
    {
     loadingDialog.setMessage(message);
    }
    else
    {

      loadingDialog.setMessage(this.getResources().getString(parcelHelper.getStringId("deal_dialog_loader_text")));

    }
  }

  public void showDialog() {
    // Failures while showing the dialog are swallowed, so a call after the window is gone does
    // nothing.
    try {
      if(loadingDialog!=null)
      {
        loadingDialog.show();
      }
    } catch (Exception e) {}
  }

  /**
   * Replaces the current loading dialog with the given one.
   * 
   * @param dialog
   */
  public void setLoadingDialogObject(LoadingDialog dialog) {
    // Dismisses the current dialog before dropping the reference, as setDefaultLoadingDialog does.
    this.dismissLoadingDialog();
    loadingDialog = dialog;
  }

  /**
   * Helper Method used to get root object of activity.
   * 
   */
  public static Activity goUp(Activity act) {
    // Walks the getParent chain recursively and returns the outermost activity. An activity nested
    // in one parent that sits in another returns the last. act must be non-null, because getParent
    // is called on it.
    if (act.getParent() != null) {
      act = act.getParent();
      act = goUp(act);
    }
    return act;
  }

  /**
   * Called when result set completed successfully.
   * 
   * @param resultSet
   *          ResultSet
   */
  @Override
  public void didComplete(final ResultSet resultSet) {
    // Views are changed only on the UI thread, so the work is posted through runOnUiThread
    // whatever thread the result set reports from.
    runOnUiThread(new Runnable() {
      public void run() {
        try {
          function.logHeap(ListActivity.this.getClass());
          long mem=function.getAvailableMemoryInfo(ListActivity.this);
          System.err.println("___________"+mem);
          // fetchFeaturedDeals marks featured requests with the IS_FEATURED parameter; those go to
          // the subclass hook, while the main list goes to updateListAdapter.
          if (resultSet.getUrl().getUrlParams().containsKey(AppVariables.IS_FEATURED)) {
            onFeaturedCouponRequestResponse();

          } else {
            updateListAdapter();
          }
        } catch (Exception e) {}
        // Runs after either branch, even when an exception was swallowed, so the loader never
        // stays up after a response.
        dismissLoadingDialog();
      }

    });
  }

  /**
   * Called when result fails to it.
   * 
   * @param resultSet
   *          ResultSet
   */
  @Override
  public void didFail(final ResultSet resultSet) {
    runOnUiThread(new Runnable() {
      public void run() {
        // Featured request failures are silent; only a failed main list request shows the network
        // error toast.
        if (!resultSet.getUrl().getUrlParams().containsKey(AppVariables.IS_FEATURED)) {
          Toast toast = Toast.makeText(
                          getApplicationContext(), 
                          ListActivity.this.getResources().getString(parcelHelper.getStringId("error_network_default_text")), 
                          Toast.LENGTH_LONG);
          toast.show();

        }
        dismissLoadingDialog();
      }

    });
  }

  /**
   * Sets Load More Button Listener. Callback method used for loading next set
   * of deals.
   */
  public void onLoadMoreDealsListener() {

    // The button is looked up inside footerView, so checkAssingFooterView must have run before
    // this.
    View btnLoadmore = footerView.findViewById(parcelHelper.getItemId("btn_footer"));
      btnLoadmore.setOnClickListener(new View.OnClickListener() {
      public void onClick(final View v) {
        // Shows the loading dialog and asks the result set for the next page; the response returns
        // through didComplete to updateListAdapter.
        showDialog();
        couponResultSet.fetch();
      }
    });
  }

  /**
   * Called when an item in the list is selected.
   * 
   * @param lv
   *          ListView
   * @param v
   *          View
   * @param position
   *          int
   * @param id
   *          long
   */
  @Override
  protected void onListItemClick(ListView lv, View v, int position, long id) {
    // The header was added with null data, so a tap on it gives a null item.
    // getCouponDetailActivity then returns null and no activity starts.
    startCouponDetailActivity((Coupon) lv.getItemAtPosition(position));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Every key goes through onKeyBack, which subclasses can call or override.
    return onKeyBack(keyCode, event);
  }

  public boolean onKeyBack(int keyCode, KeyEvent event) {
    boolean flag = false;
    // The back key is always reported as handled, even when a fling blocks closing; every other
    // key goes to the superclass.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (enableClose) {
        try {
          Functions function = new Functions();
          // Notifies Functions that the app is closing before the adapter and the broker's result
          // sets are cleared.
          function.onAppClosed(this);
          // The current adapter must be a CouponListAdapter; before the first page there is none,
          // and only the broker's result sets are cleared.
          CouponListAdapter cla = (CouponListAdapter) this.getListAdapter();
          if (cla != null) cla.clearAdapter();
          Broker.getDefaultBroker().clearResultSetHashMap();
        } catch (Exception e) {}
        // Runs even if the cleanup above threw, because those exceptions are caught before this
        // line.
        this.finish();
      }
      flag = true;

    } else {
      flag = super.onKeyDown(keyCode, event);
    }
    return flag;
  }

  /**
   * Method to return Intent object that is used for navigation from this
   * activity to CouponDetail Activity.
   * 
   * @param coupon
   *          Coupon
   * @return Intent
   */
  public Intent getCouponDetailActivity(Coupon coupon) {
    // A null coupon gives a null intent, which is still handed to onGetCouponDetailActivity, so
    // implementations must accept null.
    Intent intent = null;
    if (coupon != null) {
      intent = new Intent(this, CouponDetailActivity.class);
      intent.putExtra("couponUniqueId", coupon.getUniqueId());
      intent.putExtra("coupon", coupon);
      // Tells the detail screen it was opened from a list view.
      intent.putExtra("viewType", AppVariables.VIEW_TYPE_LIST);
    }
    onGetCouponDetailActivity(intent);
    return intent;
  }

  /**
   * Lets the subclass add extras to, or adjust, the detail intent before it is returned.
   */
  public abstract void onGetCouponDetailActivity(Intent intent);

  public void dismissLoadingDialog() {
    try {
      // Dismisses only a dialog that is showing; any exception is swallowed.
      if (loadingDialog != null && loadingDialog.isShowing()) {
        loadingDialog.dismiss();
      }
    } catch (Exception e) {}
  }

  /**
   * Initializes the List Adapter.
   */
  public void setListAdapter() {

    this.checkAssingFooterView();

    // since its new list so remove previous footer view.
    if (getListView().getFooterViewsCount() > 0) {
      // A new list starts without the old footer, which is added back below only if a full page
      // arrived.
      getListView().removeFooterView(footerView);
    }

    onLoadMoreDealsListener();
    if (couponResultSet != null) {

      try {
        // Show footer button.
        if (couponResultSet.getCoupons().size() >= AppVariables.COUPONS_PER_REQUEST) {
          getListView().addFooterView(footerView);
          getFooterView().setVisibility(View.VISIBLE);
        }

      } catch (Exception e) {}

      // Unlike updateListAdapter, this adapter is not stored in the couponListAdapter field.
      setListAdapter(new CouponListAdapter(ListActivity.this, couponResultSet.getCoupons()));

    }
  }

  /**
   * Set click event listener for map view.
   */
  private void setMapViewClickListener(final String callBackActivity) {
    // Makes the map switch button visible. A click builds the map view intent with the callback
    // activity name and the category taken from the result set's params.
    View btnMap = this.findViewById(parcelHelper.getItemId("btn_maplist_switch"));
    btnMap.setVisibility(View.VISIBLE);
    btnMap.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = getMapViewActivity();
        intent.putExtra(AppVariables.CALL_BACK_ACTIVITY, callBackActivity);
        intent.putExtra(AppVariables.CATEGORY_ID, couponResultSet.getParams().get(AppVariables.CATEGORY));
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {}

  /**
   * Default delegate answer is a null Boolean, not true or false.
   */
  @Override
  public Boolean onSearch() {
    return null;
  }

  @Override
  public void onRefresh() {}

  /**
   * Set Coupon Result Set.
   * 
   * @param resultSet
   *          CouponResultSet
   */
  public void setResultSet(CouponResultSet resultSet) {
    this.couponResultSet = resultSet;
  }

  /**
   * Get Coupon Result Set.
   * 
   * @return CouponResultSet
   */
  public CouponResultSet getResultSet() {
    return couponResultSet;
  }

  /**
   * Get Current DialogFlag in which activity the dialog will be Shown.
   * 
   * @return Boolean
   */
  public Boolean getDialogFlag() {
    return showDialog;
  }

  /**
   * Shows a fading animation if the running SDK version is greater than 4.
   */
  public void onFinishShowAnimation() {
    // DONUT is API level 4, so the fade runs on API level 5 and above.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
      CustomAnimation ca = new CustomAnimation();
      ca.showFadingAnimation(this);
    }
  }

  // Default Methods
  @Override
  public void onMapButtonClicked() {}

  /**
   * Create Dialog Object.
   * 
   * @param context
   *          Activity
   * @param message
   *          String
   */
  public void createDialog(Context context, String message) {
    // The context is cast to Activity, so callers must pass an Activity; the dialog belongs to its
    // top-most parent.
    LoadingDialog loader = new LoadingDialog(   goUp((Activity) context));
    // The default loader text is set first and then replaced only when a non-empty message is
    // given.
    loader.setMessage(this.getResources().getString(parcelHelper.getStringId("deal_dialog_loader_text")));
    if (message != null && message.length() > 0) {
      loader.setMessage(message);
    }

    // Swaps in the new dialog, dismissing the current one.
    this.setLoadingDialogObject(loader);

  }

  /**
   * get footer view
   * 
   * @return footer view.
   */
  public View getFooterView() {
    return footerView;
  }

  /**
   * set footer view.
   * 
   * @param footerView
   *          view
   */
  public void setFooterView(View footerView) {
    this.footerView = footerView;
  }

  /**
   * Ignores uncaught exceptions.
   * 
   * @param thread
   * @param ex
   */
  @Override
  public void uncaughtException(final Thread thread, final Throwable ex) {}

  /**
   * Adds an empty FrameLayout as a selectable header with null data. onCreate calls it before any
   * adapter is set, which older ListView versions require for header views.
   */
  public FrameLayout populateHeaderContainer() {

    FrameLayout layout = new FrameLayout(context.get());
    getListView().addHeaderView(layout, null, true);

    return layout;
  }

  public void populate4SmallSquareHeaderView(CouponResultSet couponResultSet,
                  FrameLayout layoutHeaderContainer) {
    int PRELOAD_HEADERBANNER_SIZE = 400;

    int originalWidth = 0;
    int originalHeight = 0;
    try {
      // Each cell is half the device width, with a height of 0.5625 of that. For example, a width
      // of 720 gives 360 by 202 (202.5 truncated). If the device lookup throws, both stay 0 and
      // the weight of 1 shares the row.
      originalWidth = Broker.getDefaultBroker().getDefaultDevice().getWidth();
      originalWidth = originalWidth / 2;
      // 16:9 proportion
      originalHeight = (int) (originalWidth * 0.5625);
    } catch (Exception e) {}

    LayoutInflater vi = (LayoutInflater) context.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    TableLayout mainLayout = (TableLayout) vi.inflate(parcelHelper.getLayoutId("coupon_featured_banner_layout"), null);

    ArrayList<FrameLayout> bannerLayoutList = new ArrayList<FrameLayout>();

    HashMap<String, String> imageParams = new HashMap<String, String>();
    String url = Broker.getDefaultBroker().getSetDefaultConfig(null).getCouponFeaturedImagesUrl();
    String format = Broker.getDefaultBroker().getSetDefaultConfig(null).getCouponFeaturedImageFormat();

    imageParams.put(AppVariables.IMAGE_PATH_VAR_NAME, url);
    imageParams.put(AppVariables.IMAGE_FORMAT_VAR_NAME, format);
    // The loader comes from the Broker with a preload size of 400 and gets the featured image URL
    // and format as parameters.
    featuredImageLoaderCache = Broker.getDefaultBroker().getFeaturedDealImageLoader(context.get(), PRELOAD_HEADERBANNER_SIZE);
    featuredImageLoaderCache.setImageParams(imageParams);

    View tableRow2 = mainLayout.findViewById(parcelHelper.getItemId("tbl_row_2"));

    FrameLayout bannerLayout1 = (FrameLayout) mainLayout.findViewById(parcelHelper.getItemId("featured_banner1"));
    FrameLayout bannerLayout2 = (FrameLayout) mainLayout.findViewById(parcelHelper.getItemId("featured_banner2"));

    // One params object is shared by every cell, so all cells get the same size and 2-pixel
    // margins.
    TableRow.LayoutParams params = new TableRow.LayoutParams(originalWidth, originalHeight, 1f);
    params.setMargins(2, 2, 2, 2);
    bannerLayout1.setLayoutParams(params);
    bannerLayout2.setLayoutParams(params);

    bannerLayoutList.add(bannerLayout1);
    bannerLayoutList.add(bannerLayout2);

    if (couponResultSet != null) {

      // More than 3 coupons shows the second row and four cells; otherwise only two cells are
      // filled. With 3 coupons, the third is not displayed.
      if (couponResultSet.getCoupons().size() > 3) {

        tableRow2.setVisibility(View.VISIBLE);
        FrameLayout bannerLayout3 = (FrameLayout) mainLayout.findViewById(parcelHelper.getItemId("featured_banner3"));
        FrameLayout bannerLayout4 = (FrameLayout) mainLayout.findViewById(parcelHelper.getItemId("featured_banner4"));

        bannerLayout3.setLayoutParams(params);
        bannerLayout4.setLayoutParams(params);

        bannerLayoutList.add(bannerLayout3);
        bannerLayoutList.add(bannerLayout4);
      }
    }

    int index = 0;

    for (final FrameLayout layout : bannerLayoutList) {

      ImageView merchantLogo = (ImageView) layout.findViewById(parcelHelper.getItemId("img_merchant_logo"));
      TextView textView = (TextView) layout.findViewById(parcelHelper.getItemId("txt_offer_title_small_square"));
      // The index advances once per cell, so cell order follows coupon order starting at 0.
      final Coupon coupon = couponResultSet.getCoupons().get(index++);
      if (coupon != null) {
        merchantLogo.setTag(coupon.getMerchantId() + "featured");
        merchantLogo.setVisibility(View.VISIBLE);
        merchantLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        textView.setVisibility(View.VISIBLE);
        textView.setText(Html.fromHtml(coupon.getName()));
        featuredImageLoaderCache.requestBitmapImage(coupon.getId() + "", merchantLogo);
      }
      // The click listener reads the coupon back from this tag when tapped.
      layout.setTag(coupon);
      layout.setOnClickListener(new View.OnClickListener() {

        public void onClick(View v) {

          startCouponDetailActivity((Coupon) layout.getTag());
        }
      });
    
    }
    // The whole grid becomes the single child added here to the header container.
    layoutHeaderContainer.addView(mainLayout);
    
  }

  /**
   * This method lets us fetch the featured deals for the first time.
   * 
   * @param params
   *          hash map of parameters for the featured deals request
   * @return coupon result set of featured deals
   */
  public CouponResultSet fetchFeaturedDeals(HashMap<String, String> params, ResultSetDelegate delegate) {
    CouponResultSet featuredDealsResultSet = null;
    // When featured deals are disabled, no request is made and null is returned.
    if (isFeaturedEnabled) {
      HashMap<String, String> deviceParams = new HashMap<String, String>();
      // The caller's params are copied into a new map, so adding IS_FEATURED does not change the
      // caller's map.
      deviceParams.putAll(params);
      // The IS_FEATURED marker is what makes didComplete and didFail treat the response as
      // featured.
      deviceParams.put(AppVariables.IS_FEATURED, "1");
      featuredDealsResultSet = Broker.getDefaultBroker().fetchCouponList(deviceParams);
      featuredDealsResultSet.fetch();
      // fetch is called before the delegate is added to the result set.
      featuredDealsResultSet.addDelegate(delegate);
    }

    return featuredDealsResultSet;
  }

 /**
   * This method is create Scrollable Image flipper views and set it as header
   * of list view.
   * 
   * @param featuredDealsResultSet
   *          Coupon result set of the featured coupons to populate banner and
   *          list.
   */
  private void populateScrollableHeaderView(CouponResultSet featuredDealsResultSet) {
    LinearLayout bannerLayoutParent;
    View bannerFooterLayout = null;
    LinearLayout bannerFooterLayoutRightContainer = null;
    int PRELOAD_HEADERBANNER_SIZE = 400;

    // Falls back to 480 by 270 (480 × 0.5625) when the device width cannot be read; otherwise the
    // height follows the device width at the same ratio.
    int originalWidth = 480;
    int originalHeight = (int) (originalWidth * 0.5625);

    try {
      originalWidth = Broker.getDefaultBroker().getDefaultDevice().getWidth();
      originalHeight = (int) (originalWidth * 0.5625);
    } catch (Exception e) {}

    // Unbinds the old strip's drawables and removes its children before a new strip is created.
    this.clearImageHeap();

    scrollView = new ScrollViewAdapter(context.get());

    if (featuredDealsResultSet != null && featuredDealsResultSet.getCoupons().size() > 0) {

      int couponCount = featuredDealsResultSet.getCoupons().size();
      String url = Broker.getDefaultBroker().getSetDefaultConfig(null).getCouponFeaturedImagesUrl();
      String format = Broker.getDefaultBroker().getSetDefaultConfig(null).getCouponFeaturedImageFormat();
      bannerLayoutParent = new LinearLayout(context.get());
      bannerLayoutParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

      LayoutInflater vi = (LayoutInflater) context.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      bannerFooterLayout = vi.inflate(parcelHelper.getLayoutId("banner_layout_footer"), null);
      bannerFooterLayoutRightContainer = (LinearLayout) bannerFooterLayout.findViewById(parcelHelper.getItemId("layout_container_circles"));

      HashMap<String, String> imageParams = new HashMap<String, String>();
      imageParams.put(AppVariables.IMAGE_PATH_VAR_NAME, url);
      imageParams.put(AppVariables.IMAGE_FORMAT_VAR_NAME, format);
      featuredImageLoaderCache = Broker.getDefaultBroker().getFeaturedDealImageLoader(context.get(), PRELOAD_HEADERBANNER_SIZE);
      featuredImageLoaderCache.setImageParams(imageParams);
      // A fresh list, so the banner list and circles always match the coupons shown now.
      featuredBannerCouponList = new ArrayList<Coupon>();

      // For each coupon, a full-width banner is added to a horizontal row, with a matching
      // indicator circle tagged by uniqueId; the banner's tag holds the coupon for clicks.
      for (Coupon coupon : featuredDealsResultSet.getCoupons()) {
        LayoutInflater vpi = (LayoutInflater) context.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bannerLayout = vpi.inflate(parcelHelper.getLayoutId("coupon_featured_banner"), null);
        ImageView merchantLogo = (ImageView) bannerLayout.findViewById(parcelHelper.getItemId("img_merchant_logo"));
        merchantLogo.setTag(coupon.getId() + "featured");
        merchantLogo.setVisibility(View.VISIBLE);
        merchantLogo.setLayoutParams(new FrameLayout.LayoutParams(originalWidth, originalHeight));
        merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);

        // get bitmap and set in image view
        featuredImageLoaderCache.requestBitmapImage(coupon.getId() + "", merchantLogo);
        bannerLayout.setOnClickListener(new View.OnClickListener() {


          public void onClick(View v) {
            startCouponDetailActivity((Coupon) v.getTag());
          }
        });

        bannerLayout.setTag(coupon);
        bannerLayoutParent.addView(bannerLayout);
        bannerFooterLayoutRightContainer.addView(createCircleImage(coupon.getUniqueId()));
        this.addToTempFeaturedBannerCouponList(coupon);
      }
      scrollView.addLayout(bannerLayoutParent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      // Receives the coupon count, the number of banners in the row.
      scrollView.setStartXYT(0, 0, couponCount);
      // Makes the strip report banner changes to onMoveToNextBanner.
      scrollView.setDelegate(this);
      scrollView.finalized();
   }
    // Added after the strip in the same FrameLayout with bottom gravity, so the title and circles
    // overlay the bottom of the banners.
    bannerFooterLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    headerLayoutContainer.addView(scrollView);
    headerLayoutContainer.addView(bannerFooterLayout);

    TextView txtOfferTitle = (TextView) bannerFooterLayout.findViewById(parcelHelper.getItemId("txt_offer_title"));
    // The first coupon's title is shown and its circle highlighted before any banner change is
    // reported.
    txtOfferTitle.setText(Html.fromHtml(featuredBannerCouponList.get(0).getName()));
    ImageView image = (ImageView) headerLayoutContainer.findViewWithTag(featuredBannerCouponList.get(0).getUniqueId());
    changeCircleColor(image, headerLayoutContainer);
    headerLayoutContainer.requestLayout();
  }

  private void addToTempFeaturedBannerCouponList(Coupon coupon) {
    // Creates the list on first use.
    if (featuredBannerCouponList == null) {
      featuredBannerCouponList = new ArrayList<Coupon>();
    }
    featuredBannerCouponList.add(coupon);
  }

  private ImageView createCircleImage(String tag) {
    // Circles are 10 pixels, or 5 when the reported density is between 1 and 160. For example, 160
    // gives 5 and 240 gives 10.
    int dimention = 10;
    int density = Broker.getDefaultBroker().getDefaultDevice().getDensity();
    if (density > 0 && density <= 160) {
      dimention = 5;
    }
    ImageView image = new ImageView(this);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimention, dimention);
    params.setMargins(8, 0, 0, 0);
    image.setLayoutParams(params);
    image.setImageDrawable(this.getResources().getDrawable(parcelHelper.getDrawableId("circle")));
    image.setScaleType(ImageView.ScaleType.FIT_XY);
    // The tag is the coupon's uniqueId, which resetCircles and onMoveToNextBanner use to find the
    // circle.
    if (tag != null) {
      image.setTag(tag);
    }
    return image;
  }

  private ImageView changeCircleColor(ImageView image, View bannerLayout) {
    // Every circle goes back to the plain drawable before the given one gets the white drawable,
    // so exactly that one is highlighted.
    this.resetCircles(bannerLayout);
    image.setImageDrawable(this.getResources().getDrawable(parcelHelper.getDrawableId("circlewhite")));
    return image;
  }

  private void resetCircles(View v) {
    for (Coupon coupon : featuredBannerCouponList) {
      // Finds each circle by its uniqueId tag inside the given view.
      ImageView image=(ImageView) v.findViewWithTag(coupon.getUniqueId());
      image.setImageDrawable(this.getResources().getDrawable(parcelHelper.getDrawableId("circle")));
    }
  }

  private void populateHeaderViewFlipper(CouponResultSet featuredDealsResultSet) {

    int PRELOAD_HEADERBANNER_SIZE = 500;

    int originalHeight = 280;

    // The flipper layout is inflated only once; later calls reuse it after clearing its pages and
    // stopping flipping.
    if (viewFlipper == null) {

      View v = null;
      LayoutInflater vi = (LayoutInflater) context.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = vi.inflate(parcelHelper.getLayoutId("viewflipperlayout"), null);
      viewFlipper = (ViewFlipper) v.findViewById(parcelHelper.getItemId("view_flipper"));
    }

    viewFlipper.removeAllViews();
    viewFlipper.clearAnimation();
    viewFlipper.stopFlipping();

    if (featuredDealsResultSet != null) {

      String url = Broker.getDefaultBroker().getSetDefaultConfig(null).getCouponFeaturedImagesUrl();
      String format = Broker.getDefaultBroker().getSetDefaultConfig(null).getCouponFeaturedImageFormat();

      HashMap<String, String> imageParams = new HashMap<String, String>();
      imageParams.put(AppVariables.IMAGE_PATH_VAR_NAME, url);
      imageParams.put(AppVariables.IMAGE_FORMAT_VAR_NAME, format);
      // Builds its own AsyncImageLoader with a preload size of 500, instead of asking the Broker
      // for one.
      featuredImageLoaderCache = new AsyncImageLoader(context.get(), PRELOAD_HEADERBANNER_SIZE);
      featuredImageLoaderCache.setImageParams(imageParams);

      for (Coupon coupon : featuredDealsResultSet.getCoupons()) {
        LayoutInflater vi = (LayoutInflater) context.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View fl = vi.inflate(parcelHelper.getLayoutId("coupon_featured_banner"), null);
        ImageView merchantLogo = (ImageView) fl.findViewById(parcelHelper.getItemId("img_merchant_logo"));
        TextView txtOfferTitle = (TextView) fl.findViewById(parcelHelper.getItemId("txt_offer_title"));
        txtOfferTitle.setText(Html.fromHtml(coupon.getName()));
        merchantLogo.setTag(coupon.getMerchantId() + "featured");
        merchantLogo.setVisibility(View.VISIBLE);
        // get bitmap and set in image view
        featuredImageLoaderCache.requestBitmapImage(coupon.getId() + "", merchantLogo);
        fl.setOnClickListener(new View.OnClickListener() {

          public void onClick(View v) {
            startCouponDetailActivity((Coupon) v.getTag());
          }
        });

        // Each page fills the width and is 280 pixels tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, originalHeight, 1);
        fl.setLayoutParams(params);
        fl.setTag(coupon);
        viewFlipper.addView(fl);
      }

      viewFlipper.requestLayout();
    }

    // The flipper is added as a header only when the list has no header view yet.
    if (this.getListView().getHeaderViewsCount() < 1) {
      this.getListView().addHeaderView(viewFlipper, null, true);
    }
    if (featuredDealsResultSet != null) {
      // Automatic flipping every 3000 ms with the slide animations is set only when there is more
      // than one page.
      if (featuredDealsResultSet.getCoupons().size() > 1) {
        viewFlipper.setInAnimation(this, parcelHelper.getIdentifier("in_from_left", "anim"));
        viewFlipper.setOutAnimation(this, parcelHelper.getIdentifier("out_to_right", "anim"));
        viewFlipper.setFlipInterval(3000);
        viewFlipper.setAutoStart(true);
      }
    }

  }

  private void headerLogicController(CouponResultSet resultSet) {
    
    int noOfDeals=resultSet.getCoupons().size();
    int catId=0;
    // A missing category parameter counts as category 0.
    if(resultSet.getParams().get(AppVariables.CATEGORY)==null)
    {
      catId=0;
    }
    else
    {
      catId=Integer.parseInt(resultSet.getParams().get(AppVariables.CATEGORY)); 
    }
    
    // setMaxPriority is called before getMaxPriority reads the value.
    resultSet.setMaxPriority();
    float maxPriority=resultSet.getMaxPriority(0.0F);
   
    // A category list shows the banner strip at a max priority of 0.25 or more; the uncategorised
    // list needs 0.75. Otherwise, more than 4 deals or exactly 2 or 3 get the grid, and 0, 1 or 4
    // deals get no header. For example, category 5 with 0.3 gets the strip, while category 0 with
    // 0.3 and 6 deals gets the grid.
    if(catId!=0)
    {
      if(maxPriority>=0.25)
      {
        populateScrollableHeaderView(resultSet);
      }
      else if(noOfDeals>4)
      {
        populate4SmallSquareHeaderView(resultSet, headerLayoutContainer);
      }
      else if(noOfDeals==2||noOfDeals==3){
        populate4SmallSquareHeaderView(resultSet,headerLayoutContainer);
      }
  
    
    }
    else{
      
      if(maxPriority>=0.75)
      {
        populateScrollableHeaderView(resultSet);
      }
     else if(noOfDeals>4)
     {
       populate4SmallSquareHeaderView(resultSet, headerLayoutContainer);
     }
     else if(noOfDeals==2||noOfDeals==3){
       populate4SmallSquareHeaderView(resultSet,headerLayoutContainer);
     }
    }
  
    
}
  
  /**
   * Called when the featured coupon request fetched a response from the api.
   */
  public abstract void onFeaturedCouponRequestResponse();

  /**
   * Replaces the header banners according to the given featured result set.
   */
  public void onFeaturedCouponRequestResponse(CouponResultSet resultSet) {
    // Remove old view from header.
    headerLayoutContainer.removeAllViews();

    // populate header view according to result set.
    this.headerLogicController(resultSet);
  }
  
  public Intent getMapSearchActivity() {
    Intent intent = new Intent(this, MapSearchActivity.class);
    // The subclass hook can add extras to the intent before it is returned.
    onGetMapSearchActivity(intent);
    return intent;
  }

  public abstract void onGetMapSearchActivity(Intent intent);

  public Intent getMapViewActivity() {
    Intent intent = new Intent(this, MapViewActivity.class);
    // As with map search, the subclass fills the intent before it is returned.
    onGetMapViewActivity(intent);

    return intent;
  }

  public abstract void onGetMapViewActivity(Intent intent);

  @Override
  public void onMoveToNextBanner(int currentFocusItem) {

    // The index selects from featuredBannerCouponList in banner order; any failure, such as an
    // index out of range, leaves the header as it is.
    try {

      // title of the focused banner coupon
      String title = featuredBannerCouponList.get(currentFocusItem).getName();

      // show the focused coupon's title and highlight its circle.
      TextView txtOfferTitle = (TextView) headerLayoutContainer.findViewById(parcelHelper.getItemId("txt_offer_title"));
      txtOfferTitle.setText(Html.fromHtml(title));
      // The circle is found by the coupon's uniqueId tag and highlighted with the others reset.
      ImageView image=(ImageView) headerLayoutContainer.findViewWithTag(featuredBannerCouponList.get(currentFocusItem).getUniqueId());
      this.changeCircleColor(image, headerLayoutContainer);
    
    } catch (Exception e) {}

  }

  @Override
  public abstract void onCategoryChanged(int categoryId);

  /**
   * Depth first, each view's background callback is cleared and a ViewGroup's children are unbound
   * before the group removes them.
   */
  private void unbindDrawables(View view) {
    if (view.getBackground() != null) {
      view.getBackground().setCallback(null);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        unbindDrawables(((ViewGroup) view).getChildAt(i));
      }
      ((ViewGroup) view).removeAllViews();
    }
  }

  private void clearImageHeap() {
    if (scrollView != null) {
      unbindDrawables(scrollView);
    }
    // Only asks the runtime to collect garbage; collection is not guaranteed.
    System.gc();
  }

  private void startCouponDetailActivity(Coupon coupon) {
    Intent intent = getCouponDetailActivity(coupon);
    // A null intent, from a null coupon such as a header tap, starts nothing.
    if (intent != null) {
      startActivity(intent);
    }
  }
  
  /**
   * Called when start to interact with user after pause.
   */
  public abstract void onActivityResume();
  
}
