/*
 * Worker-thread step: builds the adlib update request from url and hands it to onAdlibDownloaded,
 * which posts it and saves the reply.
 */
package com.talnelix.syrerex.ui;

import com.syrerex.util.ProtocolUtil;

class DownloadAdlibTask implements Runnable {
	final SettingsPanel panel;

	private final String url;

	DownloadAdlibTask(SettingsPanel panel, String url) {
		this.panel = panel;
		this.url = url;
	}

	public void run() {
		String request = ProtocolUtil.sendAdlibUpdate(null, url);
		panel.onAdlibDownloaded(request);
	}
}
