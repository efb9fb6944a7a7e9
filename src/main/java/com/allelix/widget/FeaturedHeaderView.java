/*
 * Builds a one-row table that holds the inflated featured coupon banner. getHeaderView creates a
 * wrap-content TableLayout and inflates coupon_featured_banner. It keeps the banner's merchant
 * logo and offer title views in fields and wraps the banner in a single horizontal TableRow. The
 * coupon list argument is not read, and this view itself is not placed in the returned table.
 */
package com.allelix.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;
import com.allelix.core.model.Coupon;

import java.util.ArrayList;

public class FeaturedHeaderView extends LinearLayout {
	private Context context;
	private ParcelHelper parcelHelper;
	private ImageView merchantLogo;
	private TextView txtOfferTitle;
	private LinearLayout layout;
	private FeaturedHeaderView defaultFeaturedHeaderView;
	private int width,height,gravity,weight;
	public FeaturedHeaderView(Context context) {
		super(context);
		this.context = context;
        parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(context);
	}
	
	/**
	 * Each call inflates a fresh banner and replaces the stored logo and title references with the
	 * new banner's views.
	 */
	public TableLayout getHeaderView(ArrayList<Coupon> couponsfeatured) {
		width = LinearLayout.LayoutParams.WRAP_CONTENT;
		height= LinearLayout.LayoutParams.WRAP_CONTENT;
		gravity = 0;
		weight = 0;
		TableLayout table = new TableLayout(context);
		// With weight 0, the row keeps its wrapped size and takes no share of spare width.
		TableRow.LayoutParams rowParams = new TableRow.LayoutParams(width,height,weight);
		LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(width,height);
		table.setLayoutParams(tableParams);
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(parcelHelper.getLayoutId("coupon_featured_banner"), null);
        this.merchantLogo = (ImageView) v.findViewById(parcelHelper.getItemId("img_merchant_logo"));
        this.txtOfferTitle = (TextView) v.findViewById(parcelHelper.getItemId("txt_offer_title"));

        TableRow tr = new TableRow(context);
        tr.setLayoutParams(rowParams);
        tr.setOrientation(HORIZONTAL);
        tr.addView(v);
        table.addView(tr);
		return table;
	}

	public void showFeaturedDeals() {
		
	}
}
