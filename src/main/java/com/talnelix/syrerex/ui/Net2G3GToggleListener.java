/*
 * Handles a click on the mobile-data switch of the detail screen. It inverts the switch, applies
 * the matching firewall rule to the shown package, records the new flag in that package's AD_INFO
 * row, and refreshes the screen from all three switches.
 */
package com.talnelix.syrerex.ui;

import android.content.ContentValues;
import android.view.View;

import com.talnelix.syrerex.services.FirewallSvc;

class Net2G3GToggleListener implements View.OnClickListener {

	final AdManageDetailActivity activity;
	
	Net2G3GToggleListener(AdManageDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		ContentValues contentValues = new ContentValues();
		// rule 9 is mobile data; 1 blocks it, 4 lets it through
		if (activity.mobileToggle.isChecked()) {
			activity.mobileToggle.setChecked(false);
			// forbitNet2G3G is stored as the opposite of the switch: 1 when blocked, 0 when
			// allowed.
			contentValues.put("forbitNet2G3G",1);
				
			FirewallSvc.updateConfig(
					activity, 
					activity.packageName, 
					9, 
					1);
			
		} else {
			FirewallSvc.updateConfig(
					activity, 
					activity.packageName, 
					9, 
					4);
			
			activity.mobileToggle.setChecked(true);
			contentValues.put("forbitNet2G3G", 0);
		}

		String sqlWhere = "PackName = ?" ;
		String[] arrSqlArg = new String[1];
		arrSqlArg[0] = activity.packageName;
		// The where clause limits the change to rows whose PackName equals the package on the
		// screen.
		activity.adInfoManager.update("AD_INFO", contentValues, sqlWhere, arrSqlArg);
		
		activity.updateState(activity.mobileToggle.isChecked(),
				activity.wifiToggle.isChecked(),
				activity.notifyBarToggle.isChecked(),
				1);
	}

}
