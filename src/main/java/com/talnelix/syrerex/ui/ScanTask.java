/*
 * Runs the ad scan over the installed apps as an AsyncTask. onPreExecute, on the main thread,
 * loads the rule set through AdsCheckView.copyRuleFile, sets the ring's maximum and rebuilds the
 * whitelist. doInBackground walks the package list taken in the constructor, scans each
 * third-party app's APK, and saves and lists each app with ad platforms. onProgressUpdate shows
 * the current app and count. onPostExecute adds further stored rows, shows the finished state and
 * drops the rule set. The loop stops when AdsCheckView.scanning turns false or the task is
 * cancelled.
 */
package com.talnelix.syrerex.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.googlecode.dex2jar.scan.ScanResult;
import com.syrerex.util.AdInfoDao;
import com.talnelix.syrerex.model.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 后台扫描线程，更新进度状态等内容
 * 
 * 
 */
class ScanTask extends AsyncTask<String, String, String>{
	final AdsCheckView owner;
	public Context context = null;
	public List installedPackages = null;
	PackageManager packageManager = null; 

	public ScanTask(AdsCheckView owner, Context context) {
		super();
		this.owner = owner;
		this.context = context;
		packageManager = owner.activity.getPackageManager();
		// Taken once when the task is built; apps uninstalled later are handled by the
		// NameNotFoundException checks.
		installedPackages = packageManager.getInstalledPackages(0);
	}

	protected String scanPackages(String...params) {
		PackageInfo pi = null;
		for(int i=0; i<installedPackages.size(); i++)
		{
			// Checked before each package, so a stop takes effect between two apps, not in the
			// middle of one scan.
			if( !owner.scanning || isCancelled() )
				break;

			pi = (PackageInfo) installedPackages.get(i);
			AppInfo ai = new AppInfo();

			ai.sourceDir = pi.applicationInfo.sourceDir;
			ai.appName = pi.applicationInfo.loadLabel(packageManager).toString();
			ai.packageName = pi.applicationInfo.packageName;

			String packName = ai.packageName;  

			// Progress is published before any skip, so every package counts and the last value
			// equals installedPackages.size(), the ring's maximum.
			publishProgress(new String[]{ai.packageName, (i+1) +""});

			//跳过系统自带应用
			if( (pi.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM + ApplicationInfo.FLAG_UPDATED_SYSTEM_APP))
					!= 0 ) { //系统自带应用，跳过
				// Reached when either flag bit is set; the two flags are separate bits, so their
				// sum works as a mask.
				continue;
			}

			// Skips any package whose lowercased name contains this app's own package name.
			if( packName.toLowerCase().contains("com.talnelix.syrerex")){
				continue;
			}

			// 如果在白名单中，也不检测
			if(owner.whitelist.contains(packName)) {
				continue;
			}

			ApplicationInfo ai1 = null;
			try {
				ai1 = packageManager.getApplicationInfo(packName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				// Uninstalled since the list was taken.
				continue;
			}

			String appPath = ai1.sourceDir;

			// If scan throws, this fresh ScanResult is kept and the check below decides whether
			// the app is skipped.
			ScanResult scanResult = new ScanResult();
			try {
				scanResult = owner.ruleSet.scan(appPath);
			} catch (Throwable e) {

				e.printStackTrace();
			}

			// If scanResult.platforms is null or empty, the app is not counted and nothing is
			// saved.
			if (scanResult.platforms == null || scanResult.platforms.size() <= 0) {
				continue;
			}

			ai.platformNum = scanResult.platforms.size();
			StringBuilder sb = new StringBuilder();
			List<String> otherPlatforms = new ArrayList<String>();

			if (!scanResult.behaviours.isEmpty()) {
				//通过捕获的广告类型给用户列出隐患，使两句警告句子个性化
				Iterator<String> codeIterator = scanResult.platformCodes.iterator();

				while (codeIterator.hasNext()) {
					String platformCode = codeIterator.next();

					// Each code is matched by substring. One containing "2" adds warningOne, and
					// one containing "3", "4" or "13" adds warningTwo. Any match first adds the
					// part before the first "|" and ends with two line breaks, so "X|2" gives "·
					// X: " followed by warningOne, "; " and the breaks.
					if ((platformCode.contains("2")) || (platformCode.contains("3")) || 
							(platformCode.contains("4")) || (platformCode.contains("13"))) {
						sb.append("· " + platformCode.substring(0,platformCode.indexOf("|")) + ": ");
					}

					if (platformCode.contains("2")) {
						sb.append(AdsCheckView.warningOne + "; ");
					}
					if ((platformCode.contains("3")) || (platformCode.contains("4")) || 
							(platformCode.contains("13"))) {
						sb.append(AdsCheckView.warningTwo + "; ");
					}

					if ((platformCode.contains("2")) || (platformCode.contains("3")) || 
							(platformCode.contains("4")) || (platformCode.contains("13"))) {
						sb.append("\n\n");
					}

				}
				ai.analyse = sb.toString();
				// The builder is emptied after each use so the next field starts from nothing.
				sb.delete(0, sb.length());

				for (String ss : scanResult.behaviours) {
					sb.append(ss + "、");
				}
				// This removes the trailing "、". scanResult.behaviours is non-empty here, so there
				// is always one to remove. For example, ["a","b"] gives "a、b".
				ai.action = sb.deleteCharAt(sb.length() - 1).toString();
				sb.delete(0, sb.length());				

				for (String aa : scanResult.platforms) {
					String reg = aa;
					// Only names that the warning text does not hold yet go into otherPlatforms, so
					// none is listed twice.
					if (!ai.analyse.contains(reg)) {
						otherPlatforms.add(reg);
					}
				}
			}

			// analyse stays null when scanResult.behaviours is empty. In that case every entry of
			// scanResult.platforms is listed.
			if ((ai.analyse == null) || (ai.analyse.equals("")))
			{ 
				// 没有隐患说明时列出全部广告平台
				for (String s : scanResult.platforms)
				{
					sb.append("· " + s.trim() + "  ");
				}

			}
			else
			{// 否则只列出未在隐患说明中出现的广告平台
				for (String mm : otherPlatforms)
				{
					sb.append("· " + mm.trim() + "  ");
				}
			}

			// 检测到的广告平台列表
			ai.adsListString = sb.toString();
			sb.delete(0, sb.length());

			if (!scanResult.styles.isEmpty()) { // 用顿号连接scanResult.styles中的各项
				for (String ss : scanResult.styles) {
					sb.append(ss + "、");
				}
				ai.style = sb.deleteCharAt(sb.length() - 1).toString();
				sb.delete(0, sb.length());
			}

			AppInfo aitemp  = null;

			// 保存检测结果并加入广告列表
			AdInfoDao.getInstance(owner.activity).saveAdInfo(ai);

			// The result is saved even when fillAppInfo returns null for an uninstalled package;
			// only the adList entry depends on it. List.contains uses AppInfo.equals to avoid
			// adding the same entry twice.
			aitemp = owner.fillAppInfo(ai.packageName, ai);
			if (aitemp != null && !AdsManageView.adList.contains(aitemp)){
				AdsManageView.adList.add(aitemp);
			}
		}
		return null;
	}

	/**
	 * Runs on the main thread after doInBackground returns. After cancel(true), AsyncTask calls
	 * onCancelled instead, so neither the finished state nor the ruleSet reset happens then.
	 */
	protected void finishScan(String result) {
		super.onPostExecute(result);

		// False when the user stopped the scan; in that case CheckClickListener has already
		// restored the idle screen.
		if(owner.scanning) {
			Cursor ccs = AdInfoDao.getInstance(owner.activity).rawQuery("select * from AD_INFO", null);
			if (ccs != null){
				while (ccs.moveToNext()){
					AppInfo aic = new AppInfo();
					String appname = ccs.getString(ccs.getColumnIndex("PackName"));

					if (owner.whitelist.contains(appname)){
						continue;
					}else {
						aic.packageName = appname;

						aic.adsListString = ccs.getString(ccs
								.getColumnIndex("Platform"));
						aic.action = ccs.getString(ccs
								.getColumnIndex("Action"));

						aic.style = ccs.getString(ccs
								.getColumnIndex("Style"));

						aic.forbitBar = ccs.getInt(ccs
								.getColumnIndex("forbitBar"));
						aic.forbitNet = ccs.getInt(ccs
								.getColumnIndex("forbitNet"));
						aic.forbitNet2G3G = ccs.getInt(ccs
								.getColumnIndex("forbitNet2G3G"));
						aic.forbitNetWiFi = ccs.getInt(ccs
								.getColumnIndex("forbitNetWiFi"));
						aic.platformNum = ccs.getInt(ccs
								.getColumnIndex("platformnum"));

						aic = owner.fillAppInfo(appname, aic);

						// Only rows whose stored platformNum is 0 and whose package is still
						// installed are added here.
						if (aic != null && aic.platformNum == 0) {
							AdsManageView.adList.add(aic);
						}
					}
				}
				ccs.close();
			}

			owner.stopCheckButton.setVisibility(View.GONE);
			owner.stopButton.setVisibility(View.GONE);
			owner.appLayout.setVisibility(View.GONE);
			owner.startButton.setVisibility(View.VISIBLE);
			owner.progressBar.setProgress(0);
			owner.statusText.setText("扫描完成");
			AdsCheckView.scanDone = true;

			if((MainActivity.viewPager != null) && (MainActivity.viewPager.getCurrentItem() == 0)){
				MainActivity.viewPager.setCurrentItem(1);
			}
		}
		// Dropped after each finished scan; the next onPreExecute builds it again through
		// copyRuleFile.
		owner.ruleSet = null;
	}

	/**
	 * values[0] is the package name and values[1] the 1-based position from scanPackages, so
	 * position 12 of 85 apps shows "正在扫描... 12/85" and sets the ring to 12.
	 */
	protected void updateProgress(final String...values) {
		if(!isCancelled()) {
			String appName = values[0];
			int progress = Integer.parseInt(values[1]);


			ApplicationInfo appInfo = null;
			// 检测过程中应用可能已被卸载
			try
			{
				appInfo = packageManager.getApplicationInfo(appName, 0);
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			if (appInfo != null)
			{
				owner.startButton.setVisibility(View.GONE);
				owner.stopCheckButton.setVisibility(View.GONE);
				owner.stopButton.setVisibility(View.VISIBLE);
				owner.appLayout.setVisibility(View.VISIBLE);

				try
				{
					// 得到app应用程序的图标和名字刷新到相应位置，进而刷新圆环上面的数字进度
					Drawable icon = appInfo.loadIcon(packageManager);
					owner.appIcon.setImageDrawable(icon);

					String name = appInfo.loadLabel(packageManager).toString().trim();
					appName = "";
					// Same rule as ScanProgressHandler: labels of 8 or more characters are cut to
					// 7 plus "...".
					if (name.length() >= 8) {
						appName = name.substring(0, 7) + "...";
						owner.appName.setText(appName);
					} else {
						appName = name;
						owner.appName.setText(appName);
					}

					appName = progress + "/" + installedPackages.size();
					owner.statusText.setText("正在扫描... " + appName);
					owner.progressBar.setProgress(progress);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return scanPackages(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	@Override
	protected void onPostExecute(String result) {
		finishScan(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		owner.copyRuleFile();

		owner.progressBar.setMax(installedPackages.size());

		owner.db = AdInfoDao.getInstance(owner.activity);

		// Rebuilt on every start, so a package whose checkflag was cleared is scanned again.
		owner.whitelist.clear();
		Cursor ccw = owner.db.rawQuery("select * from AD_INFO", null);
		if (ccw != null){
			while (ccw.moveToNext()){
				// Any nonzero checkflag puts the package in the whitelist.
				if (ccw.getInt(ccw.getColumnIndex(
						"checkflag")) != 0) {
					String appname2 = ccw.getString(ccw
							.getColumnIndex("PackName"));
					owner.whitelist.add(appname2);
				}
			}
			ccw.close();
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		updateProgress(values);
	}
}
