package com.allelix.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;
import com.allelix.core.model.Coupon;

import java.util.ArrayList;

public class FeaturedList {
	private Context context;
	private ParcelHelper parcelHelper;
	private ImageView merchantLogo;
	private TextView txtOfferTitle;
	private LinearLayout layout;
	private FeaturedHeaderView defaultFeaturedHeaderView;
	private int width,height,gravity,weight;

	public FeaturedList(Context context) {
		this.context = context;
        parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(context);
	}
	
	/**
	 * Inflates the default list layout, adds the header to its featured section, makes that section
	 * visible and returns the layout. The header is built with a null list, which getHeaderView
	 * does not read.
	 */
	public View populateFeaturedListView(ArrayList<Coupon> couponsfeatured) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(parcelHelper.getLayoutId("defaultlistview"), null);
        
        FeaturedHeaderView headerView = new FeaturedHeaderView(context);
        View header = headerView.getHeaderView(null);
        LinearLayout featuredList = (LinearLayout) v.findViewById(parcelHelper.getItemId("featuredList"));
        featuredList.addView(header);
        featuredList.setVisibility(View.VISIBLE);
        featuredList.requestLayout();
        return v;
	}
}
