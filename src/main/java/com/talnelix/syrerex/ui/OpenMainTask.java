/*
 * Opens MainActivity and finishes Shine, so back navigation does not return to it.
 */
package com.talnelix.syrerex.ui;

import android.content.Intent;

class OpenMainTask implements Runnable {
	final Shine shine;

	OpenMainTask(Shine shine) {
		this.shine = shine;
	}

	public void run() {

		Intent intent = new Intent(shine, MainActivity.class);
		shine.startActivity(intent);
		shine.finish();
	}
}
