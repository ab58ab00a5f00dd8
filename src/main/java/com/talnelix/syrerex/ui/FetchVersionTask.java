package com.talnelix.syrerex.ui;

import java.io.OutputStream;

import com.syrerex.util.ProtocolUtil;

class FetchVersionTask implements Runnable {

	final SettingsPanel panel;

	FetchVersionTask(SettingsPanel panel) {
		this.panel = panel;
	}

	public void run() {
		String url = ProtocolUtil.checkVersion((OutputStream) null,
				ProtocolUtil.getVersionName(panel.activity));
		panel.checkVersion(url);
	}
}
