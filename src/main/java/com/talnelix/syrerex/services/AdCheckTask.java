/*
 * Runnable that builds a rule-library check request carrying the stored "DBV" version and passes
 * it to MainService.sendADReq, which posts and parses it.
 */
package com.talnelix.syrerex.services;

import com.syrerex.util.ProtocolUtil;
import com.syrerex.util.SettingsPrefs;

class AdCheckTask implements Runnable {

	final MainService service;
	AdCheckTask(final MainService service) {
		this.service = service;
	}

	@Override
	public void run() {
		final String request = ProtocolUtil.sendAdlibCheck(null,SettingsPrefs.getString("DBV")) ;
		service.sendADReq(request);
	}

}
