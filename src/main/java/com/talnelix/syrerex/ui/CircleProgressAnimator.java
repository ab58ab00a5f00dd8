/*
 * Holds the tick-driven animation state of a CircleProgress view. AnimTickTask posts ticks to the
 * AnimHandler made here, and each tick advances currentProgress until stop() runs.
 */
package com.talnelix.syrerex.ui;

import android.os.Handler;

import java.util.Timer;

class CircleProgressAnimator {

	final CircleProgress view;
	
	public long lastUpdateTime;
	
	public Handler handler;
	public float currentProgress;
	public boolean running;
	public Timer timer;
	public AnimTickTask timerTask;
	public int startProgress;
	public int maxProgress;
	
	
	public CircleProgressAnimator(CircleProgress view) {
		
		this.view = view;
		this.handler = new AnimHandler(this);
		this.running = false;
		timer = new Timer();
		startProgress = 0;
		maxProgress = 50;
		currentProgress = 0;
	}
	
	public synchronized void stop() {
		if(running) {
			running = false;
			view.max = maxProgress;
			view.setProgress(0);
			view.setSecondaryProgress(0);
			// Only the task is cancelled, so the same Timer can schedule a new task later.
			if(timerTask!=null) {
                timerTask.cancel();
                timerTask = null;
            }
		}
	}
}
