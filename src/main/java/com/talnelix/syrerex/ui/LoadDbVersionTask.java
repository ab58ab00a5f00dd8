package com.talnelix.syrerex.ui;

import java.io.OutputStream;

import com.syrerex.util.ProtocolUtil;
import com.syrerex.util.SettingsPrefs;

class LoadDbVersionTask implements Runnable {
	final SettingsPanel panel;

	LoadDbVersionTask(SettingsPanel panel) {
		this.panel = panel;
	}

	public void run() {
		String url = ProtocolUtil.sendAdlibCheck((OutputStream) null,
				SettingsPrefs.getString("DBV"));
		panel.checkAdlibRule(url);
	}
}
