/*
 * A Dialog subclass with no behaviour of its own; it only passes construction and onCreate up to
 * Dialog.
 */
package com.allelix.app.ui.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class YesNoDialog extends Dialog{

	public YesNoDialog(Context context) {
		super(context);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
