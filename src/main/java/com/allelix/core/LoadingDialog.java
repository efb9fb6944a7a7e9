/*
 * Wraps one ProgressDialog built for the given activity; show, dismiss and isShowing pass straight
 * through to it. Since it is a dialog, these calls belong on that activity's UI thread.
 */
package com.allelix.core;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The spinning "loading" dialog shown while a request is on its way.
 */
public class LoadingDialog {

	private ProgressDialog progressDialog;

	public LoadingDialog(Activity activity) {
		progressDialog = new ProgressDialog(activity);
	}

	public void setMessage(String message) {
		progressDialog.setMessage(message);
	}

	public void show() {
		progressDialog.show();
	}

	public boolean isShowing() {
		return progressDialog.isShowing();
	}

	public void dismiss() {
		progressDialog.dismiss();
	}
}
