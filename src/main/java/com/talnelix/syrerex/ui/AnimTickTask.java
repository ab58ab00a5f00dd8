/*
 * Timer task that posts one tick message to the animator's handler.
 */
package com.talnelix.syrerex.ui;

import java.util.TimerTask;

class AnimTickTask extends TimerTask {

	CircleProgressAnimator owner;
	@Override
	public void run() {
		owner.handler.obtainMessage(16).sendToTarget();
	}

}
