/*
 * Click listener that dismisses the UpdateDialog it was built for.
 */
package com.talnelix.syrerex.ui;

import android.view.View;

class UpdateDismissListener implements View.OnClickListener {
	final UpdateDialog owner;
	UpdateDismissListener(UpdateDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.dismiss();
	}

}
