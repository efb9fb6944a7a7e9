/*
 * Lays out a coupon redemption screen at fixed pixel positions and leaves its content to
 * subclasses. onStartActivity, an override from the base Activity class, first runs oncreate,
 * which sets the layout, looks up each view and calls defaultLayout, and only then calls the
 * abstract onActivityStart. defaultLayout derives the positions of the merchant logo, offer title,
 * coupon code, buttons, instructions and footer from a few base numbers kept in package-visible
 * fields.
 */
package com.allelix.app.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;

public abstract class RedemptionActivity extends Activity {

	private ParcelHelper parcelHelper;

	private ImageView btnRedeemInstruction = null;
	ViewGroup.LayoutParams lp = null;
	RelativeLayout.LayoutParams rl = null;
	RelativeLayout.LayoutParams rlp = null;
	RelativeLayout.LayoutParams merchantLogoLayout = null;

	String deviceResolution = null;

	ImageView bgRedeem = null;
	ImageView merchantLogo = null;
	ImageView bgFlashingArea = null;
	ImageView btnTick = null;
	ImageView btnCross = null;

	View layoutOfferTitle = null;
	View layoutCouponCode = null;
	View layoutButtons = null;
	View layoutRedeemInstructions = null;
	View frmLayoutFooter = null;

	TextView cVoucherLocation = null;
	TextView cVoucherRedemptionDate = null;
	TextView cOfferTitleText = null;
	TextView cMerchantNameText = null;
	TextView txtDidThisWork = null;
	TextView cCodeText = null;
	TextView cShowToRetailer = null;
	int width = 0;
	int height = 0;
	int startX = 0;
	int startY = 0;
	/**
	 * Starts at 9, but defaultLayout sets it to 10 before any use; it pads text sizes and box
	 * dimensions.
	 */
	int dpiFix = 9;
	/**
	 * Set to 5 by defaultLayout and added to the coupon text sizes.
	 */
	int fontFix = 0;
	int offerTitleX = 0;
	int offerTitleY = 0;
	int marginX = 0;
	/**
	 * Stays 50; only the button row's top margin uses it, giving 58 with the extra 8.
	 */
	int marginY = 50;
	int endX = 0;
	int endY = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and the event still goes on to super's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void oncreate() {

		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
		setContentView(parcelHelper.getLayoutId("coupon_redeem_view"));

		// Look up the views that defaultLayout positions
		bgRedeem = (ImageView) findViewById(parcelHelper.getItemId("bg_redeem"));
		merchantLogo = (ImageView) findViewById(parcelHelper.getItemId("merchantLogo"));
		bgFlashingArea = (ImageView) findViewById(parcelHelper.getItemId("bg_flashingarea"));
		btnTick = (ImageView) findViewById(parcelHelper.getItemId("btn_redeem_tick"));
		btnCross = (ImageView) findViewById(parcelHelper.getItemId("btn_redeem_cross"));
		btnRedeemInstruction = (ImageView) findViewById(parcelHelper.getItemId("btn_redeem_instructions"));
		layoutOfferTitle = findViewById(parcelHelper.getItemId("layout_offertitle"));
		layoutCouponCode = findViewById(parcelHelper.getItemId("layout_couponcode"));
		layoutButtons = findViewById(parcelHelper.getItemId("layout_buttons"));
		layoutRedeemInstructions = findViewById(parcelHelper.getItemId("layout_redeem_instructions"));
		frmLayoutFooter = findViewById(parcelHelper.getItemId("frm_layout_footer"));
		cVoucherLocation = (TextView) findViewById(parcelHelper.getItemId("cVoucherLocation"));
		cVoucherRedemptionDate = (TextView) findViewById(parcelHelper.getItemId("cVoucherRedemptionDate"));
		cOfferTitleText = (TextView) findViewById(parcelHelper.getItemId("cOfferTitleText"));
		cMerchantNameText = (TextView) findViewById(parcelHelper.getItemId("cMerchantNameText"));
		txtDidThisWork = (TextView) findViewById(parcelHelper.getItemId("txt_didthiswork"));
		cCodeText = (TextView) findViewById(parcelHelper.getItemId("ccodeText"));
		cShowToRetailer = (TextView) findViewById(parcelHelper.getItemId("cshowtoretailer"));

		defaultLayout();

	}

	/**
	 * Every view field starts null; oncreate looks them up in coupon_redeem_view before this runs.
	 */
	public void defaultLayout() {
		bgRedeem.setImageResource(parcelHelper
				.getDrawableId("bg_redeem_17"));
		bgRedeem.setScaleType(ImageView.ScaleType.FIT_XY);
		// Base geometry in raw pixels: a 155 by 155 logo whose top-left corner sits at (138, 32);
		// the positions below derive from these numbers.
		width = 155;
		height = 155;
		startX = 138;
		startY = 32;
		dpiFix = 10;
		marginX = 100;
		fontFix = 5;

		// With these values endX = 138 + 155 = 293 and endY = 32 + 155 = 187; the title starts at
		// x = 293 + 100 = 393 and y = 32 + 77 - 12 = 97, since 155 / 2 truncates to 77.
		endX = startX + width;
		endY = startY + height;
		offerTitleX = endX + marginX;
		offerTitleY = startY + (height / 2) - 12;

		merchantLogoLayout = new RelativeLayout.LayoutParams(width, height);
		merchantLogo.setAdjustViewBounds(true);
		merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);

		merchantLogoLayout.setMargins(startX, startY, 0, 0);
		merchantLogo.setLayoutParams(merchantLogoLayout);

		// offerTitle
		lp = layoutOfferTitle.getLayoutParams();
		((ViewGroup.MarginLayoutParams) lp).setMargins(offerTitleX, offerTitleY, 0, 0);
		// getLayoutParams returns the view's own params, which are edited in place; the cast
		// requires layout_offertitle to have margin-capable params, and setLayoutParams applies
		// the change.
		layoutOfferTitle.setLayoutParams(lp);
		cOfferTitleText.setSingleLine(true);
		// Text sizes are in scaled pixels: 10 + 10 gives 20 for the title and merchant name.
		cOfferTitleText.setTextSize(10 + dpiFix);
		cMerchantNameText.setTextSize(10 + dpiFix);

		// code
		rl = new RelativeLayout.LayoutParams(410 + dpiFix, 190 + dpiFix);
		// The code box is 420 by 200 pixels (410 and 190 plus dpiFix) at x 393, y 187 - 4 = 183,
		// just above the logo's bottom edge.
		rl.setMargins(offerTitleX, endY - 4, 0, 0);
		layoutCouponCode.setLayoutParams(rl);

		// With fontFix at 5, the retailer prompt is 15 and the code is 23.
		cShowToRetailer.setTextSize(10 + fontFix);
		cCodeText.setTextSize(18 + fontFix);

		// buttons
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(65, 65);
		// One 65 by 65 params object with an 8-pixel right gap goes to both tick and cross, so
		// their parent must be a LinearLayout.
		ll.setMargins(0, 0, 8, 0);

		lp = layoutButtons.getLayoutParams();
		((ViewGroup.MarginLayoutParams) lp).setMargins(6, marginY + 8, 0, 0);
		layoutButtons.setLayoutParams(lp);

		btnTick.setLayoutParams(ll);
		btnCross.setLayoutParams(ll);

		txtDidThisWork.setTextSize(10 + fontFix);

		// instructions
		btnRedeemInstruction.setVisibility(View.VISIBLE);
		btnRedeemInstruction.setAdjustViewBounds(true);
		// With adjustViewBounds on, these limits cap the instruction image at 10 by 10 pixels
		// while keeping its aspect ratio.
		btnRedeemInstruction.setMaxWidth(10);
		btnRedeemInstruction.setMaxHeight(10);
		rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Placed at x 138 + 640 = 778 and y 32 + 78 = 110, sized to its content.
		rl.setMargins(startX + 640, startY + 78, 0, 0);
		layoutRedeemInstructions.setLayoutParams(rl);

		// Bottom text
		rl = new RelativeLayout.LayoutParams(420 + dpiFix, 50 + dpiFix);
		// The footer box is 430 by 60 at x 393, y 32 + 376 = 408; the location text may wrap over
		// several lines inside it.
		rl.setMargins(offerTitleX, startY + 376, 0, 0);
		frmLayoutFooter.setLayoutParams(rl);
		cVoucherLocation.setSingleLine(false);
	}
	
	public boolean onSearchRequested() {
		return false;
	};

	@Override
	public void onStartActivity() {
		oncreate();
		onActivityStart();
	}

	/**
	 * Subclass hook, called after the layout is built and positioned.
	 */
	public abstract void onActivityStart();
}
