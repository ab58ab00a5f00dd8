/*
 * Records the registration result given in msg.what under XML_REGISTER. For result 1, it calls
 * shine.startRegistration again while the XML_REGISTER_TIMES counter is below 3, and after that
 * stores "3".
 */
package com.talnelix.syrerex.ui;

import android.os.Handler;
import android.os.Message;

import com.syrerex.util.SettingsPrefs;

/**
 * 处理注册状态的handler
 * 
 *
 */
class RegisterHandler extends Handler {

	/** 父 */
	final Shine shine;

	/**
	 * 构造方法
	 * @param shine 父
	 */
	RegisterHandler(Shine shine) {
		super();
		this.shine = shine;
	}

	@Override
	public void handleMessage(Message msg ) {
		switch ( msg.what ) {
		case 0:
			SettingsPrefs.setString("XML_REGISTER", "0");
			break;
		case 1:
		{
			SettingsPrefs.setString("XML_REGISTER", "1");
			String registerTimes = SettingsPrefs.getString("XML_REGISTER_TIMES");

			// A missing, blank or unparsable count counts as 0. With a stored "2", times becomes 3
			// and one more retry starts; with "3", no retry happens.
			int times = 0;
			try {
				if(registerTimes != null && !"".equals(registerTimes.trim())) {
					times = Integer.valueOf(registerTimes);
				}
			} catch(Exception ee) {
			}
			if( times < 3 ) {
				times = times+1;
				SettingsPrefs.setString("XML_REGISTER_TIMES", ""+times); //最多重新注册3次
				shine.startRegistration();
			} else {
				SettingsPrefs.setString("XML_REGISTER", "3"); 
			}
		}
			break;
		case 2:
			SettingsPrefs.setString("XML_REGISTER", "2");
			break;
		default:
			break;
		}
	}
}
