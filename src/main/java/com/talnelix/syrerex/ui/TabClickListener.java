/*
 * Click listener for a bottom tab: moves MainActivity's static ViewPager to the page index fixed
 * at construction.
 */
package com.talnelix.syrerex.ui;

import android.view.View;

public class TabClickListener implements View.OnClickListener
{
	private int pageIndex = 0;
	final MainActivity mainActivity;

	public TabClickListener(MainActivity mainActivity, int pageIndex)
	{
		this.mainActivity = mainActivity;
		this.pageIndex = pageIndex;
	}

	@Override
	public void onClick(View v)
	{
		MainActivity.viewPager.setCurrentItem(pageIndex);
	}
}
