/*
 * Updates AdsCheckView from messages. A what of -2 carries the app count in arg1 and sets the
 * ring's maximum, and -1 marks the scan as finished. Any other what is the 1-based progress, with
 * the AppInfo being scanned in obj. For progress, the package is looked up again, its icon and
 * label are shown, and the ring and count text are updated. In the finished case the pager moves
 * from page 0 to page 1.
 */
package com.talnelix.syrerex.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talnelix.syrerex.model.AppInfo;

/**
 * 通过线程，获取app应用程序图标和名称以及进度后刷新内容
 * 
 * 
 */
class ScanProgressHandler extends Handler
{

	/** 父 */
	final AdsCheckView owner;

	private final PackageManager packageManager;
	private Drawable icon;
	/**
	 * Stays 0 until a what -2 message arrives, so earlier progress text reads n/0.
	 */
	int total = 0;

	/**
	 * 构造方法
	 * 
	 * @param owner 父
	 * @param packageManager 包管理器
	 */
	ScanProgressHandler(AdsCheckView owner, final PackageManager packageManager)
	{
		super();
		this.owner = owner;
		this.packageManager = packageManager;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// 检测到手机中安装的App数量
		if (msg.what == -2)
		{
			total = msg.arg1;
			owner.progressBar.setMax(total);
		}
		else if (msg.what == -1)
		{ // 扫描完成
			owner.stopCheckButton.setVisibility(View.GONE);
			owner.stopButton.setVisibility(View.GONE);
			owner.appLayout.setVisibility(View.GONE);
			owner.startButton.setVisibility(View.VISIBLE);
			owner.progressBar.setProgress(0);
			owner.statusText.setText("扫描完成");
			AdsCheckView.scanDone = true;

			if ((MainActivity.viewPager != null)
					&& (MainActivity.viewPager.getCurrentItem() == 0))
			{
				MainActivity.viewPager.setCurrentItem(1);
			}

		}
		else
		{
			AppInfo ai = (AppInfo) msg.obj;
			String appName = ai.packageName;

			ApplicationInfo appInfo = null;
			try
			{
				appInfo = packageManager.getApplicationInfo(appName, 0);
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			if (appInfo == null)
			{
				// The package was uninstalled after it was queued, so the screen is left as it
				// was.
				return;
			}

			owner.startButton.setVisibility(View.GONE);
			owner.stopCheckButton.setVisibility(View.GONE);
			owner.stopButton.setVisibility(View.VISIBLE);
			owner.appLayout.setVisibility(View.VISIBLE);

			try
			{
				// 得到app应用程序的图标和名字刷新到相应地方，进而刷新圆环上面的数字进度
				icon = appInfo.loadIcon(packageManager);
				ai.appIcon = icon;
				owner.appIcon.setImageDrawable(icon);

				String name = appInfo.loadLabel(packageManager).toString()
						.trim();
				appName = "";
				// Labels of 8 or more characters show the first 7 plus "...", so "Photo Editor"
				// shows "Photo E...".
				if (name.length() >= 8)
				{
					appName = name.substring(0, 7) + "...";
					owner.appName.setText(appName);
				}
				else
				{
					appName = name;
					owner.appName.setText(appName);
				}

				// appName is reused for the count text, so a what of 5 with total 40 gives
				// "正在扫描... 5/40".
				appName = msg.what + "/" + total;
				owner.statusText.setText("正在扫描... " + appName);
				owner.progressBar.setProgress(msg.what);
				
			} catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}
}
