/*
 * Runs on each minute tick while the network is available and starts a heartbeat round when no
 * time is recorded or MainService.timeDiff finds the recorded one due. A round posts a heartbeat,
 * starts a rule-library check, registers when the stored state is "3", and records the current
 * time.
 */
package com.talnelix.syrerex.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrerex.util.ProtocolUtil;
import com.syrerex.util.SettingsPrefs;

import java.text.SimpleDateFormat;

class TimeTickReceiver extends BroadcastReceiver {
	final MainService service;
	
	TimeTickReceiver(final MainService service) {
		this.service = service;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		if (ProtocolUtil.isNetworkAvailable(context)) {
			
			Log.i("myfirewall", "onreceivetimetick");
			boolean sendHeartBeat = true;
			// 获得上次保存时间
			String oldtime = SettingsPrefs.getString("XML_HEARTBEAT");
			if (!oldtime.equals("")) {
				sendHeartBeat = service.timeDiff(oldtime);
			}
			// 获得当前注册状态
			String curregister = SettingsPrefs.getString("XML_REGISTER");

			if (!"".equals(oldtime) && !sendHeartBeat) {

			} else {
				Log.i("myfirewall", "doheartbeat");
				service.heartBeat();
				
				service.addbUpdate();

				if ("3".equals(curregister)) {
					// 注册
					service.register();
					Log.i("myfirewall", "register");
				} 
				
				// 更新心跳时间
				SimpleDateFormat sdfnow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 时间默认格式
				String curr = sdfnow.format(System.currentTimeMillis()); // 获得系统时间
				// Recorded at once, not after the posts finish, since those run on their own
				// threads and are not awaited.
				SettingsPrefs.setString("XML_HEARTBEAT", curr);
			}
		}
	}
}
