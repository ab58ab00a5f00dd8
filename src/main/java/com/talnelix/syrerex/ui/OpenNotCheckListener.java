/*
 * Click listener that starts NotCheckActivity from the activity of the ads management view, with
 * no extras.
 */
package com.talnelix.syrerex.ui;

import android.content.Intent;
import android.view.View;

class OpenNotCheckListener implements View.OnClickListener {

	final AdsManageView owner;
	OpenNotCheckListener(AdsManageView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.activity.startActivity(new Intent().setClass(owner.activity, NotCheckActivity.class));
	}
}
