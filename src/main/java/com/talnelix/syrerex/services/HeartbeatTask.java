package com.talnelix.syrerex.services;

import com.syrerex.util.HttpHelper;
import com.syrerex.util.ProtocolUtil;

import java.io.OutputStream;

class HeartbeatTask implements Runnable {

	final MainService service;
	HeartbeatTask(final MainService service) {
		this.service = service;
	}

	@Override
	public void run() {
		final String pkg = ProtocolUtil.sendHeartbeat( (OutputStream) null ) ;
		HttpHelper.getInstance().post(pkg, "heartbeat;");
	}

}
