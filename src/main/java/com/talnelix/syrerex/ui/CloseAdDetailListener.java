/*
 * Click listener that closes the ad detail screen by finishing its activity.
 */
package com.talnelix.syrerex.ui;

import android.view.View;

class CloseAdDetailListener implements View.OnClickListener {

	final AdManageDetailActivity activity;
	CloseAdDetailListener(AdManageDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
