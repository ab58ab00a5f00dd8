/*
 * Keeps MainActivity's three bottom tabs in step with the ViewPager. When a page is selected, its
 * tab gets a white label, the selected icon and the checkbg background. The other two tabs get
 * gray labels, unselected icons and uncheckbg. The chosen index is also written to the static
 * MainActivity.currentPage, so other code can read which page is showing. Scroll callbacks are
 * ignored; only selection matters.
 */
package com.talnelix.syrerex.ui;

import android.graphics.Color;
import android.support.v4.view.ViewPager;

import com.talnelix.syrerex.R;

public class MainPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final MainActivity activity;
	
	public MainPageChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Nothing needs doing while a page is dragged or settles; the empty bodies only satisfy the
	 * interface.
	 */
	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Only indexes 0, 1 and 2 are handled; any other index changes nothing, including currentPage.
	 */
	public void onPageSelected(int index) {
		switch (index) {
		case 0:
			activity.tab1Label.setTextColor(Color.WHITE);
			activity.tab1Icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_selected));
			activity.tab2Label.setTextColor(Color.GRAY);
			activity.tab2Icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.list_unselected));
			activity.tab3Label.setTextColor(Color.GRAY);
			activity.tab3Icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.more_unselected));
			activity.tab1Layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.checkbg));
			activity.tab2Layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.uncheckbg));
			activity.tab3Layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.uncheckbg));
			MainActivity.currentPage = 0;
			break;
		case 1:
			activity.tab1Label.setTextColor(Color.GRAY);
			activity.tab1Icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_unselected));
			activity.tab2Label.setTextColor(Color.WHITE);
			activity.tab2Icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.list_selected));
			activity.tab3Label.setTextColor(Color.GRAY);
			activity.tab3Icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.more_unselected));
			activity.tab1Layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.uncheckbg));
			activity.tab2Layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.checkbg));
			activity.tab3Layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.uncheckbg));
			// Page 1 reloads its ads only when AdsCheckView.scanDone is false. The flag is then
			// reset, so the next visit reloads unless something sets it true again in between.
			// showAds runs on every visit either way.
			if (!AdsCheckView.scanDone) {
				activity.listController.loadAds();
			}
			AdsCheckView.scanDone = false;
			activity.listController.showAds();
			MainActivity.currentPage = 1;
			break;
		case 2:
			activity.tab1Label.setTextColor(Color.GRAY);
			activity.tab1Icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_unselected));
			activity.tab2Label.setTextColor(Color.GRAY);
			activity.tab2Icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.list_unselected));
			activity.tab3Label.setTextColor(Color.WHITE);
			activity.tab3Icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.more_selected));
			activity.tab1Layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.uncheckbg));
			activity.tab2Layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.uncheckbg));
			activity.tab3Layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.checkbg));
			MainActivity.currentPage = 2;
			break;
		}
	}
}
