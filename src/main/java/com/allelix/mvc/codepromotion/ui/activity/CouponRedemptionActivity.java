/*
 * Shows the screen for a redeemed coupon and lets the user confirm or report it. onStartActivity
 * inflates coupon_redeem_view, looks up its views through a ParcelHelper that maps resource names
 * to ids, and hands them to one drawScreen method, chosen by the device resolution key, which sets
 * hard-coded pixel geometry through shared int fields. It then starts a pulsing fade. updateLayout
 * fills the views from the redemption and coupon held by the superclass, loads barcode and logo
 * images asynchronously, and wires the instructions, tick, cross and optional call-retailer
 * buttons. It relies on setLayoutContents having run first, because it uses parcelHelper and
 * currentDateTimeString set there.
 */
package com.allelix.mvc.codepromotion.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.ParcelHelper;
import com.allelix.core.imageloader.bitmap.AsyncImageLoader;
import com.allelix.core.model.Redemption;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Overrides onStartActivity, popUpActionRequired, popUpErrorDialog, updateLayout and
 * startReportDealActivity, and reads coupon and redemptionResultSet, which it does not declare,
 * from its superclass.
 */
public class CouponRedemptionActivity extends com.allelix.app.ui.activity.CouponRedemptionActivity {

	/**
	 * btnRedeemInstructions is looked up in updateLayout by the same resource name as
	 * btnRedeemInstruction, so both fields hold the same view; the dialog listeners re-enable it
	 * through this one.
	 */
	private ImageView btnRedeemInstructions,btnCross,btnTick;
	private TextView cVoucherLocation,cOfferTitleText,cMerchantNameText,cCodeText,cShowToRetailer,cVoucherRedemptionDate;
	private View  frmLayoutFooter,layoutOfferTitle,layoutCouponCode,layoutButtons,layoutRedeemInstructions;
	/**
	 * Assigned only when updateLayout shows a barcode, that is for coupon types 5 and 6.
	 */
	private AsyncImageLoader imageLoaderBarcodeCache;
	private ParcelHelper parcelHelper;

	/**
	 * merchantLogoLayout and rl are built with new for each view they size, so reusing the rl
	 * variable never leaves two views holding one params object.
	 */
	private RelativeLayout.LayoutParams merchantLogoLayout, rl = null;
	private ImageView bgRedeem,merchantLogo,btnRedeemTick,btnRedeemCross,btnRedeemInstruction;
	/**
	 * lp holds params a view already owns; the draw methods edit its margins in place and pass it
	 * back to setLayoutParams so the view lays itself out again.
	 */
	private ViewGroup.LayoutParams lp;

	/**
	 * Captured once in setLayoutContents and shown later as the redemption date, so it shows when
	 * the layout was built, not when updateLayout ran.
	 */
	private String deviceResolution,currentDateTimeString;
	private TextView txtDidThisWork;
	/**
	 * Replaced on every popUpErrorDialog call; the dialog's listeners read this field when
	 * clicked, so they act on the dialog created most recently.
	 */
	private Dialog dialog;
	private Functions functions;
	private Redemption redemption;

	/**
	 * Pixel geometry shared by the draw methods. Each method assigns what it needs and derives
	 * endX, endY, offerTitleX and offerTitleY. A field it leaves alone keeps its earlier value, so
	 * the initial dpiFix of 9 and marginY of 50 apply wherever a method does not set them.
	 */
	int width=0,height=0,startX=0,startY=0,dpiFix=9,fontFix=0,offerTitleX=0,offerTitleY=0,marginX=0,marginY=50,endX=0,endY=0;	

    @Override
    public void onStartActivity() {
    	// Superclass setup runs first. setLayoutContents must then come before animation, because
    	// animation finds its view through parcelHelper and the content view, and both are set up
    	// there.
    	super.onActivityStart(this);
        setLayoutContents();       
        animation();
    }
    
    /**
     * Delegates so that both hooks show the same dialog.
     */
    @Override
	public void popUpActionRequired() {
		popUpErrorDialog();

	}
	/**
	 * Builds a title-less dialog from popup_error_dialog and wires its four controls. Tick
	 * dismisses it and closes the screen, cross dismisses it and opens the report screen, return
	 * only dismisses it, and the checkbox writes the turnmeoff preference.
	 */
	@Override
	public void popUpErrorDialog() {

		this.dialog = new Dialog(CouponRedemptionActivity.this);
		// functions is fetched here because the checkbox listener needs it, and nothing else in
		// this class assigns it.
		functions = getFunction();
		// The helper is fetched again here, so the dialog does not depend on setLayoutContents
		// having run.
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(CouponRedemptionActivity.this);
		// Must come before setContentView, because the platform rejects window feature requests
		// once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(parcelHelper.getLayoutId("popup_error_dialog"));
		dialog.show();

		// Tick closes the dialog, then ends the current activity through closeCurrentActivity.
		dialog.findViewById(parcelHelper.getItemId("dialog_btn_tick")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				closeCurrentActivity();
			}
		});

		// Cross closes the dialog, then hands off to the same report flow as the screen's own
		// cross button.
		dialog.findViewById(parcelHelper.getItemId("dialog_btn_cross")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startReportDealActivity();
			}
		});

		// Return only closes the dialog and leaves the redemption screen as it was.
		dialog.findViewById(parcelHelper.getItemId("dialog_btn_return")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.findViewById(parcelHelper.getItemId("dialog_chkbox_turnmeoff")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// The box is looked up again on each click. By the time onClick runs the click has
				// already toggled it, so isChecked reports the new state.
				CheckBox chkbox = (CheckBox) dialog.findViewById(parcelHelper.getItemId("dialog_chkbox_turnmeoff"));
				// Checking the box stores "0" under "turnmeoff"; unchecking it stores "1", which
				// leaves the dialog on.
				if(chkbox.isChecked()){
					functions.setPreferences(CouponRedemptionActivity.this, "turnmeoff", "0", null);	
				} else {
					functions.setPreferences(CouponRedemptionActivity.this, "turnmeoff", "1", null);
				}
			}
		});
		
	}
     
	/**
	 * Inflates the screen and resolves each view it lays out into fields before dispatching on the
	 * resolution key, because every draw method writes to these fields directly.
	 */
	private void setLayoutContents() {
        parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(this);
        // getDateTimeInstance formats in the default locale's medium date and time style.
        currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
        
        // Must come before the findViewById calls below, which look views up in this content.
        setContentView(parcelHelper.getLayoutId("coupon_redeem_view"));
        deviceResolution = Broker.getDefaultBroker().getDefaultDevice().getDeviceResolution();
    	bgRedeem = (ImageView) findViewById(parcelHelper.getItemId("bg_redeem"));
    	merchantLogo = (ImageView) findViewById(parcelHelper.getItemId("merchantLogo"));
    	btnRedeemInstruction = (ImageView) findViewById(parcelHelper.getItemId("btn_redeem_instructions"));
    	txtDidThisWork = (TextView) findViewById(parcelHelper.getItemId("txt_didthiswork"));
        layoutOfferTitle = findViewById(parcelHelper.getItemId("layout_offertitle"));
        layoutCouponCode = findViewById(parcelHelper.getItemId("layout_couponcode"));
        layoutButtons = findViewById(parcelHelper.getItemId("layout_buttons"));
        layoutRedeemInstructions = findViewById(parcelHelper.getItemId("layout_redeem_instructions"));
        frmLayoutFooter = findViewById(parcelHelper.getItemId("frm_layout_footer"));
        
        cVoucherLocation = (TextView) findViewById(parcelHelper.getItemId("cVoucherLocation"));
        cOfferTitleText = (TextView) findViewById(parcelHelper.getItemId("cOfferTitleText"));
        cMerchantNameText = (TextView) findViewById(parcelHelper.getItemId("cMerchantNameText"));
        cCodeText = (TextView) findViewById(parcelHelper.getItemId("ccodeText"));
        cShowToRetailer = (TextView) findViewById(parcelHelper.getItemId("cshowtoretailer"));
        cVoucherRedemptionDate = (TextView) findViewById(parcelHelper.getItemId("cVoucherRedemptionDate"));
        btnTick = (ImageView) findViewById(parcelHelper.getItemId("btn_redeem_tick"));
        btnCross = (ImageView) findViewById(parcelHelper.getItemId("btn_redeem_cross"));
        
        // Keys are matched with exact equals, so a null key and any key not listed both fall to
        // defaultLayout; each branch runs exactly one draw method.
        if(deviceResolution==null)
        {
        	defaultLayout();
        } else if(deviceResolution.equals("240_480_854")) {
			drawScreen_240_480_854();
		} else if(deviceResolution.equals("240_480_640")) {
			drawScreen_240_480_640();
		} else if(deviceResolution.equals("320_640_960")) {
			drawScreen_320_640_960();
		} else if(deviceResolution.equals("240_480_800")) {
			drawScreen_240_480_800();
		} else if(deviceResolution.equals("160_320_480")) {
			drawScreen_160_320_480();
		} else if(deviceResolution.equals("160_480_800")) {
			drawScreen_160_480_800();
		} else if(deviceResolution.equals("160_480_854")) {
			drawScreen_160_480_854(); 
		} else if(deviceResolution.equals("120_240_432")) {
			drawScreen_120_240_432();
		} else if(deviceResolution.equals("120_240_400")) {
			drawScreen_120_240_400();
		} else if(deviceResolution.equals("120_240_320")) {
			drawScreen_120_240_320();
		} else if(deviceResolution.equals("120_480_800")) {
			drawScreen_120_480_800();
		} else if(deviceResolution.equals("320_720_1280")) {
			drawScreen_320_720_1280(); 
		} else if(deviceResolution.equals("320_768_1200")) {
			drawScreen_320_768_1280(); 
		} else if(deviceResolution.equals("HTC_ONE_X")) {
			// This is the one non-numeric key; it is compared like the rest.
			drawScreen_HTC_ONE_X(); 
		} else if(deviceResolution.equals("320_800_1280")) {
			drawScreen_320_800_1280(); 
		} else {
			defaultLayout();
		}
	}
    
	/**
	 * Worked numbers: endX 124+138=262 and endY 28+138=166, so the title block starts at x
	 * 262+88=350 and y 28+69-10=87. The logo is placed at (124,28) at 138 by 138.
	 */
	public void drawScreen_240_480_854() {

		bgRedeem.setImageResource(parcelHelper.getDrawableId("bg_redeem_17"));
		width=138; height=138; startX=124; startY=28; marginX=88;
		endX = startX+width; endY = startY+height; 
		offerTitleX = endX+marginX; offerTitleY = startY+(height/2)-10;	
		merchantLogoLayout = new RelativeLayout.LayoutParams(width,height);
		merchantLogo.setAdjustViewBounds(true);
		merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		merchantLogoLayout.setMargins(startX, startY, 0, 0);
		merchantLogo.setLayoutParams(merchantLogoLayout);
		lp = layoutOfferTitle.getLayoutParams();
	    ((ViewGroup.MarginLayoutParams) lp).setMargins(offerTitleX,offerTitleY,0,0);
		layoutOfferTitle.setLayoutParams(lp);
		
		cOfferTitleText.setSingleLine(true);
		// dpiFix is still its initial 9 here, so the code box is 367+9+5=381 by 190+9+5=204,
		// placed at (350,162), 4 px above the logo's bottom edge.
		rl = new RelativeLayout.LayoutParams(367+dpiFix+5,190+dpiFix+5); rl.setMargins(offerTitleX, endY-4, 0, 0);
		layoutCouponCode.setLayoutParams(rl);
		
		lp = layoutButtons.getLayoutParams(); 
		((ViewGroup.MarginLayoutParams) lp).setMargins(3, marginY, 0, 0);
		layoutButtons.setLayoutParams(lp);
		
		btnRedeemInstruction.setVisibility(View.VISIBLE);
		btnRedeemInstruction.setAdjustViewBounds(true);
		// setMaxWidth and setMaxHeight only take effect once adjustViewBounds is true, which is
		// why that call comes first; the icon is capped at 10 by 10.
		btnRedeemInstruction.setMaxWidth(10);
		btnRedeemInstruction.setMaxHeight(10);
		// Instructions block at (124+500, 28+40) = (624,68), sized to its content.
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); rl.setMargins(startX+500, startY+40, 0, 0);
		layoutRedeemInstructions.setLayoutParams(rl);
		
		// Footer 370+9=379 by 46+9=55 at (350, 28+330=358).
		rl = new RelativeLayout.LayoutParams(370+dpiFix,46+dpiFix); rl.setMargins(offerTitleX, startY+330,0, 0);
		frmLayoutFooter.setLayoutParams(rl);
		
		// Lets the location text wrap over several lines.
		cVoucherLocation.setSingleLine(false);
		
	}
	
	/**
	 * Worked numbers: endX 26+134=160, endY 34+134=168, title at (160+85=245, 34+67-10=91). Sizes
	 * here are literals, so dpiFix plays no part.
	 */
	public void drawScreen_240_480_640() {

		bgRedeem.setImageResource(parcelHelper.getDrawableId("bg_redeem_133"));
		width=134; height=134; startX=26; startY=34; marginX=85;
		endX = startX+width; endY = startY+height; 
		offerTitleX = endX+marginX; offerTitleY = startY+(height/2)-10;	
		merchantLogoLayout = new RelativeLayout.LayoutParams(width,height);
		merchantLogo.setAdjustViewBounds(true);
		merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		merchantLogoLayout.setMargins(startX, startY, 0, 0);
		merchantLogo.setLayoutParams(merchantLogoLayout);
		lp = layoutOfferTitle.getLayoutParams();
	    ((ViewGroup.MarginLayoutParams) lp).setMargins(offerTitleX,offerTitleY,0,0);
		layoutOfferTitle.setLayoutParams(lp);
		
		cOfferTitleText.setSingleLine(true);
		// Code box 367 by 190 at (245, 168-4=164).
		rl = new RelativeLayout.LayoutParams(367,190); rl.setMargins(offerTitleX, endY-4, 0, 0);
		layoutCouponCode.setLayoutParams(rl);
		
		lp = layoutButtons.getLayoutParams(); 
		((ViewGroup.MarginLayoutParams) lp).setMargins(3, marginY, 0, 0);
		layoutButtons.setLayoutParams(lp);
		
		// A fixed 25 by 25 box with CENTER_INSIDE scales the icon down to fit whole, without
		// cropping.
		FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(25,25);
		btnRedeemInstruction.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		btnRedeemInstruction.setVisibility(View.VISIBLE);
		btnRedeemInstruction.setLayoutParams(ll);
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); rl.setMargins(595, 110, 0, 0);
		layoutRedeemInstructions.setLayoutParams(rl);
		
		// The literal x of 245 equals offerTitleX computed above, so the footer lines up with the
		// title column.
		rl = new RelativeLayout.LayoutParams(367,48); rl.setMargins(245, 355,0, 0);
		frmLayoutFooter.setLayoutParams(rl);
		
	}
	/**
	 * Worked numbers: endX 73+185=258, endY 37+185=222, title at (258+118=376, 37+92-10=119), with
	 * 185/2 truncated to 92. This method sets marginY to 65, and the value stays in the field.
	 */
	public void drawScreen_320_640_960() {
		
		bgRedeem.setImageResource(parcelHelper.getDrawableId("bg_redeem_15"));
		width=185; height=185; startX=73; startY=37; fontFix=2; marginX=118; marginY=65;
		endX = startX+width; endY = startY+height; 
		offerTitleX = endX+marginX; offerTitleY = startY+(height/2)-10;
				
		merchantLogoLayout = new RelativeLayout.LayoutParams(width,height);
		merchantLogo.setAdjustViewBounds(true);
		merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		merchantLogoLayout.setMargins(startX, startY, 0, 0);
		merchantLogo.setLayoutParams(merchantLogoLayout);
		lp = layoutOfferTitle.getLayoutParams();
	    ((ViewGroup.MarginLayoutParams) lp).setMargins(offerTitleX,offerTitleY,0,0);
		layoutOfferTitle.setLayoutParams(lp);
		
		// Code box 510 by 265 at (376, 222-9=213).
		rl = new RelativeLayout.LayoutParams(510,265); rl.setMargins(offerTitleX, endY-9, 0, 0);
		layoutCouponCode.setLayoutParams(rl);
		
		lp = layoutButtons.getLayoutParams(); 
		((ViewGroup.MarginLayoutParams) lp).setMargins(6, marginY, 0, 0);
		layoutButtons.setLayoutParams(lp);

		btnRedeemInstruction.setVisibility(View.VISIBLE);
		// Instructions at the fixed point (815,120).
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); rl.setMargins(815, 120, 0, 0);
		layoutRedeemInstructions.setLayoutParams(rl);
		// Footer 510 by 70 at (380,480).
		rl = new RelativeLayout.LayoutParams(510,70); rl.setMargins(380, 480,0, 0);
		frmLayoutFooter.setLayoutParams(rl);
		
	}
	/**
	 * Worked numbers: endX 97+138=235, endY 28+138=166, title at (235+88=323, 28+69-10=87).
	 */
	public void drawScreen_240_480_800() {

		bgRedeem.setImageResource(parcelHelper.getDrawableId("bg_redeem_166"));
		startX=97; startY=28; width=138; height=138; fontFix=2; marginX=88;
		endX = startX+width; endY = startY+height; 
		offerTitleX = endX+marginX; offerTitleY = startY+(height/2)-10;
		
		merchantLogoLayout = new RelativeLayout.LayoutParams(width,height);
		merchantLogo.setAdjustViewBounds(true);
		merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		merchantLogoLayout.setMargins(startX, startY, 0, 0);
		merchantLogo.setLayoutParams(merchantLogoLayout);
		lp = layoutOfferTitle.getLayoutParams();
	    ((ViewGroup.MarginLayoutParams) lp).setMargins(offerTitleX,offerTitleY,0,0);
		layoutOfferTitle.setLayoutParams(lp);
		
		// Code box 380 by 195 at (323, 166-4=162).
		rl = new RelativeLayout.LayoutParams(380,195); rl.setMargins(offerTitleX, endY-4, 0, 0);
		layoutCouponCode.setLayoutParams(rl);
		
		lp = layoutButtons.getLayoutParams(); 
		((ViewGroup.MarginLayoutParams) lp).setMargins(3, marginY, 0, 0);
		layoutButtons.setLayoutParams(lp);
		
		// fontFix 2 gives 2+10=12 sp for the prompt text.
		txtDidThisWork.setTextSize(fontFix+10);
		btnRedeemInstruction.setVisibility(View.VISIBLE);
		btnRedeemInstruction.setAdjustViewBounds(true);
		btnRedeemInstruction.setMaxWidth(10);
		btnRedeemInstruction.setMaxHeight(10);
		// A 35 by 35 box replaces the icon's params after the 10 px caps are set.
		FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(35,35);
		btnRedeemInstruction.setLayoutParams(ll);		
		// Instructions at the fixed point (665,90).
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); rl.setMargins(665, 90, 0, 0);
		layoutRedeemInstructions.setLayoutParams(rl);
		
		// Footer 384 by 54 at (321,360).
		rl = new RelativeLayout.LayoutParams(384,54); rl.setMargins(321, 360,0, 0);
		frmLayoutFooter.setLayoutParams(rl);
	}
	/**
	 * Worked numbers: endX 37+92=129, endY 19+92=111, title at (129+59=188, 19+46-10=55), and
	 * marginY 30 puts the button row 30 px down.
	 */
	public void drawScreen_160_320_480() {
		
		
		bgRedeem.setImageResource(parcelHelper.getDrawableId("bg_redeem_15"));
		width=92; height=92; startX=37; startY=19; marginX=59; marginY=30;
		endX = startX+width; endY = startY+height; 
		offerTitleX = endX+marginX; offerTitleY = startY+(height/2)-10;
				
		merchantLogoLayout = new RelativeLayout.LayoutParams(width,height);
		merchantLogo.setAdjustViewBounds(true);
		merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		merchantLogoLayout.setMargins(startX, startY, 0, 0);
		merchantLogo.setLayoutParams(merchantLogoLayout);
		lp = layoutOfferTitle.getLayoutParams();
	    ((ViewGroup.MarginLayoutParams) lp).setMargins(offerTitleX,offerTitleY,0,0);
		layoutOfferTitle.setLayoutParams(lp);
		
		// Code box 252 by 132 at (188, 111-4=107).
		rl = new RelativeLayout.LayoutParams(252,132); rl.setMargins(offerTitleX, endY-4, 0, 0);
		layoutCouponCode.setLayoutParams(rl);
		
		lp = layoutButtons.getLayoutParams(); 
		((ViewGroup.MarginLayoutParams) lp).setMargins(3, marginY, 0, 0);
		layoutButtons.setLayoutParams(lp);
		
		// A fixed 12 sp here, where some other methods derive the size from fontFix.
		txtDidThisWork.setTextSize((float) 12);
		FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(18,18);
		btnRedeemInstruction.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		btnRedeemInstruction.setVisibility(View.VISIBLE);
		btnRedeemInstruction.setLayoutParams(ll);
		// Instructions at the fixed point (425,68).
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); rl.setMargins(425, 68, 0, 0);
		layoutRedeemInstructions.setLayoutParams(rl);
		
		// Footer 256 by 33 at (188,242).
		rl = new RelativeLayout.LayoutParams(256,33); rl.setMargins(offerTitleX, 242,0, 0);
		frmLayoutFooter.setLayoutParams(rl);
		
	}
	
	/**
	 * Worked numbers: endX 96+139=235, endY 34+139=173, title at (235+88=323, 34+69-10=93), with
	 * 139/2 truncated to 69.
	 */
	public void drawScreen_160_480_800() {

		bgRedeem.setImageResource(parcelHelper.getDrawableId("bg_redeem_166"));
		width=139; height=139; startX=96; startY=34; marginX=88;
		endX = startX+width; endY = startY+height; 
		offerTitleX = endX+marginX; offerTitleY = startY+(height/2)-10;
				
		merchantLogoLayout = new RelativeLayout.LayoutParams(width,height);
		merchantLogo.setAdjustViewBounds(true);
		merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		merchantLogoLayout.setMargins(startX, startY, 0, 0);
		merchantLogo.setLayoutParams(merchantLogoLayout);
		lp = layoutOfferTitle.getLayoutParams();
	    ((ViewGroup.MarginLayoutParams) lp).setMargins(offerTitleX,offerTitleY,0,0);
		layoutOfferTitle.setLayoutParams(lp);
		
		cOfferTitleText.setSingleLine(true);
		// Code box 380 by 196 at (323, 173-4=169).
		rl = new RelativeLayout.LayoutParams(380,196); rl.setMargins(offerTitleX, endY-4, 0, 0);
		layoutCouponCode.setLayoutParams(rl);
		
		lp = layoutButtons.getLayoutParams(); 
		((ViewGroup.MarginLayoutParams) lp).setMargins(3, marginY, 0, 0);
		layoutButtons.setLayoutParams(lp);
		txtDidThisWork.setTextSize((float) 16);
		btnRedeemInstruction.setVisibility(View.VISIBLE);
		// Instructions at (96+580, 34+75) = (676,109).
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); rl.setMargins(startX+580, startY+75, 0, 0);
		layoutRedeemInstructions.setLayoutParams(rl);
		// Footer 383 by 60 at (323, 34+332=366).
		rl = new RelativeLayout.LayoutParams(383,60); rl.setMargins(offerTitleX, startY+332,0, 0);
		frmLayoutFooter.setLayoutParams(rl);
		
	}
	/**
	 * Worked numbers: endX 124+138=262, endY 35+138=173, title at (350, 35+69-10=94). dpiFix and
	 * fontFix are assigned, but the sizes below are literals.
	 */
	public void drawScreen_160_480_854() {

		bgRedeem.setImageResource(parcelHelper.getDrawableId("bg_redeem_17"));
		width=138; height=138; startX=124; startY=35; dpiFix=12; fontFix=2; marginX=88;
		endX = startX+width; endY = startY+height; 
		offerTitleX = endX+marginX; offerTitleY = startY+(height/2)-10;
				
		merchantLogoLayout = new RelativeLayout.LayoutParams(width,height);
		merchantLogo.setAdjustViewBounds(true);
		merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		merchantLogoLayout.setMargins(startX, startY, 0, 0);
		merchantLogo.setLayoutParams(merchantLogoLayout);
		lp = layoutOfferTitle.getLayoutParams();
	    ((ViewGroup.MarginLayoutParams) lp).setMargins(offerTitleX,offerTitleY,0,0);
		layoutOfferTitle.setLayoutParams(lp);
		cOfferTitleText.setSingleLine(true);
		
		// Code box 380 by 195 at (350, 173-3=170).
		rl = new RelativeLayout.LayoutParams(380,195); rl.setMargins(offerTitleX, endY-3, 0, 0);
		layoutCouponCode.setLayoutParams(rl);
		
		lp = layoutButtons.getLayoutParams(); 
		((ViewGroup.MarginLayoutParams) lp).setMargins(3, marginY, 0, 0);
		layoutButtons.setLayoutParams(lp);
		
		txtDidThisWork.setTextSize((float) 18);
		btnRedeemInstruction.setVisibility(View.VISIBLE);
		btnRedeemInstruction.setAdjustViewBounds(true);
		btnRedeemInstruction.setMaxWidth(10);
		btnRedeemInstruction.setMaxHeight(10);
		// Instructions at (124+580, 35+75) = (704,110).
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); rl.setMargins(startX+580, startY+75, 0, 0);
		layoutRedeemInstructions.setLayoutParams(rl);
		
		// Footer 380 by 58 at (350, 35+330=365).
		rl = new RelativeLayout.LayoutParams(380,58); rl.setMargins(offerTitleX, startY+330,0, 0);
		frmLayoutFooter.setLayoutParams(rl);
		
	}
	/**
	 * Worked numbers: endX 66+68=134, endY 15+68=83, title at (134+43=177, 15+34-9=40); this size
	 * uses 9 rather than 10 for the title's upward shift.
	 */
	public void drawScreen_120_240_432() {
		
		bgRedeem.setImageResource(parcelHelper.getDrawableId("bg_redeem_18"));
		width=68; height=68; startX=66; startY=15; marginX=43; marginY=30;
		endX = startX+width; endY = startY+height; 
		offerTitleX = endX+marginX; offerTitleY = startY+(height/2)-9;
				
		merchantLogoLayout = new RelativeLayout.LayoutParams(width,height);
		merchantLogo.setAdjustViewBounds(true);
		merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		merchantLogoLayout.setMargins(startX, startY, 0, 0);
		merchantLogo.setLayoutParams(merchantLogoLayout);
		lp = layoutOfferTitle.getLayoutParams();
	    ((ViewGroup.MarginLayoutParams) lp).setMargins(offerTitleX,offerTitleY,0,0);
		layoutOfferTitle.setLayoutParams(lp);
		
		// Code box 190 by 98 at (177, 83-3=80).
		rl = new RelativeLayout.LayoutParams(190,98); rl.setMargins(offerTitleX, endY-3, 0, 0);
		layoutCouponCode.setLayoutParams(rl);
		
		
		lp = layoutButtons.getLayoutParams(); 
		((ViewGroup.MarginLayoutParams) lp).setMargins(3, marginY, 0, 0);
		layoutButtons.setLayoutParams(lp);
		
		txtDidThisWork.setTextSize((float) 13);
		btnRedeemInstruction.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(18,18);
		btnRedeemInstruction.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		btnRedeemInstruction.setVisibility(View.VISIBLE);
		btnRedeemInstruction.setLayoutParams(ll);
		// Instructions at the fixed point (348,50).
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); rl.setMargins(348, 50, 0, 0);
		layoutRedeemInstructions.setLayoutParams(rl);
		// Footer 190 by 25 at (177,180).
		rl = new RelativeLayout.LayoutParams(190,25); rl.setMargins(offerTitleX, 180,0, 0);
		frmLayoutFooter.setLayoutParams(rl);
		
	}
	/**
	 * Worked numbers: endX 49+68=117, endY 14+68=82, title at (117+43=160, 14+34-9=39).
	 */
	public void drawScreen_120_240_400() {
		
				
		bgRedeem.setImageResource(parcelHelper.getDrawableId("bg_redeem_166"));
		width=68; height=68; startX=49; startY=14; marginX=43; marginY=30;
		endX = startX+width; endY = startY+height; 
		offerTitleX = endX+marginX; offerTitleY = startY+(height/2)-9;
				
		merchantLogoLayout = new RelativeLayout.LayoutParams(width,height);
		merchantLogo.setAdjustViewBounds(true);
		merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		merchantLogoLayout.setMargins(startX, startY, 0, 0);
		merchantLogo.setLayoutParams(merchantLogoLayout);
		lp = layoutOfferTitle.getLayoutParams();
	    ((ViewGroup.MarginLayoutParams) lp).setMargins(offerTitleX,offerTitleY,0,0);
		layoutOfferTitle.setLayoutParams(lp);
		
		// Code box 193 by 100 at (160, 82-3=79).
		rl = new RelativeLayout.LayoutParams(193,100); rl.setMargins(offerTitleX, endY-3, 0, 0);
		layoutCouponCode.setLayoutParams(rl);
		
		
		lp = layoutButtons.getLayoutParams(); 
		((ViewGroup.MarginLayoutParams) lp).setMargins(3, marginY, 0, 0);
		layoutButtons.setLayoutParams(lp);
		
		txtDidThisWork.setTextSize((float) 14);
		
		FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(18,18);
		btnRedeemInstruction.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		btnRedeemInstruction.setVisibility(View.VISIBLE);
		btnRedeemInstruction.setLayoutParams(ll);
		// Instructions at the fixed point (335,50).
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); rl.setMargins(335, 50, 0, 0);
		layoutRedeemInstructions.setLayoutParams(rl);
		
		// Footer 193 by 26 at (160,180).
		rl = new RelativeLayout.LayoutParams(193,26); rl.setMargins(offerTitleX, 180,0, 0);
		frmLayoutFooter.setLayoutParams(rl);
		
	}
	/**
	 * Worked numbers: endX 13+67=80, endY 17+67=84, title at (80+42=122, 17+33-7=43), with 67/2
	 * truncated to 33 and an upward shift of 7.
	 */
	public void drawScreen_120_240_320() {
		
		bgRedeem.setImageResource(parcelHelper.getDrawableId("bg_redeem_133"));
		width=67; height=67; startX=13; startY=17; marginX=42; marginY=25;
		endX = startX+width; endY = startY+height; 
		offerTitleX = endX+marginX; offerTitleY = startY+(height/2)-7;
				
		merchantLogoLayout = new RelativeLayout.LayoutParams(width,height);
		merchantLogo.setAdjustViewBounds(true);
		merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		merchantLogoLayout.setMargins(startX, startY, 0, 0);
		merchantLogo.setLayoutParams(merchantLogoLayout);
		lp = layoutOfferTitle.getLayoutParams();
	    ((ViewGroup.MarginLayoutParams) lp).setMargins(offerTitleX,offerTitleY,0,0);
		layoutOfferTitle.setLayoutParams(lp);
		
		// Code box 185 by 95 at (122, 84-4=80).
		rl = new RelativeLayout.LayoutParams(185,95); rl.setMargins(offerTitleX, endY-4, 0, 0);
		layoutCouponCode.setLayoutParams(rl);
		
		
		lp = layoutButtons.getLayoutParams(); 
		((ViewGroup.MarginLayoutParams) lp).setMargins(3, marginY, 0, 0);
		layoutButtons.setLayoutParams(lp);
		
		txtDidThisWork.setTextSize((float) 12);
		// Footer 185 by 26 at (122,177).
		rl = new RelativeLayout.LayoutParams(185,26); rl.setMargins(offerTitleX, 177,0, 0);
		frmLayoutFooter.setLayoutParams(rl);
		
		FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(18,18);
		btnRedeemInstruction.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		btnRedeemInstruction.setVisibility(View.VISIBLE);
		btnRedeemInstruction.setLayoutParams(ll);
		// Instructions at the fixed point (287,50).
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); rl.setMargins(287, 50, 0, 0);
		layoutRedeemInstructions.setLayoutParams(rl);
		
		// Here the location is forced onto one line with no padding, where the larger sizes let it
		// wrap.
		cVoucherLocation.setPadding(0, 0, 0, 0);
		cVoucherLocation.setSingleLine(true);

		
	}
	/**
	 * Worked numbers: dpiFix 5 and fontFix 10. endX 96+138=234, endY 37+138=175, title at
	 * (234+88=322, 37+69-10=96).
	 */
	public void drawScreen_120_480_800() {

		bgRedeem.setImageResource(parcelHelper.getDrawableId("bg_redeem_166"));
		width=138; height=138; startX=96; startY=37; dpiFix=5; marginX=88; fontFix=10;
		endX = startX+width; endY = startY+height; 
		offerTitleX = endX+marginX; offerTitleY = startY+(height/2)-10;
				
		merchantLogoLayout = new RelativeLayout.LayoutParams(width,height);
		merchantLogo.setAdjustViewBounds(true);
		merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		merchantLogoLayout.setMargins(startX, startY, 0, 0);
		merchantLogo.setLayoutParams(merchantLogoLayout);
		lp = layoutOfferTitle.getLayoutParams();
	    ((ViewGroup.MarginLayoutParams) lp).setMargins(offerTitleX,offerTitleY,0,0);
		layoutOfferTitle.setLayoutParams(lp);
		cOfferTitleText.setSingleLine(true);
		// 12+5=17 sp for both title and merchant name.
		cOfferTitleText.setTextSize(12+dpiFix);
		cMerchantNameText.setTextSize(12+dpiFix);

		// Code box 377+5=382 by 190+5=195 at (322, 175-3=172).
		rl = new RelativeLayout.LayoutParams(377+dpiFix,190+dpiFix); rl.setMargins(offerTitleX, endY-3, 0, 0);
		layoutCouponCode.setLayoutParams(rl);
		
		// The cast binds only to 10, and the float sum is 10+10=20 sp; the code text becomes
		// 18+10=28 sp.
		cShowToRetailer.setTextSize((float) 10+fontFix);
		cCodeText.setTextSize((float) 18+fontFix);
		// One 50 by 50 params object with a 5 px right margin is given to both tick and cross, so
		// changing it later would resize both.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(50,50);
		ll.setMargins(0,0,5, 0);
		
		lp = layoutButtons.getLayoutParams(); 
		((ViewGroup.MarginLayoutParams) lp).setMargins(3, marginY, 0, 0);
		layoutButtons.setLayoutParams(lp);
		btnTick.setLayoutParams(ll);
		btnCross.setLayoutParams(ll);
		
		txtDidThisWork.setTextSize((float) 12+fontFix);
		btnRedeemInstruction.setVisibility(View.VISIBLE);
		btnRedeemInstruction.setAdjustViewBounds(true);
		btnRedeemInstruction.setMaxWidth(10);
		btnRedeemInstruction.setMaxHeight(10);
		// Instructions at (96+590, 37+70) = (686,107).
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); rl.setMargins(startX+590, startY+70, 0, 0);
		layoutRedeemInstructions.setLayoutParams(rl);
		// Footer 378+5=383 by 77+5=82 at (322, 37+337=374).
		rl = new RelativeLayout.LayoutParams(378+dpiFix,77+dpiFix); rl.setMargins(offerTitleX, startY+337,0, 0);
		frmLayoutFooter.setLayoutParams(rl);
		cVoucherLocation.setSingleLine(false);
		

	}
	
	/**
	 * Worked numbers: marginX 120, so offerTitleX is 208+186+120+120/12 = 524, and offerTitleY is
	 * 43+104-12 = 135. The background is stretched with FIT_XY to fill its view.
	 */
	public void drawScreen_320_720_1280() {
		
		bgRedeem.setImageResource(parcelHelper.getDrawableId("bg_redeem_17"));
		bgRedeem.setScaleType(ImageView.ScaleType.FIT_XY);
		width=208; height=208; startX=186; startY=43; dpiFix=15; marginX=100+20; fontFix=2; 
		endX = startX+width; endY = startY+height; 
		offerTitleX = endX+marginX+(marginX/12); offerTitleY = startY+(height/2)-12;
				
		merchantLogoLayout = new RelativeLayout.LayoutParams(width,height);
		merchantLogo.setAdjustViewBounds(true);
		merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		merchantLogoLayout.setMargins(startX, startY, 0, 0);
		merchantLogo.setLayoutParams(merchantLogoLayout);
		lp = layoutOfferTitle.getLayoutParams();
	    ((ViewGroup.MarginLayoutParams) lp).setMargins(offerTitleX,offerTitleY,0,0);
		layoutOfferTitle.setLayoutParams(lp);
		
		cOfferTitleText.setSingleLine(true);
		cOfferTitleText.setTextSize((float)  16+fontFix);
		cMerchantNameText.setTextSize((float)  16+fontFix);

		// Code box 550+15=565 by 280+15=295, shifted 5 px right to (529, 251-4=247).
		rl = new RelativeLayout.LayoutParams(550+dpiFix,280+dpiFix); rl.setMargins(offerTitleX+5, endY-4, 0, 0);
		layoutCouponCode.setLayoutParams(rl);
		
		cShowToRetailer.setTextSize((float) 12+fontFix);
		cCodeText.setTextSize((float) 25+fontFix);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(85,85);
		ll.setMargins(0,0,10, 0);
		
		lp = layoutButtons.getLayoutParams(); 
		((ViewGroup.MarginLayoutParams) lp).setMargins(12, marginY+18, 0, 0);
		layoutButtons.setLayoutParams(lp);
		btnTick.setLayoutParams(ll);
		btnCross.setLayoutParams(ll);
		
		txtDidThisWork.setTextSize((float) 10+fontFix);
		btnRedeemInstruction.setVisibility(View.VISIBLE);
		btnRedeemInstruction.setAdjustViewBounds(true);
		btnRedeemInstruction.setMaxWidth(10);
		btnRedeemInstruction.setMaxHeight(10);
		// Instructions at (186+800, 43+130) = (986,173).
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); rl.setMargins(startX+800, startY+130, 0, 0);
		layoutRedeemInstructions.setLayoutParams(rl);
		// Footer 555+15=570 by 65+15=80 at (524, 43+502=545).
		rl = new RelativeLayout.LayoutParams(555+dpiFix,65+dpiFix); rl.setMargins(offerTitleX, startY+502,0, 0);
		frmLayoutFooter.setLayoutParams(rl);
		
		cVoucherLocation.setSingleLine(false);
		

	}
	
	/**
	 * Worked numbers: endX 140+228=368, endY 42+228=270, title at (368+115=483, 42+114-12=144).
	 * fontFix 5 makes title and merchant text 21 sp.
	 */
	public void drawScreen_320_768_1280() {
		
		bgRedeem.setImageResource(parcelHelper.getDrawableId("bg_redeem_166"));
		bgRedeem.setScaleType(ImageView.ScaleType.FIT_XY);
		width=228; height=228; startX=140; startY=42; dpiFix=15; marginX=100+15; fontFix=5; 
		endX = startX+width; endY = startY+height; 
		offerTitleX = endX+marginX+0; offerTitleY = startY+(height/2)-12;
				
		merchantLogoLayout = new RelativeLayout.LayoutParams(width,height);
		merchantLogo.setAdjustViewBounds(true);
		merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		merchantLogoLayout.setMargins(startX, startY, 0, 0);
		merchantLogo.setLayoutParams(merchantLogoLayout);
		lp = layoutOfferTitle.getLayoutParams();
	    ((ViewGroup.MarginLayoutParams) lp).setMargins(offerTitleX,offerTitleY,0,0);
		layoutOfferTitle.setLayoutParams(lp);
		
		cOfferTitleText.setSingleLine(true);
		cOfferTitleText.setTextSize((float)  16+fontFix);
		cMerchantNameText.setTextSize((float)  16+fontFix);

		// Code box 530+15=545 by 300+15=315 at (488, 270-6=264).
		rl = new RelativeLayout.LayoutParams(530+dpiFix,300+dpiFix); rl.setMargins(offerTitleX+5, endY-6, 0, 0);
		layoutCouponCode.setLayoutParams(rl);
		
		cShowToRetailer.setTextSize((float) 12+fontFix);
		cCodeText.setTextSize((float) 25+fontFix);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(85,85);
		ll.setMargins(0,0,12, 0);
		
		lp = layoutButtons.getLayoutParams(); 
		((ViewGroup.MarginLayoutParams) lp).setMargins(12, marginY+25, 0, 0);
		layoutButtons.setLayoutParams(lp);
		
		btnTick.setLayoutParams(ll);
		btnCross.setLayoutParams(ll);
		
		txtDidThisWork.setTextSize((float) 12+fontFix);
		btnRedeemInstruction.setVisibility(View.VISIBLE);
		btnRedeemInstruction.setAdjustViewBounds(true);
		btnRedeemInstruction.setMaxWidth(10);
		btnRedeemInstruction.setMaxHeight(10);
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); rl.setMargins(startX+800, startY+130, 0, 0);
		layoutRedeemInstructions.setLayoutParams(rl);
		// Footer 556+15=571 by 72+15=87 at (482, 42+543=585).
		rl = new RelativeLayout.LayoutParams(556+dpiFix,72+dpiFix); rl.setMargins(offerTitleX-1, startY+543,0, 0);
		frmLayoutFooter.setLayoutParams(rl);
		
		cVoucherLocation.setSingleLine(false);
		// The explicit SP unit gives the same units as the one-argument setTextSize; both location
		// and date are fixed at 12 sp.
		cVoucherLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		cVoucherRedemptionDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		

	}
	/**
	 * Worked numbers: endX 176+208=384, endY 42+208=250, title at (384+100+10=494, 42+104-12=134);
	 * text sizes are 18 sp for the title, 14 for the hint and 27 for the code.
	 */
	public void drawScreen_HTC_ONE_X()
	{
		bgRedeem.setImageResource(parcelHelper.getDrawableId("bg_redeem_17"));
		bgRedeem.setScaleType(ImageView.ScaleType.FIT_XY);
		width=208; height=208; startX=176; startY=42; dpiFix=10; marginX=100; fontFix=2; 
		endX = startX+width; endY = startY+height; 
		offerTitleX = endX+marginX+10; offerTitleY = startY+(height/2)-12;
				
		merchantLogoLayout = new RelativeLayout.LayoutParams(width,height);
		merchantLogo.setAdjustViewBounds(true);
		merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		merchantLogoLayout.setMargins(startX, startY, 0, 0);
		merchantLogo.setLayoutParams(merchantLogoLayout);
		lp = layoutOfferTitle.getLayoutParams();
	    ((ViewGroup.MarginLayoutParams) lp).setMargins(offerTitleX,offerTitleY,0,0);
		layoutOfferTitle.setLayoutParams(lp);
		
		cOfferTitleText.setSingleLine(true);
		cOfferTitleText.setTextSize((float)  16+fontFix);
		cMerchantNameText.setTextSize((float)  16+fontFix);

		// Code box 520+10=530 by 280+10=290 at (494, 250-4=246).
		rl = new RelativeLayout.LayoutParams(520+dpiFix,280+dpiFix); rl.setMargins(offerTitleX, endY-4, 0, 0);
		layoutCouponCode.setLayoutParams(rl);
		
		cShowToRetailer.setTextSize((float) 12+fontFix);
		cCodeText.setTextSize((float) 25+fontFix);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(85,85);
		ll.setMargins(0,0,10, 0);
		
		lp = layoutButtons.getLayoutParams(); 
		((ViewGroup.MarginLayoutParams) lp).setMargins(12, marginY+18, 0, 0);
		layoutButtons.setLayoutParams(lp);
		btnTick.setLayoutParams(ll);
		btnCross.setLayoutParams(ll);
		
		txtDidThisWork.setTextSize((float) 10+fontFix);
		btnRedeemInstruction.setVisibility(View.VISIBLE);
		btnRedeemInstruction.setAdjustViewBounds(true);
		btnRedeemInstruction.setMaxWidth(10);
		btnRedeemInstruction.setMaxHeight(10);
		// Instructions at (176+800, 42+130) = (976,172).
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); rl.setMargins(startX+800, startY+130, 0, 0);
		layoutRedeemInstructions.setLayoutParams(rl);
		// Footer 530 by 80 at (494, 42+502=544).
		rl = new RelativeLayout.LayoutParams(520+dpiFix,70+dpiFix); rl.setMargins(offerTitleX, startY+502,0, 0);
		frmLayoutFooter.setLayoutParams(rl);
		
		cVoucherLocation.setSingleLine(false);
		
	}
	
	
	/**
	 * Same arithmetic as drawScreen_320_720_1280 with startY 65 and dpiFix 25. offerTitleX is 524
	 * and offerTitleY is 65+104-12 = 157.
	 */
	public void drawScreen_320_800_1280() {
		
		bgRedeem.setImageResource(parcelHelper.getDrawableId("bg_redeem_17"));
		bgRedeem.setScaleType(ImageView.ScaleType.FIT_XY);
		width=208; height=208; startX=186; startY=65; dpiFix=25; marginX=100+20; fontFix=2; 
		endX = startX+width; endY = startY+height; 
		offerTitleX = endX+marginX+(marginX/12); offerTitleY = startY+(height/2)-12;
				
		merchantLogoLayout = new RelativeLayout.LayoutParams(width,height);
		merchantLogo.setAdjustViewBounds(true);
		merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		merchantLogoLayout.setMargins(startX, startY, 0, 0);
		merchantLogo.setLayoutParams(merchantLogoLayout);
		lp = layoutOfferTitle.getLayoutParams();
	    ((ViewGroup.MarginLayoutParams) lp).setMargins(offerTitleX,offerTitleY,0,0);
		layoutOfferTitle.setLayoutParams(lp);
		
		cOfferTitleText.setSingleLine(true);
		cOfferTitleText.setTextSize((float)  16+fontFix);
		cMerchantNameText.setTextSize((float)  16+fontFix);

		// Code box 550+25=575 by 280+25=305 at (529, 273-4=269).
		rl = new RelativeLayout.LayoutParams(550+dpiFix,280+dpiFix); rl.setMargins(offerTitleX+5, endY-4, 0, 0);
		layoutCouponCode.setLayoutParams(rl);
		
		cShowToRetailer.setTextSize((float) 12+fontFix);
		cCodeText.setTextSize((float) 25+fontFix);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(85,85);
		ll.setMargins(0,0,10, 0);
		
		lp = layoutButtons.getLayoutParams(); 
		((ViewGroup.MarginLayoutParams) lp).setMargins(12, marginY+18, 0, 0);
		layoutButtons.setLayoutParams(lp);
		btnTick.setLayoutParams(ll);
		btnCross.setLayoutParams(ll);
		
		txtDidThisWork.setTextSize((float) 10+fontFix);
		btnRedeemInstruction.setVisibility(View.VISIBLE);
		btnRedeemInstruction.setAdjustViewBounds(true);
		btnRedeemInstruction.setMaxWidth(10);
		btnRedeemInstruction.setMaxHeight(10);
		// Instructions at (186+800, 65+130) = (986,195).
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); rl.setMargins(startX+800, startY+130, 0, 0);
		layoutRedeemInstructions.setLayoutParams(rl);
		// Footer 555+25=580 by 65+25=90 at (524, 65+502=567).
		rl = new RelativeLayout.LayoutParams(555+dpiFix,65+dpiFix); rl.setMargins(offerTitleX, startY+502,0, 0);
		frmLayoutFooter.setLayoutParams(rl);
		
		cVoucherLocation.setSingleLine(false);
		

	}
	
	
	/**
	 * Used for a null or unrecognised key. Worked numbers: endX 332+265=597, endY 127+265=392,
	 * title at (597+168=765, 127+132-12=247), and fontFix 8 makes the title 21 sp.
	 */
	public void defaultLayout() {

		bgRedeem.setImageResource(parcelHelper.getDrawableId("bg_redeem_default"));
		bgRedeem.setScaleType(ImageView.ScaleType.FIT_XY);
		width=265; height=265; startX=332; startY=127; dpiFix=20; marginX=168; fontFix=8; 
		endX = startX+width; endY = startY+height; 
		offerTitleX = endX+marginX; offerTitleY = startY+(height/2)-12;
				
		merchantLogoLayout = new RelativeLayout.LayoutParams(width,height);
		merchantLogo.setAdjustViewBounds(true);
		merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		merchantLogoLayout.setMargins(startX, startY, 0, 0);
		merchantLogo.setLayoutParams(merchantLogoLayout);
		lp = layoutOfferTitle.getLayoutParams();
	    ((ViewGroup.MarginLayoutParams) lp).setMargins(offerTitleX,offerTitleY,0,0);
		layoutOfferTitle.setLayoutParams(lp);
		
		cOfferTitleText.setSingleLine(true);
		cOfferTitleText.setTextSize((float) 13+fontFix);
		cMerchantNameText.setTextSize((float) 13+fontFix);
		

		// Code box 720+20=740 by 360+20=380 at (765, 392-11=381).
		rl = new RelativeLayout.LayoutParams(720+dpiFix,360+dpiFix); rl.setMargins(offerTitleX, endY-11, 0, 0);
		layoutCouponCode.setLayoutParams(rl);
		
		cShowToRetailer.setTextSize((float) 10+fontFix);
		cCodeText.setTextSize((float) 18+fontFix);
		// One 105 by 105 params object with an 8 px gap is shared by tick and cross; the row sits
		// marginY+45 down, 95 when marginY is 50.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(105,105);
		ll.setMargins(0,0,8, 0);
		
		lp = layoutButtons.getLayoutParams(); 
		((ViewGroup.MarginLayoutParams) lp).setMargins(7, marginY+45, 0, 0);
		layoutButtons.setLayoutParams(lp);
		btnTick.setLayoutParams(ll);
		btnCross.setLayoutParams(ll);
		
		txtDidThisWork.setTextSize((float) 10+fontFix);
		btnRedeemInstruction.setVisibility(View.VISIBLE);
		btnRedeemInstruction.setAdjustViewBounds(true);
		// The cap is 15 px here, against 10 in the smaller layouts; it applies because
		// adjustViewBounds was set just above.
		btnRedeemInstruction.setMaxWidth(15);
		btnRedeemInstruction.setMaxHeight(15);
		// Instructions at (332+1050, 127+120) = (1382,247).
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); rl.setMargins(startX+1050, startY+120, 0, 0);
		layoutRedeemInstructions.setLayoutParams(rl);
		// This footer is the only one placed from endY: 740 by 100 at (765, 392+375=767).
		rl = new RelativeLayout.LayoutParams(720+dpiFix,80+dpiFix); rl.setMargins(offerTitleX, endY+375,0, 0);
		frmLayoutFooter.setLayoutParams(rl);
		
		cVoucherLocation.setSingleLine(false);
		

	}

	 /**
	  * Pulses bg_flashingarea from full opacity down to 20% and back, without stopping.
	  */
	 private void animation(){
	 
	    //Fading animation
	    Animation animation = new AlphaAnimation(1,.2f);
	    // Each pass lasts 600 ms; REVERSE plays every other pass backwards, so one fade out and
	    // back in takes 1200 ms, and INFINITE keeps repeating until the view's animation is
	    // cleared.
	    animation.setDuration(600);
	    animation.setInterpolator(new LinearInterpolator());
	    animation.setRepeatCount(Animation.INFINITE);
	    animation.setRepeatMode(Animation.REVERSE);
	 
	    // start animation
	    ImageView image = (ImageView)findViewById(parcelHelper.getItemId("bg_flashingarea"));
	    image.startAnimation(animation);
	 
	 }
	  
	 /**
	  * Fills the screen after a redemption result arrives, then wires every button. The text and
	  * barcode steps each sit in a try block whose catch is empty, so a failure there leaves the
	  * remaining views in that block as laid out and lets the rest of the method go on.
	  */
	 @Override
	 public void updateLayout() {
		try { 
			 // Kept in a field so that the instructions listener can read it when tapped.
			 redemption = redemptionResultSet.getRedemption();
			
				String couponCode = "";
				// With no code, the text view is hidden and couponCode stays empty, so the setText
				// below writes empty text.
				if(redemption.getCode()!=null) 
				{				
					couponCode = redemption.getCode();
				} else {					
					((TextView)findViewById(parcelHelper.getItemId("ccodeText"))).setVisibility(View.GONE);
				}
				((TextView)findViewById(parcelHelper.getItemId("cVoucherRedemptionDate"))).setText(currentDateTimeString);
				((TextView)findViewById(parcelHelper.getItemId("cOfferTitleText"))).setText(Html.fromHtml(coupon.getName()));
				((TextView)findViewById(parcelHelper.getItemId("cMerchantNameText"))).setText(Html.fromHtml(coupon.getMerchant().getName()));
				((TextView)findViewById(parcelHelper.getItemId("ccodeText"))).setText(Html.fromHtml(couponCode));
				((TextView)findViewById(parcelHelper.getItemId("cVoucherLocation"))).setText(coupon.getAddress1() + " " + coupon.getAddress2() + " " + coupon.getCounty() + " " + coupon.getPostCode() + " " + coupon.getCity());
				
				} catch(Exception ex) {}
				
				
				try {
				// Types 5 and 6 show a barcode image and hide the text code.
				if(coupon.getType() == 5 ||coupon.getType() == 6)
				{
					ImageView couponBarCode = (ImageView) findViewById(parcelHelper.getItemId("couponBarCode"));
					couponBarCode.setTag(coupon.getMerchantId() + "barcode");
					couponBarCode.setVisibility(View.VISIBLE);
	
					// Both config values are read with a null argument and put into the params map
					// under the AppVariables keys the loader is given.
					String imageFullPath = Broker.getDefaultBroker().getSetDefaultConfig(null).getCouponImageUrl();
					String imageFormat = Broker.getDefaultBroker().getSetDefaultConfig(null).getCouponImageFormat();
		    		
		    		HashMap<String, String> imageParams = new HashMap<String, String>();
		    		imageParams.put(AppVariables.IMAGE_PATH_VAR_NAME,imageFullPath); 
		    		imageParams.put(AppVariables.IMAGE_FORMAT_VAR_NAME,imageFormat); 
					imageLoaderBarcodeCache = AsyncImageLoader.getDefaultImageLoader(this);
					
					imageLoaderBarcodeCache.setImageParams(imageParams);
					// Passes false to storeImageInMemory before the request is made.
					imageLoaderBarcodeCache.storeImageInMemory(false);
					// The request key is the coupon id as text, for example 42 gives "42"; the
					// image arrives asynchronously in couponBarCode.
					imageLoaderBarcodeCache.requestBitmapImage(coupon.getId()+"",couponBarCode);
					((TextView)findViewById(parcelHelper.getItemId("ccodeText"))).setVisibility(View.GONE);
				}

		} catch(Exception ex) {}

		
		// Runs outside any try block, so a missing view here throws out of updateLayout.
		if (clickToCallDeal(coupon)) {
			// Setup the ClickToCall button
			String merchantName = coupon.getMerchant().getName();
			if(merchantName != null && merchantName.length() > 0) {
				// htmlEncode escapes characters such as <, > and &, so the name shows literally
				// once Html.fromHtml parses the dialog message; a null or empty name is left as it
				// is.
				merchantName = TextUtils.htmlEncode(merchantName);
			}
			TextView desc = (TextView)findViewById(parcelHelper.getItemId("ccodeHint"));
			CharSequence txtDescription = getResources().getText(parcelHelper.getStringId("redeempage.label.callretailerhint.text"));
			// The hint is shown only when the resource text is non-empty; otherwise the view keeps
			// the visibility the layout gave it.
			if(txtDescription != null && txtDescription.length() > 0) {
				desc.setText(txtDescription);
				desc.setVisibility(View.VISIBLE);
			}
			
			Button btnCallRetailer = (Button)findViewById(parcelHelper.getItemId("callRetailer"));
			btnCallRetailer.setVisibility(View.VISIBLE);
			// Concatenating with "" turns the CharSequence resource into a String pattern, and
			// merchantName fills its format specifier; the result is final so that the listener
			// can capture it.
			final String txtMessage = String.format ("" +
					getResources().getText(parcelHelper.getStringId("deal_phone_dialog_title_text")), merchantName);
			btnCallRetailer.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	                AlertDialog.Builder builder = new AlertDialog.Builder(CouponRedemptionActivity.this);
	                // Non-cancelable, so the back key does not close it; only accept, which calls
	                // makeCall, or reject does.
	                builder.setMessage(Html.fromHtml(txtMessage))
	                    .setCancelable(false)
	                    .setPositiveButton(
	                    		getResources().getText(parcelHelper.getStringId("deal.phone.dialog.button.accept.text"))
	                    		, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
				        		makeCall();
	                        }
	                    })
	                    .setNegativeButton(
		                    		getResources().getText(parcelHelper.getStringId("deal.phone.dialog.button.reject.text"))
		                    		, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                             dialog.cancel();
	                        }
	                    });
	                AlertDialog alert = builder.create();
	                alert.show();
	            }
	        });
			
		}
		
		try {
			// This local variable hides the field of the same name but resolves the same resource
			// id; the tag is the merchant id as text.
			ImageView merchantLogo = (ImageView) findViewById(parcelHelper.getItemId("merchantLogo"));
			merchantLogo.setTag(coupon.getMerchantId()+"");
			AsyncImageLoader imageLoaderMerchantLogo = AsyncImageLoader.getDefaultImageLoader(this);
			// Default params are set here, while the barcode request above used the config's URL
			// and format.
			imageLoaderMerchantLogo.setDefaultImageParams();
			imageLoaderMerchantLogo.requestBitmapImage(coupon.getMerchantId()+"",merchantLogo);
			
		} catch(Exception ex) {}
		
		
		btnRedeemInstructions = (ImageView) findViewById(parcelHelper.getItemId("btn_redeem_instructions"));
		btnRedeemInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Records the page view, then dispatch sends what has been queued.
            	getTracker().trackPageView("/Instructions");
           	    getTracker().dispatch();
                AlertDialog alertDialog = new AlertDialog.Builder(CouponRedemptionActivity.this).create();
                // Reads the redemption stored by the first block and renders its instructions as
                // HTML.
                alertDialog.setMessage( Html.fromHtml(redemption.getInstructions()) );
                alertDialog.setTitle( Html.fromHtml(""+getResources().getText(parcelHelper.getStringId("redeempage_instruction_dialog_label_title_text"))));
                alertDialog.setButton( getResources().getText(parcelHelper.getStringId("redeempage_instruction_dialog_button_close_text")) , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                       btnRedeemInstructions.setEnabled(true);
                    }
                    });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                       btnRedeemInstructions.setEnabled(true);
                    }
                    });
                  alertDialog.show();
                  // Disabling the button after the dialog shows stops repeat taps from opening a
                  // second dialog. The close button, back or a tap outside re-enables it.
                  btnRedeemInstructions.setEnabled(false);
             }
        });
		
		btnRedeemTick = (ImageView) findViewById(parcelHelper.getItemId("btn_redeem_tick"));
		btnRedeemTick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	try {				       
			     	// uniqueId joins coupon id and location id with a hyphen, for example 42 and 7
			     	// give "42-7".
			     	Intent i = new Intent (CouponRedemptionActivity.this, DealInteractionActivity.class);
			     	i.putExtra("uniqueId", coupon.getId()+"-"+coupon.getLocationId() );
			     	i.putExtra("coupon", coupon);
			        startActivity(i);
		    		getTracker().trackPageView("/Exit");
		       	    getTracker().dispatch();
			     	// finish comes after startActivity, so this screen leaves the back stack and
			     	// back from the next screen does not return here. Any exception is caught,
			     	// which leaves the user on this screen.
			     	finish();
            	} catch(Exception ex) {
            	}
             }
        });
		
		btnRedeemCross = (ImageView) findViewById(parcelHelper.getItemId("btn_redeem_cross"));
		btnRedeemCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Cross goes straight to the report flow, without the error dialog.
            	startReportDealActivity();              
             }
        });
	    
	    // Both run only after every listener above has been attached.
	    startTimerOperation();
		getErrorMessages();
	 
	 }
	 
	 
	 @Override
	 public void startReportDealActivity() {
			// Starts from the intent the superclass builds, and setClass only redirects it to
			// ReportDealActivity, so its extras are kept.
			Intent i = getReportDealActivity();
		 	i.setClass(this, ReportDealActivity.class);
			// Request code 22 comes back with the result, so this request can be told apart from
			// others.
			startActivityForResult(i, 22);		    	
		}
	 
	 
}
