/*
 * Stores shine.isRooted() under ROOTABLE, then sends what 1 if rooted or 0 if not to
 * shine.handler, which handles it on its own looper.
 */
package com.talnelix.syrerex.ui;

import com.syrerex.util.SettingsPrefs;

/**
 * 检测root权限的线程
 * 
 * 
 */
class RootCheckTask implements Runnable {

	/** 父*/
	final Shine shine;
	RootCheckTask(Shine shine) {
		this.shine = shine;
	}
	
	@Override
	public void run() {
		boolean rootable = shine.isRooted();
		SettingsPrefs.setBoolean("ROOTABLE", rootable);
		if(rootable){
			shine.handler.sendEmptyMessage(1);
		}else{
			shine.handler.sendEmptyMessage(0);
		}
	}
}
