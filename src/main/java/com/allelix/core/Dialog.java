package com.allelix.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog Class that is shown as Default layout popup
 * Triggers a Dialog in particular context showing the given Title and 
 * Message with CloseButton and enables to finish the activity based on the 
 * callers arguments 
 *
 */

public class Dialog extends android.app.Dialog implements View.OnClickListener {
	private Context context;
	private String message ;
	private String title ;
	private LinearLayout.LayoutParams layoutParams;
	private Boolean enableCloseButton = true;
	private Boolean finishActivity = false;
	private ParcelHelper parcelHelper;
	/**
	 * Gets the context
	 * @param context refers to the Activity from where it is called to 
	 * trigger the alert Dialog 
	 * 
	 */
	public Dialog(Context context) {
		super(context);
		this.context= context;
	}
	/**
	 * Gets the context, the alert Dialog title and message to 
	 * be shown. Enables or disables the close button
	 * @param context refers to the Activity from where it is called to 
	 * trigger the alert Dialog
	 * @param title The title for the alert Dialog
	 * @param message The message to be shown for the alert Dialog
	 * @param enableCloseButton To show close button or not
	 * 
	 */
	public Dialog(Context context, String title , String message , Boolean enableCloseButton) {
		super(context);
		this.message= message;
		this.title = title;
		this.enableCloseButton = enableCloseButton;
		this.context= context;
	}
	/**
	 * Works like the four-argument form, but a finishActivity of true also finishes the calling
	 * activity when the close button is pressed.
	 */
	public Dialog(Context context, String title, String message, Boolean enableCloseButton, Boolean finishActivity) {
		super(context);
		this.message= message;
		this.title = title;
		this.enableCloseButton = enableCloseButton;
		this.finishActivity = finishActivity;
		this.context=context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Layout and view ids are looked up by name through the ParcelHelper. The error_dialog
		// layout must therefore define dialog_title, dialog_message, layout_dash and btn_close.
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(context);
		setContentView(parcelHelper.getLayoutId("error_dialog")); 
		TextView dialogTitle = (TextView) findViewById(parcelHelper.getItemId("dialog_title"));
		TextView dialogMessage = (TextView) findViewById(parcelHelper.getItemId("dialog_message"));
		View layoutDash  = findViewById(parcelHelper.getItemId("layout_dash"));
		Button dismissButton = (Button) findViewById(parcelHelper.getItemId("btn_close"));
		dismissButton.setOnClickListener(this);
		// Only false hides the close button. A null enableCloseButton throws here when it is
		// unboxed.
		if(enableCloseButton == false){
			dismissButton.setVisibility(View.GONE);
		}
		// A null title hides both the title and the dash view. An empty string still shows them.
		if(title == null){
			dialogTitle.setVisibility(View.GONE);
			layoutDash .setVisibility(View.GONE);
		}
		else{
			dialogTitle.setText(title);
		}
		// A null message hides the message view, while an empty string leaves an empty view
		// showing.
		if(message == null){
			dialogMessage.setVisibility(View.GONE);
		}
		else
			dialogMessage.setText(message);
		if(layoutParams != null){
			
			// The params go on the shown layout, whose parent is the window's content frame
			View customView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
			customView.setLayoutParams(new FrameLayout.LayoutParams(layoutParams));
			customView.invalidate();
		}
	}
	public void setDialogLayoutParams(LinearLayout.LayoutParams layoutParams) {
		this.layoutParams = layoutParams;
	}
	@Override
	public void onClick(View v) {
		this.dismiss();
		// The context is cast to Activity only when finishActivity is true, so any other context
		// works as long as the flag stays false.
		if (finishActivity == true){
			Activity activity = (Activity) context;
			activity.finish();
		}
	}
}
