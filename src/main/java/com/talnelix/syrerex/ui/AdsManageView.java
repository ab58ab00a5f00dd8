/*
 * Shows the saved ad-scan results as a list. loadAds reads the AD_INFO rows into the static
 * adList, which ScanTask and CheckClickListener also use, and skips flagged packages and packages
 * that are no longer installed. showAds then rebuilds the screen from adList, with one row per
 * package, ordered by platform count from highest to lowest. Only loadAds sets db, so it must run
 * before the uninstalled branch of fillAppInfo can work.
 */
package com.talnelix.syrerex.ui;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrerex.util.AdInfoDao;
import com.talnelix.syrerex.R;
import com.talnelix.syrerex.model.AppInfo;

import java.util.ArrayList;

/**
 * 广告管理view
 */
public class AdsManageView
{
	Activity activity;
	private View rootView;
	private AdInfoDao db;

	/**
	 * 通过app检测，所有检测到广告的app都被存放到系统控件ArrayList中
	 */
	public static ArrayList adList = new ArrayList();

	private Button notCheckBtn; // 不检测名单按钮
	/**
	 * 当前处理的广告列表元素索引
	 */
	private int index;

	private TextView adCountText;

	private ScrollView scrollView; // 滚动控件
	/**
	 * 装有所有广告列表的控件LinearLayout
	 */
	private LinearLayout itemList;
	/**
	 * 在没有检测到广告时，显示在控件view中的布局
	 */
	private LinearLayout noAdLayout;

	/**
	 * Holds the rows built by showAds until they are added to itemList in order; the ordering loop
	 * removes every entry, so the list is empty when showAds returns.
	 */
	public static ArrayList itemViews = new ArrayList();

	/**
	 * 构造方法
	 * 
	 */
	public AdsManageView(final Activity activity)
	{
		this.activity = activity;
		this.rootView = LayoutInflater.from(this.activity).inflate(
				R.layout.adsmanage, null);

	}

	/**
	 * 根据布局id加载一个view
	 * 
	 * @param viewId viewId参数
	 * @return view对象
	 */
	private View inflateItem(int viewId)
	{
		return LayoutInflater.from(activity).inflate(viewId, null);
	}

	/**
	 * 返回当前view
	 * 
	 * @return view对象
	 */
	public View getView()
	{
		return rootView;
	}

	/**
	 * Unlike AdsCheckView.fillAppInfo, a missing package also has its AD_INFO records deleted
	 * through db before null is returned, so stale rows do not show again.
	 */
	public AppInfo fillAppInfo(String packName, AppInfo ai)
	{

		// 根据包名得到包管理器
		PackageManager packageManager = activity.getPackageManager();

		// get current apkinfo
		PackageInfo pi = null;
		try
		{
			// 根据包名得到包信息
			pi = packageManager.getPackageInfo(packName, 0);
		} catch (PackageManager.NameNotFoundException e)
		{

		}

		// 若包信息非空
		if (pi != null)
		{

			// 利用包信息得到应用信息
			ApplicationInfo ai1 = pi.applicationInfo;

			ai.appIcon = ai1.loadIcon(packageManager);
			ai.appName = ai1.loadLabel(packageManager).toString();

		} else
		{

			// 删除数据库中已卸载应用的记录
			Cursor ccw = db.queryTable(packName, "AD_INFO");

			if (ccw.getCount() >= 0)
			{
				db.deleteByPackName(packName);
			}
			ccw.close();

			ai = null;
		}
		return ai;

	}

	/**
	 * 加载广告list项
	 */
	public synchronized void loadAds()
	{

		Log.i("myfirewall", "initdb");

		// db must be set here before any call to fillAppInfo, because its uninstalled branch uses
		// it.
		db = AdInfoDao.getInstance(activity);

		// 加载列表项前先清空Array列表
		adList.clear();

		AppInfo ai = null;
		String packname = null;

		Cursor cc = db.rawQuery("select * from AD_INFO", null);

		if (cc != null)
		{
			while (cc.moveToNext())
			{
				ai = new AppInfo();

				packname = cc.getString(cc
						.getColumnIndex("PackName"));
				// Rows for which getCheckFlag returns 1 are left out of the list.
				if (db.getCheckFlag(packname) == 1)
					continue;
				ai.packageName = packname;
				ai.adsListString = cc.getString(cc
						.getColumnIndex("Platform"));
				ai.action = cc.getString(cc
						.getColumnIndex("Action"));

				ai.style = cc.getString(cc
						.getColumnIndex("Style"));

				ai.forbitBar = cc.getInt(cc
						.getColumnIndex("forbitBar"));
				ai.forbitNet = cc.getInt(cc
						.getColumnIndex("forbitNet"));

				ai.platformNum = cc.getInt(cc
						.getColumnIndex("platformnum"));

				// fillAppInfo returns null for uninstalled packages, and those are left out.
				ai = fillAppInfo(packname, ai);
				if (ai != null)
				{
					adList.add(ai);
				}
			}
			cc.close();
		}

	}

	/**
	 * 显示adlist的全部最新更新后的广告列表
	 */
	public void showAds()
	{
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
		noAdLayout = (LinearLayout) rootView.findViewById(R.id.no_ad);

		notCheckBtn = (Button) rootView.findViewById(R.id.notcheck_btn);
		// The not-check button is shown here, while AdsCheckView hides the same id in its own
		// layout.
		notCheckBtn.setVisibility(View.VISIBLE);
		notCheckBtn.setOnClickListener(new OpenNotCheckListener(this));

		if (itemList == null)
		{
			itemList = (LinearLayout) rootView.findViewById(R.id.ad_item_list);
		}

		// Clears the rows from an earlier call so that repeated calls do not stack duplicates.
		itemList.removeAllViews();

		if (adCountText == null)
		{
			adCountText = (TextView) rootView.findViewById(R.id.ad_count);
		}

		adCountText.setText(String.valueOf(adList.size()));

		// no ad
		if (adList.size() == 0)
		{
			scrollView.setVisibility(View.GONE);
			noAdLayout.setVisibility(View.VISIBLE);
		}
		else
		{ // has ad
			scrollView.setVisibility(View.VISIBLE);
			noAdLayout.setVisibility(View.GONE);
		}

		// Package names that already have a row; a later adList entry for the same package gets no
		// row.
		ArrayList temp = new ArrayList();

		for (index = 0; index < adList.size(); index++)
		{
			View view = inflateItem(R.layout.ad_item);
			String packageName = ((AppInfo) adList.get(index)).packageName;
			if (temp.contains(packageName))
			{

			}
			else
			{
				temp.add(packageName);
				RelativeLayout ad_information = (RelativeLayout) view
						.findViewById(R.id.ad_information);
				TextView appName = (TextView) view
						.findViewById(R.id.ad_information_app_name);
				appName.setText(((AppInfo) adList.get(index)).appName.trim());

				TextView platformNum = (TextView) view
						.findViewById(R.id.ad_information_insert_platform);
				int num = ((AppInfo) adList.get(index)).platformNum;
				platformNum.setText(String.valueOf(num) + "个广告平台");

				ImageView appIcon = (ImageView) view
						.findViewById(R.id.ad_information_icon);
				appIcon.setImageDrawable(((AppInfo) adList.get(index)).appIcon);
				ad_information.setOnClickListener(new AdItemClickListener(this));

				// Stores this entry's index in adList on the clickable area.
				ad_information.setTag(Integer.valueOf(index));

				view.setTag("show" + index);
				AdItemHolder item = new AdItemHolder(this);
				item.platformCount = num;
				item.itemView = view;
				itemViews.add(item);
			}

		}

		// 每次取出广告平台数最多的一项加入列表，按平台数从多到少排列
		for (int i = 0; i < itemViews.size(); i++)
		{
			// The inner loop looks for any item with a higher count than item i. When there is
			// none, j reaches the end, item i moves to itemList, and i = -1 restarts the search
			// from 0 after the increment. For counts [2,5,3], 5 moves first, then 3, then 2. Among
			// equal counts the earlier item wins, so ties keep their adList order.
			int j = 0;
			while (j < itemViews.size())
			{
				AdItemHolder nowItemView = (AdItemHolder) itemViews.get(i);
				AdItemHolder temp2 = (AdItemHolder) itemViews.get(j);
				if (nowItemView.platformCount < temp2.platformCount)
					break;
				j++;
			}
			if (j == itemViews.size())
			{
				View nowView = ((AdItemHolder) itemViews.get(i)).itemView;
				itemList.addView(nowView);
				itemViews.remove(i);
				i = -1;
			}
		}

	}
}
