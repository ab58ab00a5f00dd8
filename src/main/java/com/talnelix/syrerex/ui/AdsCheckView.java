/*
 * Builds the ad-scan screen: it inflates the layout, wires the start and stop buttons to one
 * CheckClickListener, and holds the widgets, flags and rule set that ScanTask and
 * ScanProgressHandler read and change. Before each scan, copyRuleFile puts librule.dat from the
 * assets into the app's files directory if it is not there yet, and loads an AdScanner from that
 * copy. fillAppInfo adds the icon and label of an installed package to an AppInfo, or gives null
 * when the package is not installed.
 */
package com.talnelix.syrerex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.dex2jar.scan.AdScanner;
import com.syrerex.util.AdInfoDao;
import com.talnelix.syrerex.R;
import com.talnelix.syrerex.model.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 *广告检测
 */
public class AdsCheckView
{
	Activity activity;
	/**
	 * CheckClickListener replaces this with a new task on each start and sets it to null on stop.
	 */
	public ScanTask scanTask = null;

	// 显示广告检测的各个状态的按钮
	Button startButton;
	Button stopCheckButton;
	Button stopButton;

	/**
	 * 圆环图
	 */
	CircleProgress progressBar;

	/**
	 * 广告检测规则
	 */
	AdScanner ruleSet;

	/**
	 * 圆环上面的进度数字
	 */
	protected TextView statusText;

	// 数据库访问类
	AdInfoDao db;

	/**
	 * app应用程序图标
	 */
	ImageView appIcon;
	/**
	 * app应用程序名字
	 */
	TextView appName;

	/**
	 * Package names the scan skips; ScanTask.onPreExecute rebuilds it from the AD_INFO rows whose
	 * checkflag is nonzero.
	 */
	List whitelist = new ArrayList(); // 白名单

	/**
	 * 所要显示的view小部件上将要显示app的LinearLayout
	 */
	LinearLayout appLayout;

	static String warningOne = "可能导致您收到垃圾短信和陌生电话的骚扰";
	static String warningTwo = "能够窃取您手机个人信息";

	/**
	 * Set true on start and false on stop; the scan loop ends once it is false, and
	 * ScanTask.finishScan shows the finished state only while it is true.
	 */
	boolean scanning = true;

	private View rootView;
	/**
	 * Set true by ScanTask.finishScan and by ScanProgressHandler when a scan completes.
	 */
	public static boolean scanDone;

	private Handler progressHandler;

	/**
	 * This button is always hidden on this view. AdsManageView shows its own notcheck_btn.
	 */
	private Button notCheckButton;

	/**
	 * 构造方法，创建一个用于广告检测的view
	 * 
	 * @param activity
	 */
	public AdsCheckView(Activity activity)
	{
		this.activity = activity;

		final PackageManager packageManager = activity.getPackageManager();
		// initialize the items
		progressHandler = new ScanProgressHandler(this, packageManager);

		// initialize the current view
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.adscheckingmain, null);

		initViews();
	}

	private void initViews()
	{
		appIcon = (ImageView) rootView.findViewById(R.id.app_icon);
		appName = (TextView) rootView.findViewById(R.id.app_name);
		statusText = (TextView) rootView.findViewById(R.id.tv_loading);
		progressBar = (CircleProgress) rootView.findViewById(R.id.roundBar1);
		startButton = (Button) rootView.findViewById(R.id.btn_startcheck);
		stopCheckButton = (Button) rootView.findViewById(R.id.btn_stopcheck);
		stopButton = (Button) rootView.findViewById(R.id.btn_stop);
		appLayout = (LinearLayout) rootView.findViewById(R.id.app_layout);

		notCheckButton = (Button) rootView.findViewById(R.id.notcheck_btn);
		notCheckButton.setVisibility(View.GONE);

		final CheckClickListener listener = new CheckClickListener(this);

		startButton.setOnClickListener(listener);
		stopCheckButton.setOnClickListener(listener);
		stopButton.setOnClickListener(listener);
	}

	/**
	 * The copy happens only when the file is missing, because openFileOutput writes into
	 * getFilesDir(), the directory file points to, so later calls reuse it. The rule set is built
	 * from file every time, even after a failed copy. ScanTask.onPreExecute calls this so the rule
	 * set exists before scanPackages runs.
	 */
	final void copyRuleFile()
	{

		String dbPath = activity.getFilesDir().getAbsolutePath();
		File file = new File(dbPath + "/" + "librule.dat");

		if (!file.exists())
		{
			InputStream is = null;
			FileOutputStream fos = null;
			try
			{
				is = activity.getResources().getAssets().open("librule.dat");

		
				fos = activity.openFileOutput("librule.dat", Context.MODE_PRIVATE);

				// Copies in 4096-byte chunks until read returns -1 at the end of the asset.
				byte[] buffer = new byte[4096];
				int count = 0;
	
				while ((count = is.read(buffer)) != -1)
				{
					fos.write(buffer, 0, count);
				}
				
			} catch (Exception e)
			{
				// A part-copied library would be kept for good; gone, the next scan copies it again.
				file.delete();
			} finally
			{
				if (fos != null)
				{
					try
					{
						fos.close();
					} catch (IOException e)
					{
						
					}
				}
				if (is != null)
				{
					try
					{
						is.close();
					} catch (IOException e)
					{
					}
				}
			}
		}

		// 从规则文件加载广告检测规则
		ruleSet = new AdScanner(file);
	}

	public View getView()
	{
		return rootView;
	}

	/**
	 * If packName is installed, ai is filled in and returned. On NameNotFoundException pi stays
	 * null and null is returned, so callers drop packages removed since the scan list was taken.
	 */
	public AppInfo fillAppInfo(String packName, AppInfo ai)
	{

		// 根据包名得到包管理器
		PackageManager packageManager = activity.getPackageManager();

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

			ai = null;
		}
		return ai;

	}

}
