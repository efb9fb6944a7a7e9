/*
 * A frame view that inflates a three-button layout into itself and sends each button tap to one of
 * three abstract hooks, so subclasses decide what each offer type shows. The constructor resolves
 * a ParcelHelper from the default Broker, and selectLayout must be called afterwards, because that
 * call inflates the buttons and attaches the listeners.
 */
package com.allelix.app.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;

public abstract class VoucherTypeSelector extends FrameLayout{

	/**
	 * Set once in the constructor; selectLayout needs it to turn resource names into ids.
	 */
	private ParcelHelper parcelHelper;
	
	public VoucherTypeSelector(Context context) {
		super(context);
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(context);
	}
	
	public abstract void showAsInstoreOffer();
	
	public abstract void showAsOnlineOffer();
	
	public abstract void showAsCallOffer();
	
	/**
	 * Inflates voucher_type_selector into this view and binds each button to its hook. Layout and
	 * view ids are looked up by name through parcelHelper.
	 */
	public void selectLayout(){
		
		LayoutInflater li = LayoutInflater.from(getContext());
		// Passing this as root attaches the inflated layout to this frame and returns the frame,
		// so the lookups below search this view.
		View voucherSelectorLayout = li.inflate(parcelHelper.getLayoutId("voucher_type_selector"), this);
		
		View btnInstore = voucherSelectorLayout.findViewById(parcelHelper.getItemId("btn_instore"));
		View btnOnline = voucherSelectorLayout.findViewById(parcelHelper.getItemId("btn_online"));
		View btnPhoneCall = voucherSelectorLayout.findViewById(parcelHelper.getItemId("btn_phonecall"));
		
		btnInstore.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				showAsInstoreOffer();
			}
			
		});
		
		btnOnline.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				showAsOnlineOffer();
			}
			
		});
		
		btnPhoneCall.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				showAsCallOffer();
			}
			
		});
		
	}

}
