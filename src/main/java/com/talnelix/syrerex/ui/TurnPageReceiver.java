/*
 * Receiver that hands every broadcast it gets to its MainActivity, down the path a new intent
 * takes.
 */
package com.talnelix.syrerex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the turn-page broadcast to MainActivity, which handles it as it does the same intent.
 */
class TurnPageReceiver extends BroadcastReceiver {
	final MainActivity activity;

	TurnPageReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// onNewIntent is called directly, so the intent does not go through the system's activity
		// start path.
		activity.onNewIntent(intent);
	}
}
