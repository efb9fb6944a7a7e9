/*
 * Balloon popup for the map that shows a coupon's name, merchant name and merchant logo. One
 * instance is shared statically: setDefaultView empties the previous one and creates a new one,
 * and getDefaultView returns it, or null before the first creation. The content is inflated into
 * an inner LinearLayout, added to this FrameLayout with the given offsets as padding.
 */
package com.allelix.app.ui.mapactivity;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;
import com.allelix.core.imageloader.bitmap.AsyncImageLoader;
import com.allelix.core.model.Coupon;

public class MapAnnotationPopupView extends FrameLayout {

	/**
	 * Instance: MapAnnotationPopupView
	 */
	private static MapAnnotationPopupView balloonViewInstance;
	/**
	 * Instance: Coupon
	 */
	private Coupon coupon;
	/**
	 * Instance: LinearLayout
	 */
	private LinearLayout layout;
	/**
	 * Instance: TextView
	 */
	private TextView title;
	/**
	 * Instance: TextView
	 */
	private TextView snippet;
	/**
	 * Instance: ImageView
	 */
	private ImageView image;
	/**
	 * Instance: View
	 */
	private View view;
	/**
	 * Instance: ParcelHelper
	 */
	private ParcelHelper parcelHelper;

	public MapAnnotationPopupView(Context context, int leftOffset,
			int topOffset, int rightOffset, int bottomOffset) {
		super(context);

		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(
				context);

		// The offsets set this frame's padding, shifting the balloon content relative to its
		// anchor on the map.
		setPadding(leftOffset, topOffset, rightOffset, bottomOffset);

		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with a root attaches the content to layout and returns that root, so view and
		// layout refer to the same LinearLayout.
		view = inflater.inflate(
				parcelHelper.getLayoutId("map_overlay_annotation"), layout);

		title = (TextView) view.findViewById(parcelHelper
				.getItemId("cOfferTitleText"));
		snippet = (TextView) view.findViewById(parcelHelper
				.getItemId("cMerchantNameText"));

		image = (ImageView) view.findViewById(parcelHelper
				.getItemId("merchantLogo"));

		// The empty listener still marks the region clickable. The overlay's touch listener on
		// this region handles the actual tap.
		view.findViewById(parcelHelper.getItemId("balloon_main_layout"))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

					}
				});

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;

		addView(layout, params);
	}

	public void setData(Coupon coupon) {
		this.coupon = coupon;
		// Try to load the image of the selected coupon
		try {
			AsyncImageLoader imageLoader = AsyncImageLoader
					.getDefaultImageLoader(getContext());
			// The image is tagged with the same merchant id string used as the load request key. A
			// null coupon throws here, the exception is swallowed, and it then reaches the hide
			// branches below.
			image.setTag(coupon.getMerchantId() + "");
			imageLoader.requestBitmapImage("" + coupon.getMerchantId(), image);
		} catch (Exception ex) {

		}

		layout.setVisibility(VISIBLE);
		if (coupon != null) {
			title.setVisibility(VISIBLE);
			// The coupon and merchant names are parsed as HTML, so markup in them is rendered
			// rather than shown literally.
			title.setText(Html.fromHtml(coupon.getName()));
		} else {
			title.setVisibility(GONE);
		}

		if (coupon != null) {
			snippet.setVisibility(VISIBLE);
			snippet.setText(Html.fromHtml(coupon.getMerchant().getName()));
		} else {
			snippet.setVisibility(GONE);
		}

	}

	public static MapAnnotationPopupView getDefaultView() {
		return balloonViewInstance;
	}

	public static MapAnnotationPopupView setDefaultView(Context context,
			int leftOffset, int topOffset, int rightOffset, int bottomOffset) {

		// On the first call getDefaultView returns null, and the resulting exception is ignored.
		try {
			// Clear the previous balloon view before replacing it
			getDefaultView().removeAllViewsInLayout();
			getDefaultView().getParent().requestLayout();
		} catch (Exception ex) {
		}

		balloonViewInstance = new MapAnnotationPopupView(context, leftOffset,
				topOffset, rightOffset, bottomOffset);
		return balloonViewInstance;
	}

	/**
	 * view is the inner layout, so this hides all balloon content while the frame itself stays
	 * attached.
	 */
	public void hideBalloon() {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

}
