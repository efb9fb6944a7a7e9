/*
 * Shows a toast whose view is the error dialog layout, with an optional title and message, the
 * close button hidden and a black background. It is centred vertically and lasts LENGTH_LONG
 * unless setDuration is called before showToast.
 */
package com.allelix.app.ui.listactivity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;

public class Toast {
	/**
	 * Instance: Context
	 */
	private Context context;
	/**
	 * Instance: ParcelHelper
	 */
	private ParcelHelper parcelHelper;
	/**
	 * Instance: int
	 */
	private int duration = android.widget.Toast.LENGTH_LONG;

	public Toast(Context context) {
		this.context = context;
	}

	public void showToast(String title, String message) {
		// Fetched on each call from the stored context, not in the constructor.
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(
				context);

		LayoutInflater inflater = LayoutInflater.from(context);
		// With a null root, the layout's own root layout_ attributes are not applied.
		View layout = inflater.inflate(parcelHelper.getLayoutId("error_dialog"),
				(ViewGroup) null);

		TextView viewTitle = (TextView) layout
				.findViewById(parcelHelper.getItemId("dialog_title"));

		TextView viewMessage = (TextView) layout
				.findViewById(parcelHelper.getItemId("dialog_message"));
		View layoutDash = layout
				.findViewById(parcelHelper.getItemId("layout_dash"));
		Button btnClose = (Button) layout
				.findViewById(parcelHelper.getItemId("btn_close"));

		btnClose.setVisibility(View.GONE);

		layout.setBackgroundColor(Color.BLACK);

		// A null title hides both the title and the dash separator under it. An empty string still
		// shows them.
		if (title == null) {
			viewTitle.setVisibility(View.GONE);
			layoutDash.setVisibility(View.GONE);
		} else {
			viewTitle.setText(title);
		}

		// A null message hides its view; otherwise the text is set as given.
		if (message == null) {
			viewMessage.setVisibility(View.GONE);
		} else {
			viewMessage.setText(message);
		}

		android.widget.Toast toast = new android.widget.Toast(context);
		// Centred vertically with zero x and y offsets.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

}
