/*
 * Handles Shine's codes: 0 shows a RootFailDialog whose yes button closes it and finishes Shine,
 * and 1 posts shine.delayedStart on shine.handler after 2000 ms. Other codes do nothing.
 */
package com.talnelix.syrerex.ui;

import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler {
	final Shine shine;

	SplashHandler(Shine shine) {
		super();
		this.shine = shine;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			DialogDismissListener listener = new DialogDismissListener(this);
			shine.rootFailDialog = new RootFailDialog(shine);
			shine.rootFailDialog.setOnYesClickListener(listener);
			shine.rootFailDialog.show();
			break;
		case 1:
			shine.handler.postDelayed(shine.delayedStart, 2000l);
			break;
		}
	}
}
