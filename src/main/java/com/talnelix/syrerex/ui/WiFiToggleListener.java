/*
 * Handles a click on the Wi-Fi switch of the detail screen. It inverts the switch, sends the
 * matching firewall rule for the shown package, saves the new flag in that package's AD_INFO row,
 * and then refreshes the screen from all three switches.
 */
package com.talnelix.syrerex.ui;

import android.content.ContentValues;
import android.view.View;

import com.talnelix.syrerex.services.FirewallSvc;

class WiFiToggleListener implements View.OnClickListener {

	final AdManageDetailActivity activity;

	WiFiToggleListener(AdManageDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ContentValues contentValues = new ContentValues();
		// rule 10 is Wi-Fi; 1 blocks it, 4 lets it through
		if (activity.wifiToggle.isChecked()) {
			activity.wifiToggle.setChecked(false);
			// forbitNetWiFi holds the opposite of the switch: 1 when Wi-Fi is blocked, 0 when it
			// is allowed.
			contentValues.put("forbitNetWiFi", 1);

			FirewallSvc.updateConfig(
					activity,
					activity.packageName,
					10,
					1);
		} else {
			FirewallSvc.updateConfig(
					activity,
					activity.packageName,
					10,
					4);

			activity.wifiToggle.setChecked(true);
			contentValues.put("forbitNetWiFi", 0);
		}
		String sqlWhere = "PackName = ?";
		String[] arrSqlArg = new String[1];
		arrSqlArg[0] = activity.packageName;
		activity.adInfoManager.update("AD_INFO", contentValues,
				sqlWhere, arrSqlArg);

		// Reads every switch after this one has changed, so the refreshed state includes the new
		// Wi-Fi setting.
		activity.updateState(activity.mobileToggle.isChecked(),
				activity.wifiToggle.isChecked(),
				activity.notifyBarToggle.isChecked(),
				1);
	}

}
