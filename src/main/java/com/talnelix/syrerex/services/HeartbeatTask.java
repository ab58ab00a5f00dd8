/*
 * Runnable that builds a heartbeat request and posts it through the shared HttpHelper; the
 * returned response stream is not read.
 */
package com.talnelix.syrerex.services;

import com.syrerex.util.HttpHelper;
import com.syrerex.util.ProtocolUtil;

class HeartbeatTask implements Runnable {

	final MainService service;
	HeartbeatTask(final MainService service) {
		this.service = service;
	}

	@Override
	public void run() {
		final String request = ProtocolUtil.sendHeartbeat( null ) ;
		HttpHelper.getInstance().post(request, "heartbeat;");
	}

}
