/*
 * Listens for connectivity-change broadcasts, logs the network's type, subtype and connection
 * state, and hands the network type to the FirewallSvc's event handler whenever the reported
 * network is connected.
 */
package com.talnelix.syrerex.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draderex.util.DebugLog;

class ConnectivityReceiver extends BroadcastReceiver {
	final FirewallSvc service;
	
	ConnectivityReceiver(final FirewallSvc service) {
		this.service = service;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			
			final NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			DebugLog.logInfo("net", "Network Type: %s, subtype:%s , connected:%s, failover:%s, none:%s ",networkInfo.getTypeName() ,networkInfo.getSubtypeName() , networkInfo.isConnected(), intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER,false), intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false));
			
			int type = networkInfo.getType();

			// A disconnect broadcast leaves the last recorded type as it was; only a connected
			// network replaces it.
			if (networkInfo.isConnected()) {
				service.mEventHandler.setNetType(type);
			}
		}
		
	}

}
