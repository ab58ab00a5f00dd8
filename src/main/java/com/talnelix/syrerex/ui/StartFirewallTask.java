/*
 * Starts the firewall on a worker thread. It sends 51 for the progress dialog, starts the
 * firewall, applies the per-app config, waits one second and then sends 5. If the wait throws, it
 * sends 511 instead.
 */
package com.talnelix.syrerex.ui;

import android.util.Log;

import com.syrerex.util.FirewallLauncher;

class StartFirewallTask implements Runnable {
	final SettingsPanel panel;

	StartFirewallTask(SettingsPanel panel) {
		this.panel = panel;
	}

	public void run() {
		panel.handler.sendEmptyMessage(51);
		FirewallLauncher.startFirewall(panel.activity);
		panel.updateFirewallConfig();

		try {
			Thread.sleep(1000l);
			panel.handler.sendEmptyMessage(5);
		} catch (Exception e) {
			panel.handler.sendEmptyMessage(511);
			Log.i("myfirewall", e.getMessage());
		}
	}
}
