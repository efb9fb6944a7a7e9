/*
 * Subclass of the app's own Activity base that overrides all five lifecycle and result callbacks
 * with empty bodies, so each one does nothing.
 */
package com.allelix.widget.numberpicker;

import android.content.Intent;

import com.allelix.app.ui.activity.Activity;

public class DatePicker extends Activity {

	@Override
	public void onStartActivity() {
		
	}

	@Override
	public void onActivityPause() {
		
	}

	@Override
	public void onActivityResume() {
		
	}

	/**
	 * The arguments come in the order data, requestCode, resultCode, which is not the order of the
	 * platform's requestCode, resultCode, data.
	 */
	@Override
	public void onActivityResult(Intent data, int requestCode, int resultCode) {
		
	}

	@Override
	public void onActivityCallBack(Intent data) {
		
	}

}
