/*
 * Click listener that dismisses its RootFailDialog; it is the yes action when no other listener is
 * set.
 */
package com.talnelix.syrerex.ui;

import android.view.View;

class RootFailDismissListener implements View.OnClickListener {
	final RootFailDialog owner;
	RootFailDismissListener(RootFailDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.dismiss();
	}

}
