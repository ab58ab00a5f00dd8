/*
 * Builds a register request with ProtocolUtil, posts it through HttpHelper and passes the returned
 * stream to shine.handleServerResponse, all on the thread that runs it.
 */
package com.talnelix.syrerex.ui;

import com.syrerex.util.HttpHelper;
import com.syrerex.util.ProtocolUtil;

import java.io.InputStream;

/**
 * 注册发送到服务器时的线程
 * 
 * 
 */
class RegisterTask implements Runnable {

	/** 父*/
	final Shine shine;
	RegisterTask(Shine shine) {
		this.shine = shine;
	}
	
	@Override
	public void run() {
		String requestContent = ProtocolUtil.register(null);
		InputStream response = HttpHelper.getInstance().post(requestContent, "register;");
		shine.handleServerResponse(response);
	}
}
