/*
 * Worker-thread step: builds an adlib check request from the stored DBV value, which saveLibRule
 * updates, and hands it to checkAdlibRule.
 */
package com.talnelix.syrerex.ui;

import com.syrerex.util.ProtocolUtil;
import com.syrerex.util.SettingsPrefs;

class LoadDbVersionTask implements Runnable {
	final SettingsPanel panel;

	LoadDbVersionTask(SettingsPanel panel) {
		this.panel = panel;
	}

	public void run() {
		String request = ProtocolUtil.sendAdlibCheck(null,
				SettingsPrefs.getString("DBV"));
		panel.checkAdlibRule(request);
	}
}
