/*
 * Worker-thread step: builds a version-check request from ProtocolUtil.getVersionName of the
 * panel's activity and hands it to checkVersion, which posts it.
 */
package com.talnelix.syrerex.ui;

import com.syrerex.util.ProtocolUtil;

class FetchVersionTask implements Runnable {

	final SettingsPanel panel;

	FetchVersionTask(SettingsPanel panel) {
		this.panel = panel;
	}

	public void run() {
		String request = ProtocolUtil.checkVersion(null,
				ProtocolUtil.getVersionName(panel.activity));
		panel.checkVersion(request);
	}
}
