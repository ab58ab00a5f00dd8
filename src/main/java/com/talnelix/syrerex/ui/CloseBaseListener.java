/*
 * Click listener that finishes the BaseActivity it was created with.
 */
package com.talnelix.syrerex.ui;

import android.view.View;

class CloseBaseListener implements View.OnClickListener {

	final BaseActivity activity;
	CloseBaseListener(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
