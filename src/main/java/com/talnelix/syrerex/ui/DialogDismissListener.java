/*
 * Click handler that closes shine.rootFailDialog and then finishes the Shine activity.
 */
package com.talnelix.syrerex.ui;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {
	final SplashHandler handler;

	DialogDismissListener(SplashHandler handler) {
		this.handler = handler;
	}

	public void onClick(View v) {
		handler.shine.rootFailDialog.dismiss();
		handler.shine.finish();
	}
}
