/*
 * Runs on the handler's thread and moves the owning animator forward one unit for each tick
 * message. Once currentProgress reaches the view's max, for example after 50 ticks from 0 when max
 * is 50, it stops the animator.
 */
package com.talnelix.syrerex.ui;

import android.os.Handler;
import android.os.Message;

class AnimHandler extends Handler {

	final CircleProgressAnimator owner;
	
	AnimHandler(CircleProgressAnimator owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		 switch(msg.what)  
	        {  
	        // 16: a timer tick advancing the progress by one step
	        case 16:
	        	// Ticks still queued after stop() has cleared running are dropped here.
	        	if(owner.running) {
	        		owner.currentProgress += 1f;
	        		owner.view.setProgress((int)(owner.currentProgress));
	        		owner.lastUpdateTime = System.currentTimeMillis();
	                  
	                if(owner.currentProgress>=owner.view.max) {
	                	owner.stop();
	                }
	        	  }
	              break; 
	        }  
	}
}
