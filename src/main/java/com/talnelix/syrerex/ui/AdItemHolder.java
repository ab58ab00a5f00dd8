package com.talnelix.syrerex.ui;

import android.view.View;

/**
 * Keeps a row's view together with its platform count.
 */
class AdItemHolder {
	final AdsManageView owner;
	AdItemHolder(AdsManageView owner) {
		this.owner = owner;
	}
	
	public int platformCount;
	public View itemView;
}
