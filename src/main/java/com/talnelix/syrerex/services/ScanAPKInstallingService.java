/*
 * Started service that scans an installed package's APK against the rule library and records what
 * it finds. Each start command copies the bundled librule.dat asset into app storage if no copy
 * exists, builds a fresh AdScanner on it, scans the package named by the "pkgName" extra, and then
 * drops the scanner. When platforms are found, an AppInfo holding the findings text is saved
 * through AdInfoDao and the new-app notification is flagged true; otherwise it is flagged false.
 */
package com.talnelix.syrerex.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.googlecode.dex2jar.scan.AdScanner;
import com.googlecode.dex2jar.scan.ScanResult;
import com.talnelix.syrerex.model.AppInfo;
import com.syrerex.util.AdInfoDao;
import com.syrerex.util.NotificationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ScanAPKInstallingService extends Service {
	/**
	 * Rebuilt at every start and cleared at its end, so each scan rereads librule.dat, including a
	 * copy that MainService has replaced.
	 */
	private AdScanner m_adsScan = null;
	/**
	 * Text added for platform-code entries containing "2"; GETPRIVATE is added for "3", "4" or
	 * "13".
	 */
	private static String GETNUMBER = "可能导致您收到垃圾短信和陌生电话的骚扰";
	private static String GETPRIVATE = "能够窃取您手机个人信息";

	// 标记管理
	private NotificationManager notiMan;
	// 通知栏标记
	private Notification noti;

	private void init() {
		FileOutputStream out = null;
		InputStream is = null;

		String path = getFilesDir().getAbsolutePath();
		File file = new File(path + "/" + "librule.dat");
		// 如果规则库文件不存在则从默认资源中读取
		if (!file.exists()) {
			try {
				is = this.getResources().getAssets().open("librule.dat");
				out = openFileOutput("librule.dat", MODE_PRIVATE);
				byte[] buf = new byte[4096];
				int i;
				while ((i = is.read(buf)) != -1) {
					out.write(buf, 0, i);
				}
			} catch (Exception e) {
				// A part-copied library would be kept for good; gone, the next scan copies it again.
				file.delete();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}

		// Built on the path whether or not the copy succeeded.
		m_adsScan = new AdScanner(file);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		notiMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		super.onCreate();
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs before the package check, so even a start without a package name reads the rule
		// file.
		init(); 
		String pkgName = intent != null ? intent.getStringExtra("pkgName")
				: null;
		if (pkgName == null) {
			// 没有包名 ，直接返回
			return super.onStartCommand(intent, flags, startId);
		}
		// Only intents with no flags are scanned; any set flag skips the scan but still reaches
		// the superclass call.
		if (intent.getFlags() == 0) {
			PackageManager pm = getPackageManager();
			try {
				// This flag lets the lookup also find a package uninstalled with its data kept.
				PackageInfo pInfo = pm.getPackageInfo(pkgName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				String sapk = pInfo.applicationInfo.sourceDir;
				String appName = pInfo.applicationInfo.loadLabel(pm).toString();
				
				// 开始检测通知
				NotificationHelper.showDetectNotification(this, "正在检查\"" + appName + "\"", "");
				
				ScanResult result = m_adsScan.scan(sapk);
				if (result.platforms.size() > 0) {
					// 获取AppInfo
					AppInfo appinfo;
					// 存储List
					List<String> laddll = new ArrayList<String>();
					// 临时保存
					StringBuilder temp = new StringBuilder();
					appinfo = new AppInfo();
					
					// 包名
					appinfo.packageName = pkgName;
					// dl总数
					appinfo.platformNum = result.platforms.size();
 					// Matching is a plain substring test on the whole entry, label included, so
 					// "12" also matches "2". The text before "|" is the label; a matching entry
 					// without "|" throws and ends the scan in the catch below. Example: "Foo|2,3"
 					// adds "· Foo: ", then GETNUMBER, then GETPRIVATE, then a blank line.
 					if (!result.behaviours.isEmpty()) {
						for (String desc : result.platformCodes) {
							if (desc.contains("2")
									|| desc.contains("3")
									|| desc.contains("4")
									|| desc.contains("13")) {
								temp.append("· " + desc.substring(0, desc.indexOf("|")) + ": ");
							}
							if (desc.contains("2")) {
								temp.append(GETNUMBER + "; ");
							}
							if (desc.contains("3")
									|| desc.contains("4")
									|| desc.contains("13")) {
								temp.append(GETPRIVATE + "; ");
							}
							if(desc.contains("2")
									|| desc.contains("3")
									|| desc.contains("4")
									|| desc.contains("13")){
								temp.append("\n\n");
							}
						}
 						//行为描述
						appinfo.analyse = temp.toString();
						temp.delete(0, temp.length());
						// Platforms already named in the analysis text are left out, so laddll
						// lists only the undescribed ones.
						for (String dl : result.platforms) {
							if (!appinfo.analyse.contains(dl)) {
								laddll.add(dl);
							}
						}
						for (String desc : result.behaviours) {
							temp.append(desc + "、");
						}
						//加入行为类型
						appinfo.action = temp.deleteCharAt(temp.length() - 1).toString();
						temp.delete(0, temp.length());
					}
 					// When no behaviours were found, or every platform was already named, the full
 					// platform list is used instead.
 					if (laddll.size() <= 0) {	
 						for (String dll : result.platforms) {
 							//DLL列表							
							temp.append("· " + dll.trim() + "  ");
						}
 					}else{
 						for (String dl : laddll) {
 							//DLL列表
							temp.append("· " + dl.trim() + "  ");
						}
 					}
 					// Only the last of the two trailing spaces is removed: platforms "a" and "b"
 					// give "· a  · b ".
 					appinfo.adsListString = temp.deleteCharAt(temp.length() - 1).toString();
					temp.delete(0, temp.length());

					// 数字证书
					if (!result.styles.isEmpty()) {
						for (String dll : result.styles) {
							temp.append(dll + "、");
						}
						// 数字证书
						appinfo.style = temp.deleteCharAt(temp.length() - 1).toString();
						temp.delete(0, temp.length());
					}
					
					// 存入数据库
					AdInfoDao.getInstance(this).saveAdInfo(
							appinfo);

					NotificationHelper
							.showNewAppNotification(getApplicationContext(),
									pkgName, appName, true);
				} else {
					NotificationHelper
							.showNewAppNotification(getApplicationContext(),
									pkgName, appName, false);
				
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		m_adsScan = null;
		return super.onStartCommand(intent, flags, startId);
	}

}
