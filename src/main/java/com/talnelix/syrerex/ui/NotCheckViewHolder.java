/*
 * Caches one row's four child views so NotCheckListAdapter.getView can refill a recycled row
 * without findViewById.
 */
package com.talnelix.syrerex.ui;

import android.widget.ImageView;
import android.widget.TextView;

class NotCheckViewHolder {
	final NotCheckListAdapter outerAdapter;

	ImageView icon;

	TextView appName;

	TextView platformCount;

	ImageView checkBox;

	NotCheckViewHolder(NotCheckListAdapter adpt) {
		outerAdapter = adpt;
	}
}
