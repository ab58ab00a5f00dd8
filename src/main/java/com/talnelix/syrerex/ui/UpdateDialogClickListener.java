/*
 * Yes-button handler of the update dialog: closes it and sends code 3, which makes the panel open
 * updateUrl.
 */
package com.talnelix.syrerex.ui;

import android.view.View;

class UpdateDialogClickListener implements View.OnClickListener {

	private final UpdateDialog dialog;

	final SettingsPanel panel;

	UpdateDialogClickListener(SettingsPanel panel, UpdateDialog dialog) {
		this.panel = panel;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
		panel.handler.sendEmptyMessage(3);
	}
}
