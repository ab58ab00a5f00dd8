/*
 * Runnable that posts a registration request and hands the response stream to MainService.result,
 * which turns the reply's first value into a stored registration state.
 */
package com.talnelix.syrerex.services;

import com.syrerex.util.HttpHelper;
import com.syrerex.util.ProtocolUtil;

import java.io.InputStream;

class RegisterTask implements Runnable {

	final MainService service;
	RegisterTask(final MainService service) {
		this.service = service;
	}

	@Override
	public void run() {
		final String request = ProtocolUtil.register( null ) ;
		final InputStream in = HttpHelper.getInstance().post(request, "register;");
		service.result(in);
	}

}
