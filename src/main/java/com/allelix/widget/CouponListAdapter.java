/*
 * Turns a list of Coupon objects into list rows inflated from a layout whose resource id is looked
 * up by name through ParcelHelper. getView inflates a row only when no recycled view is given,
 * caches its child views in a ViewHolder kept as the row's tag, and on the first inflation calls
 * customizeLayout to resize them for the device height. For every row it then requests the
 * merchant logo asynchronously, fills title, merchant, distance, category icons, channel tags and
 * the featured marker. The holder field and categoryIconSize are shared adapter state, set by the
 * latest inflation and read while filling rows.
 */
package com.allelix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.ParcelHelper;
import com.allelix.core.imageloader.bitmap.AsyncImageLoader;
import com.allelix.core.model.Coupon;

import java.util.ArrayList;

public class CouponListAdapter extends BaseAdapter {

	// VARIABLES
	private ArrayList<Coupon> coupons;
	/**
	 * Built from the context passed to the constructor, not the application context, and used only
	 * to inflate rows.
	 */
	private LayoutInflater inflater;
	/**
	 * Holder of the row currently being filled; customizeLayout resizes the views of whichever
	 * holder is stored here.
	 */
	private ViewHolder holder;
	/**
	 * Application context, passed to every holder to build category icons and channel tags.
	 */
	private Context context;
	private ParcelHelper parcelHelper;
	/**
	 * Scratch value rewritten for each row; used only as the logo key inside getView.
	 */
	private int merchantId;
	private AsyncImageLoader imageLoader;
	/**
	 * Compared with DisplayMetrics.DENSITY_MEDIUM to choose the width of the channel tags.
	 */
	private int density;
	/**
	 * Scratch value for the row being filled: the parsed miles, converted to kilometers when
	 * required.
	 */
	private Double distance;
	private Functions functions;
	/**
	 * Kilometers per mile; for example 2 miles becomes 3.218688 and is shown as 3.22.
	 */
	private double conversionRatio = 1.609344;
	private Boolean convertToKilometers;  // set to true if the saved language is nl or fr
	/**
	 * Set by customizeLayout; 0 means category icons keep the default layout size.
	 */
	private int categoryIconSize;
	/**
	 * Every holder created by getView whose view lookups succeeded; emptied only by
	 * clearAdapterViewHolderObjects.
	 */
	private ArrayList<ViewHolder> viewHolderList;
	int myId = 1;

	// CONSTRUCTOR
	public CouponListAdapter(Context context, ArrayList<Coupon> coupons) {
		this.inflater = LayoutInflater.from(context);
		this.context = context.getApplicationContext();
		// The caller's list is stored as is, so clearAdapter and addItem change that list until
		// setData replaces it with a copy.
		this.coupons = coupons;
		this.parcelHelper = Broker.getDefaultBroker ().getDefaultParcelHelper(context);
		this.density = Broker.getDefaultBroker().getDefaultDevice().getDensity();
		this.imageLoader = Broker.getDefaultBroker().getDefaultImageLoader(context);
		this.imageLoader.setDefaultImageParams();
		this.convertToKilometers = false;
		this.functions = new Functions();

		// The saved "lang" preference; when it is unset, distances stay in miles. The comparison
		// below is case-sensitive, so "NL" does not switch units.
		String lang = this.functions.getSharedPreferences(context, "lang", null);
		if(null != lang)
		{
			if(lang.equals("nl") || lang.equals("fr"))
			{
				this.convertToKilometers = true;
			}
		}

		this.viewHolderList = new ArrayList<CouponListAdapter.ViewHolder>();
	}

	/**
	 * Replaces the data with a new list that copies data, so later changes to the caller's list do
	 * not affect the adapter. A null argument gives an empty list and getCount returns 0. No
	 * change notification is sent, so the caller has to trigger one before the list redraws.
	 */
	public void setData(ArrayList<Coupon> data) {
		this.coupons = null;
		this.coupons = new ArrayList<Coupon>();
		if (data != null) {
			coupons.addAll(data);
		}
	}

	/**
	 * Empties the current list in place, which is the caller's list if setData has not been called
	 * since construction.
	 */
	public void clearAdapter() {
		this.coupons.clear();
	}

	/**
	 * Empties the list of tracked holders; rows already built keep their holders as view tags.
	 */
	public void clearAdapterViewHolderObjects()
	{
		if(null != this.viewHolderList && this.viewHolderList.size() > 0) {
			for(int i=0;i<this.viewHolderList.size();i++)
			{
				ViewHolder obj = this.viewHolderList.get(i);
			}
			this.viewHolderList.clear();
		}
	}

	/**
	 * Appends to the current list; the list view only shows the new coupon after a change
	 * notification.
	 */
	public void addItem(Coupon c) {
		this.coupons.add(c);
	}

	// PUBLIC METHODS	
	@Override
	public int getCount() {
		return this.coupons.size();
	}

	@Override
	public Coupon getItem(int position) {
		return this.coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when coupons are added or removed ahead of a row.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Android passes a non-null convertView only for a recycled row whose tag already holds
		// its ViewHolder.
		if (convertView == null) 
		{
			convertView = this.inflater.inflate(this.parcelHelper.getLayoutId("coupon_list_adapter"), null);
			this.holder = new ViewHolder ();
			this.holder.setContext(this.context, this.parcelHelper);
			this.holder.setFunctionObject (functions);
			// If a lookup or cast throws, the remaining fields stay null and the holder is not
			// added to viewHolderList, but it is still set as the row's tag.
			try {
				this.holder.logo =  (ImageView) convertView.findViewById (this.parcelHelper.getItemId("merchantLogo"));
				this.holder.offerTitle = (TextView) convertView.findViewById(this.parcelHelper.getItemId("cOfferTitleText"));
				this.holder.merchantName = (TextView) convertView.findViewById(this.parcelHelper.getItemId("cMerchantNameText"));
				this.holder.distance = (TextView) convertView.findViewById(this.parcelHelper.getItemId("cDistance"));
				this.holder.distanceInMiles = (TextView) convertView.findViewById(this.parcelHelper.getItemId("cDistanceInMiles"));
				this.holder.isFeaturedIcon = (ImageView) convertView.findViewById(this.parcelHelper.getItemId("img_featured"));
				this.holder.categories = convertView.findViewById(this.parcelHelper.getItemId("cCategory"));
				this.holder.channelTypeContainer = (LinearLayout)convertView.findViewById(this.parcelHelper.getItemId("channel_type_container"));

				this.viewHolderList.add(this.holder);
			}
			catch (Exception e) {
				// nothing to do
			}
			// customize layout according to device height
			customizeLayout();
			convertView.setTag(this.holder);
		} 
		else 
		{
			// Recycled row: its holder becomes the shared holder, so the steps below write into
			// this row's views.
			this.holder = (ViewHolder) convertView.getTag();
		}
		try {
			// request merchant logo keyed by merchant id
			this.merchantId = this.coupons.get(position).getMerchantId ();
			// The logo view is tagged with the same merchant-id string that is given to the loader
			// as the image key.
			this.holder.logo.setTag (this.merchantId+"");
			this.imageLoader.requestBitmapImage(this.merchantId + "", this.holder.logo);
		} catch (Exception e) {
			// nothing to do
		}
		try {   	    	
			// Names are parsed as HTML, so markup and entities in them appear as styled text.
			this.holder.offerTitle.setText(Html.fromHtml (this.coupons.get(position).getName ()));
			this.holder.merchantName.setText(Html.fromHtml (this.coupons.get(position).getMerchant ().getName ()));
		}
		catch (Exception e) {
			// nothing to do
		}
		// Each block has its own catch, so a failure skips only the rest of that block. For
		// example, a distance string that is not a number throws in parseDouble, and this row's
		// category icons are then not refreshed.
		try {
			/**
			 * show distance, converted to kilometers when enabled
			 */
			this.holder.distance.setText(this.coupons.get (position).getDistance() + " " + convertView.getResources().getText(this.parcelHelper.getStringId("deal_cell_label_distance_walking_text")));
			this.distance = Double.parseDouble(this.coupons.get(position).getDistanceInMiles());
			if (convertToKilometers)
				this.distance = milesToKilometer(this.distance);
			// String.format uses the default locale, so under a comma-decimal locale 1.5 miles
			// with conversion (2.414016 km) appears as "2,41".
			this.holder.distanceInMiles.setText(String.format("%.2f", this.distance) + " "  + convertView.getResources().getText(this.parcelHelper.getStringId("deal_cell_label_distance_miles_text")));
			
			// The icon size is adapter-wide: it is the value from the latest customizeLayout call,
			// not one stored for this row.
			this.holder.setCategories (this.coupons.get(position).getCats(), this.getCategoryIconSize());
		}
		catch (Exception e) {
			// nothing to do
		}

		// Below medium density every tag gets a fixed width of 35; otherwise 0 keeps the width
		// from AppVariables.CHANNEL_TAG_WIDTH. This call is outside any try block, so an exception
		// here leaves getView.
		if(this.density < DisplayMetrics.DENSITY_MEDIUM)
		{
			this.holder.setAvailableChannelsTags(this.coupons.get(position).getAvailableChannel(), 35);
		}
		else
		{
			this.holder.setAvailableChannelsTags(this.coupons.get(position).getAvailableChannel(), 0);	
		}

		try {
			// Only the value "1" shows the featured icon; a null value hides it.
			if ("1".equals (this.coupons.get(position).getMerchant ().getIsNational ()))
				this.holder.isFeaturedIcon.setVisibility(View.VISIBLE);
			else
				this.holder.isFeaturedIcon.setVisibility(View.GONE); 
			// Both visibilities are set on each call because recycled rows may still show the
			// state of another coupon: 0 hides both distance views, and any other value shows
			// them.
			if (this.coupons.get(position).getLocationBased() == 0) {
				this.holder.distance.setVisibility (View.GONE);
				this.holder.distanceInMiles.setVisibility(View.GONE);
			}
			else {
				this.holder.distance.setVisibility (View.VISIBLE);
				this.holder.distanceInMiles.setVisibility(View.VISIBLE);
			}	
		}
		catch (Exception e) {
			// nothing to do
		}
		return convertView;
	}
	
	private double milesToKilometer (double distance)
	{
		// Plain scaling with no rounding; rounding happens only in the two-decimal format in
		// getView.
		return (conversionRatio * distance);
	}

	/**
	 * Chooses sizes by exact device height, and only when the device resolution is known. Only
	 * 320, 480, 800 and 854 change anything; every other height, including 960 and 1280, leaves
	 * all sizes at 0 so nothing is overridden. For example, a height of 800 gives icons of 26, a
	 * bold title of size 12, other texts of size 10, and an unchanged logo. It writes to
	 * this.holder, so it needs a holder whose views have already been found.
	 */
	public void customizeLayout()
	{
		int logoWidth = 0;
		int textSize = 0;
		// Reset on every call, so a row inflated on an unlisted height sets category icons back to
		// their default size.
		categoryIconSize = 0;

		if (null != Broker.getDefaultBroker().getDefaultDevice().getDeviceResolution()) 
		{
			int h = Broker.getDefaultBroker().getDefaultDevice().getHeight();

			if(h == 320)
			{
				categoryIconSize = 14;
				textSize = 13;
				logoWidth = 60;
			}
			else if(h == 480)
			{
				categoryIconSize = 16;
				textSize = 11;
				logoWidth = 70;
			}
			else if(h == 960)
			{
				// default sizes
			}
			else if(h == 800)
			{
				categoryIconSize = 26;
				textSize = 12;
			}
			else if(h == 854)
			{
				categoryIconSize = 26;
			}
			else if(h == 1280)
			{
				// default sizes
			}
		}

		if(logoWidth > 0)
		{
			// Square logo with both sides equal to logoWidth, for example 60 by 60 at a height of
			// 320.
			this.holder.logo.setLayoutParams(new FrameLayout.LayoutParams(logoWidth, logoWidth));
		}

		if(textSize > 0)
		{
			this.holder.offerTitle.setTextSize(textSize);
			this.holder.offerTitle.setTypeface(null, Typeface.BOLD);
			// Secondary texts are kept 2 smaller than the title, for example 11 against 13 at a
			// height of 320.
			this.holder.merchantName.setTextSize(textSize-2);
			this.holder.distance.setTextSize(textSize-2);
			this.holder.distanceInMiles.setTextSize(textSize-2);
		}
	}

	private int getCategoryIconSize() {
		return this.categoryIconSize;
	}

	// INNER CLASSES
	static class ViewHolder {
		ImageView                logo;
		TextView                 channelType;
		TextView                 distance;
		TextView                 offerTitle;
		TextView                 merchantName;
		TextView                 distanceInMiles;
		/**
		 * Kept as a plain View and cast to ViewGroup when icons are added.
		 */
		View                     categories;
		ImageView                webDealIcon;
		ImageView                isFeaturedIcon;
		LinearLayout             channelTypeContainer;
		ParcelHelper	         parcelHelper;
		Context                  context;
		Functions                function;

		/**
		 * Removes the old icons, then adds one ImageView per category id with a right padding of
		 * 4. Ids are parsed with Integer.parseInt, so a non-numeric id throws out of this method.
		 * A null list also throws, and getView's catch then stops the rest of its block.
		 */
		private void setCategories (ArrayList<String> cats, int width) {
				((ViewGroup)categories).removeAllViews();
				for (String id: cats) {

					final ImageView myImageView = new ImageView(this.context);
					myImageView.setPadding(0, 0, 4, 0);
					// A width of 0 leaves the icon's layout params unset, so the container decides
					// its size.
					if (width > 0)
						myImageView.setLayoutParams(new TableRow.LayoutParams(width, width));
					myImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					Drawable image = this.context.getResources().getDrawable(this.function.getCategoryResourceIdById (Integer.parseInt(id)));
					myImageView.setImageDrawable(image);
					((ViewGroup)this.categories).addView(myImageView);

				}
		}

		/**
		 * Removes the previous tags, and leaves the container empty when the channel list is null
		 * or empty. Each tag gets a width of AppVariables.CHANNEL_TAG_WIDTH with a right margin of
		 * 6. A positive tagWidth replaces those params entirely, so with 35 each tag is 35 wide
		 * and has no margin.
		 */
		private void setAvailableChannelsTags (ArrayList<String> channels, int tagWidth) {

				this.channelTypeContainer.removeAllViews();
				if (channels != null && channels.size() > 0) {
					for (String id: channels) {
						TextView channelType = new TextView(this.context);
						channelType.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams((AppVariables.CHANNEL_TAG_WIDTH),LinearLayout.LayoutParams.WRAP_CONTENT);
						tagParams.setMargins(0, 0, 6, 0);
						channelType.setBackgroundDrawable(this.context.getResources().getDrawable(this.parcelHelper.getDrawableId("btn_rounded_corner")));
						channelType.setLayoutParams(tagParams);
						channelType.setTextSize(10);
						channelType.setPadding(4, 3, 4, 3);
						channelType.setText(this.function.getStringChannelType(id, this.context, this.parcelHelper));
						// Called after setTextSize, so if this style defines a text size, it
						// replaces the 10 set above.
						channelType.setTextAppearance(this.context, this.parcelHelper.getStyleId("textShadowChannelTypeTag"));
						if (tagWidth > 0)
							channelType.setLayoutParams(new LinearLayout.LayoutParams(tagWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
						this.channelTypeContainer.addView(channelType);
				   }
				}
		}

		/**
		 * Must be called before setCategories or setAvailableChannelsTags, because both build
		 * views from this context and ParcelHelper.
		 */
		private void setContext (Context context, ParcelHelper parcelHelper) {
			this.context = context;
			this.parcelHelper = parcelHelper;
		}

		private void setFunctionObject (Functions function) {
			this.function = function;
		}

	}
}
