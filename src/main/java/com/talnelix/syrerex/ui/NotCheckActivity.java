/*
 * Exempt-list screen. loadAdInfo reads every row of the AD_INFO table into the static adList,
 * keeps only packages that are still installed, and puts checked rows first. The list feeds a
 * NotCheckListAdapter, and each row tap flips that entry's check flag in the list, on screen and
 * in the database together. onCreate must call loadAdInfo before any tap can arrive, because
 * loadAdInfo is where the database field is set.
 */
package com.talnelix.syrerex.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talnelix.syrerex.R;
import com.talnelix.syrerex.model.AppInfo;
import com.syrerex.util.AdInfoDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 免检名单界面
 * 
 * 
 */
public class NotCheckActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	/** 数据库操作类 */
	private AdInfoDao database;
	/** 免检名单列表 */
	public static List adList = new ArrayList();
	/** 移动广告列表视图 */
	private ListView listView;
	/** 免检名单列表适配 */
	private NotCheckListAdapter adapter;
	private LinearLayout backButton;

	/**
	 * Returns null when the package is not installed, and the caller then drops the row.
	 */
	public AppInfo fillAppInfo(String packName, AppInfo tmpInfo)
	{
		// Icon and label are written into tmpInfo itself, so the same object comes back; flags 0
		// requests no extra package details.
		PackageManager pm = getPackageManager();
		PackageInfo pinfo = null;
		try
		{
			pinfo = pm.getPackageInfo(packName, 0);
		} catch (PackageManager.NameNotFoundException e)
		{
		}
		if (pinfo != null)
		{
			ApplicationInfo appInfo = pinfo.applicationInfo;
			tmpInfo.appIcon = appInfo.loadIcon(pm);
			tmpInfo.appName = appInfo.loadLabel(pm).toString();
		} else
		{
			tmpInfo = null;
		}
		return tmpInfo;
	}

	/**
	 * Clears the static adList first, so each call rebuilds the list from scratch; being
	 * synchronized, two calls on the same activity cannot interleave their rows.
	 */
	public synchronized void loadAdInfo()
	{
		Log.i("myfirewall", "initdb");
		database = AdInfoDao.getInstance(this);
		String sql = "select * from AD_INFO";
		adList.clear();
		String[] selectionArgs = null;
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		if (cursor != null)
		{
			AppInfo tmpInfo;
			while (cursor.moveToNext())
			{
				tmpInfo = new AppInfo();
				// 解析每一行
				tmpInfo.packageName = cursor.getString(cursor.getColumnIndex("PackName"));
				// Columns are looked up by name: Platform feeds adsListString and Style feeds
				// sourceDir.
				tmpInfo.adsListString = cursor.getString(cursor.getColumnIndex("Platform"));
				tmpInfo.action = cursor.getString(cursor.getColumnIndex("Action"));
				tmpInfo.sourceDir = cursor.getString(cursor.getColumnIndex("Style"));
				tmpInfo.forbitBar = cursor.getInt(cursor.getColumnIndex("forbitBar"));
				tmpInfo.forbitNet = cursor.getInt(cursor.getColumnIndex("forbitNet"));
				tmpInfo.platformNum = cursor.getInt(cursor.getColumnIndex("platformnum"));
				tmpInfo.checkFlag = cursor.getInt(cursor.getColumnIndex("checkflag"));

				// 检查过的放到最上面。
				tmpInfo = fillAppInfo(tmpInfo.packageName, tmpInfo);
				// Checked rows are inserted at index 0, so among themselves they end up in reverse
				// query order: rows A checked, B unchecked, C checked give C, A, B.
				if (tmpInfo != null)
				{
					if (tmpInfo.checkFlag == 1)
						adList.add(0, tmpInfo);
					else
						adList.add(tmpInfo);
				}
			}
			cursor.close();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 设置界面显示"免检列表"
		setContentView(R.layout.notcheck_list);
		setCommonTitle("免检列表");
		listView = (ListView) findViewById(R.id.notcheck_listview);
		loadAdInfo();
		adapter = new NotCheckListAdapter(this, adList);
		backButton = (LinearLayout) findViewById(R.id.ad_manager_back_button);
		// 将adapter设置到listview中
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// 返回按钮监听事件
		backButton.setOnClickListener(new NotCheckCloseListener(this));
	}

	/** 移动广告空间列表点击事件函数 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The checkbox image's visibility stands for the current state. The new flag goes to both
		// the list entry and setCheckFlag, so the database matches. Rows are not reordered until
		// the next loadAdInfo.
		ImageView isCheckImageView = (ImageView) view.findViewById(R.id.notcheck_checkbox);
		if (isCheckImageView.getVisibility() == View.VISIBLE)
		{
			// 取消勾选
			isCheckImageView.setVisibility(View.GONE);
			((AppInfo) adList.get(position)).checkFlag = 0;
			database.setCheckFlag(((AppInfo) adList.get(position)).packageName, 0);

		} else
		{
			// 勾选
			isCheckImageView.setVisibility(View.VISIBLE);
			((AppInfo) adList.get(position)).checkFlag = 1;
			database.setCheckFlag(((AppInfo) adList.get(position)).packageName, 1);
		}
		// The adapter is given the same list with updated flags, then told to redraw.
		adapter.setList(adList);
		// 重新赋值列表值
		adapter.notifyDataSetChanged();
	}

}
