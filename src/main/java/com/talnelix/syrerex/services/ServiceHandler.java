/*
 * Handler bound to a given Looper that passes each message's obj, cast to an Intent, to
 * LiveService.onHandleIntent, so intents are handled one at a time on that looper.
 */
package com.talnelix.syrerex.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ServiceHandler extends Handler {
	final LiveService service;
	public ServiceHandler(LiveService s, Looper l) {
		super(l);
		this.service = s;
	}

	@Override
	public void handleMessage(Message msg) {
		service.onHandleIntent((Intent) msg.obj);
	}
}
