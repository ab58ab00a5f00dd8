/*
 * Click handler that simply finishes the NotCheckActivity it was built with, closing that screen.
 */
package com.talnelix.syrerex.ui;

import android.view.View;

class NotCheckCloseListener implements View.OnClickListener {
	final NotCheckActivity activity;

	NotCheckCloseListener(NotCheckActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
