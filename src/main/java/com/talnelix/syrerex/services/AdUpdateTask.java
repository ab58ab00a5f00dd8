/*
 * Runnable that builds a rule-library update request for the version named by the check reply and
 * passes it to MainService.sendADUpdateReq, which downloads and saves the library.
 */
package com.talnelix.syrerex.services;

import com.syrerex.util.ProtocolUtil;

class AdUpdateTask implements Runnable {

	final MainService service;
	private final String version;
	AdUpdateTask(final MainService service, String version) {
		this.service = service;
		this.version = version;
	}

	@Override
	public void run() {
		final String request = ProtocolUtil.sendAdlibUpdate(null, version) ;
		service.sendADUpdateReq(request);
	}

}
