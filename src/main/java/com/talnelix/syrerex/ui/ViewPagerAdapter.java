/*
 * Serves a fixed list of page views to the ViewPager; each page's key object is the view itself,
 * which instantiateItem adds and destroyItem removes.
 */
package com.talnelix.syrerex.ui;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	
	final MainActivity activity;
	
	// 我们的容器，用于盛放view
	public List views;

	public void startUpdate(View container) {

	}

	// 公布初始化view集合，同时给page对象绑定初值
	public ViewPagerAdapter(MainActivity activity, List views) {
		this.activity = activity;
		this.views = views;
	}

	// 销毁每一项
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) views.get(position));

	}

	public void finishUpdate(View container) {
	}

	// 获得数量
	public int getCount() {
		return views.size();
	}

	// 初始化view的每项，这里跟ListView有些类似，把控件一个个添加进去
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) views.get(position), 0);
		// Returning the view itself lets the identity test in isViewFromObject match it with its
		// page.
		return views.get(position);
	}

	// 判断一个view和一个page对象是否有关联，很简单，就是判断他们两个回传参数是不是相等即可
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Returning null means no pager state is saved, and restoreState ignores whatever it is given.
	 */
	public Parcelable saveState() {
		return null;
	}

}
