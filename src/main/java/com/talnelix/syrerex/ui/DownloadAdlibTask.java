package com.talnelix.syrerex.ui;

import java.io.OutputStream;

import com.syrerex.util.ProtocolUtil;

class DownloadAdlibTask implements Runnable {
	final SettingsPanel panel;

	private final String url;

	DownloadAdlibTask(SettingsPanel panel, String url) {
		this.panel = panel;
		this.url = url;
	}

	public void run() {
		String path = ProtocolUtil.sendAdlibUpdate((OutputStream) null, url);
		panel.onAdlibDownloaded(path);
	}
}
