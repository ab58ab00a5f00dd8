/*
 * Stops the firewall on a worker thread. It sends 61 for the progress dialog, stops the firewall,
 * waits one second and then sends 6. If the wait throws, it sends 611 instead.
 */
package com.talnelix.syrerex.ui;

import android.util.Log;

import com.syrerex.util.FirewallLauncher;

class StopFirewallTask implements Runnable {
	final SettingsPanel panel;

	StopFirewallTask(SettingsPanel panel) {
		this.panel = panel;
	}

	public void run() {
		panel.handler.sendEmptyMessage(61);
		FirewallLauncher.stopFirewall(panel.activity);
		try {
			Thread.sleep(1000l);
			panel.handler.sendEmptyMessage(6);
		} catch (Exception e) {
			panel.handler.sendEmptyMessage(611);
			Log.i("myfirewall", e.getMessage());
		}
	}
}
