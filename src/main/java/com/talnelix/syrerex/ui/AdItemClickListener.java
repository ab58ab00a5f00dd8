/*
 * Opens the detail screen for one entry of the ads list when that entry's information view is
 * clicked. The entry's package name goes to the screen under the "pkg" extra, and clicks on any
 * other view do nothing.
 */
package com.talnelix.syrerex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnelix.syrerex.R;
import com.talnelix.syrerex.model.AppInfo;

class AdItemClickListener implements View.OnClickListener {

	final AdsManageView owner;
	AdItemClickListener(AdsManageView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.ad_information) {
			// the item's position in the list is stored as the view's tag
			int position = Integer.parseInt(v.getTag().toString());
			// The tag position indexes the static adList shared through AdsManageView; a tag that
			// is null, not numeric or out of range throws before any screen starts.
			String packName = ((AppInfo) AdsManageView.adList.get(position)).packageName;
			Intent intent = new Intent().setClass(owner.activity, AdManageDetailActivity.class);
			
			Bundle bundle = new Bundle();
			bundle.putString("pkg", packName);
			intent.putExtras(bundle);
			owner.activity.startActivity(intent);
		}
	}

}
