/*
 * Declares callbacks for activity start, resume, results and the back key.
 */
package com.allelix.app.ui.activity;

import android.content.Intent;

public interface ActivityDelagate {	
	void onActivityStart();
	void onActivityResume();
	void onActivityResultCallBack(int requestCode, int resultCode, Intent data);
	void onBackKeyPressed();
}
