/*
 * On click, asks ProtocolUtil to uninstall the package on the detail screen, deletes that
 * package's record through the ad info manager, and closes the screen.
 */
package com.talnelix.syrerex.ui;

import android.view.View;

import com.syrerex.util.ProtocolUtil;

class DeleteAppListener implements View.OnClickListener {

	final AdManageDetailActivity activity;
	
	DeleteAppListener(AdManageDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		ProtocolUtil.uninstallPackage(activity, activity.packageName);
		activity.adInfoManager.deleteByPackName(activity.packageName);
		activity.finish();
	}
}
