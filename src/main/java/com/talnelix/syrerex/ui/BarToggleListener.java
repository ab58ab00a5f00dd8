/*
 * Handles a click on the notification-bar switch of the detail screen. It inverts the switch,
 * sends the matching firewall rule for the shown package, saves the new flag in that package's
 * AD_INFO row, and then refreshes the screen from all three switches.
 */
package com.talnelix.syrerex.ui;

import android.content.ContentValues;
import android.view.View;

import com.talnelix.syrerex.services.FirewallSvc;

class BarToggleListener implements View.OnClickListener {

	final AdManageDetailActivity activity;

	BarToggleListener(AdManageDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ContentValues contentValues = new ContentValues();
		// rule 11 is the notification bar; 1 blocks it, 4 lets it through
		if (activity.notifyBarToggle.isChecked()) {
			activity.notifyBarToggle.setChecked(false);
			FirewallSvc
					.updateConfig(activity, activity.packageName,
							11,
							1);
			// forbitBar holds the opposite of the switch: 1 when the bar is blocked and the switch
			// is off, 0 when it is allowed.
			contentValues.put("forbitBar", 1);
		} else {
			activity.notifyBarToggle.setChecked(true);
			FirewallSvc
					.updateConfig(activity, activity.packageName,
							11,
							4);
			contentValues.put("forbitBar", 0);
		}
		String sqlWhere = "PackName = ?";
		String[] arrSqlArg = new String[1];
		arrSqlArg[0] = activity.packageName;
		activity.adInfoManager.update("AD_INFO", contentValues,
				sqlWhere, arrSqlArg);

		// This runs after the switch has changed, so the state is built from the new value of
		// every switch.
		activity.updateState(activity.mobileToggle.isChecked(),
				activity.wifiToggle.isChecked(),
				activity.notifyBarToggle.isChecked(),
				1);
	}

}
