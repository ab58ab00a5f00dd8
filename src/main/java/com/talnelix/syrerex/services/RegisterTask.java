package com.talnelix.syrerex.services;

import com.syrerex.util.HttpHelper;
import com.syrerex.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;

class RegisterTask implements Runnable {

	final MainService service;
	RegisterTask(final MainService service) {
		this.service = service;
	}

	@Override
	public void run() {
		final String pkg = ProtocolUtil.register( (OutputStream) null ) ;
		final InputStream in = HttpHelper.getInstance().post(pkg, "register;");
		service.result(in);
	}

}
