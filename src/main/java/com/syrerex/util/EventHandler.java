/*
 * Answers firewall event callbacks from the monitor and decides, per app, whether network
 * connections and notifications go through. onConnect and onNotification read per-app slots from
 * AppSettingDao and per-package forbid flags from AdInfoDao, while the remaining event callbacks
 * return 0. The setters pass configuration on to the Monitor, and showMessage posts a toast task
 * to the main thread.
 */
package com.syrerex.util;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.draderex.security.core.Monitor;
import com.draderex.security.core.internal.EventReportStub;
import com.draderex.security.core.internal.ICallback;
import com.talnelix.syrerex.model.AppInfo;

/**
 * 事件处理器
 * 处理通过防火墙的事件
 */
public class EventHandler extends EventReportStub {

	final Context mContext;
	final Monitor mMonitor;
	private AppInfoStore mSettingDao;// 针对每个应用的网络，bar是否能够进行网络连接和显示的控制类
	/**
	 * Holds the last value passed to setNetType, which is -1 until then, and registerCallback
	 * hands it to each new callback.
	 */
	int mNetType=-1;
	boolean mFakeSms;
	
	public EventHandler(Context context, Monitor monitor) {
		mContext = context;
		mMonitor = monitor;
		mSettingDao = new AppSettingDao(mContext);
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// True when the stored smsFake text equals the default text, which includes the case where
		// the key is absent.
		mFakeSms = "已开启".equals(sp.getString("smsFake", "已开启"));
	}
	
	/**
	 * Returns 4 for a system app and -1 for a package the store cannot find. Otherwise it returns
	 * the slot value, first turning an unset 0 into 2 and saving it. Synchronized so that
	 * concurrent callbacks do not interleave this read-modify-write on a shared entry.
	 */
	private synchronized int getTypeConf(String app, int type) {
		AppEntry info = mSettingDao.getAppInfo(app);
		if (info != null) {
			if (info.systemApp) 
				// 标志为系统应用
				return 4;
			
			if (info.typeSettings[type] == 0) {
				// 首次未识别配置为允许
				info.typeSettings[type] = 2;
				mSettingDao.updateAppInfo(info);
			}

			return info.typeSettings[type];
		}
		
		return -1;
	}
	/**
	 * 判断移动网络是否已连接
	 */
	private boolean getMobileState() {
		ConnectivityManager conn = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info == null) {
			return false;
		}
		NetworkInfo.State state = info.getState();
		if (NetworkInfo.State.CONNECTED == state) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取网络类型
	 */
	private int getNetType() {
		// Returns the ConnectivityManager type constant of the connected active network, or -1
		// when none is connected.
		int netType = -1;
		ConnectivityManager conn = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			netType = info.getType();
		}
		return netType;
	}
	/**
	 * 判断WiFi是否已连接
	 */
	private boolean getWiFiState() {
		ConnectivityManager conn = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info == null) {
			return false;
		}
		NetworkInfo.State state = info.getState();
		if (NetworkInfo.State.CONNECTED == state) {
			return true;
		}
		return false;
	}
	
	private void runOnUiThread(Runnable task) {
		// Posting to the main looper runs the task on the main thread, whichever thread calls in.
		new Handler(Looper.getMainLooper()).post(task);
	}
	
	private void showHint(String text) {
		runOnUiThread(new ToastTask(this, text));
	}

	public int onBrowseUrl(int pid, int uid, Uri url) {
		return onConnect(pid, uid, 0, url.getHost(), url.getPort());
	}

	public int onClose(int pid, int uid, int socket) {
		return 0;
	}

	public int onConnect(int pid, int uid, int proto, String host, int port) {
		int allow = 1;
		
		Log.i("myfirewall", "host="+host);
		String app = mMonitor.getApp(pid, uid);
		if(!app.equals(mContext.getPackageName())){//如果是自己的软件不进行可联网的监控
			// Slot 9 tracks the INTERNET permission group and slot 10 mirrors it. Slot 10 is
			// chosen when the active network is WiFi.
			int type = 9;
			if(getNetType() == ConnectivityManager.TYPE_WIFI){
				type = 10;
			}
        
			// allow is set again below from forbitNet, so the returned result depends only on the
			// forbid flags and connection states.
			allow = getTypeConf(app, type);
			Log.i("myfirewall", "conf="+allow+" type="+type);
			int forbit2G3G = AdInfoDao.getInstance(mContext).getForbitNet2G3G(app);
			int forbitWiFi = AdInfoDao.getInstance(mContext).getForbitNetWiFi(app);
			int forbitNet = 0;
			if (getMobileState() && getWiFiState()) {
				// Negative flags count as 0, so the product is 1 only when both flags are 1. For
				// example, a 2G3G flag of 1 and a WiFi flag of 0 give 0, so allow becomes 4.
				forbitNet = (forbit2G3G<=0 ? 0 : forbit2G3G)*(forbitWiFi<=0 ? 0 : forbitWiFi);//如果两个网络都连，则取两者的乘积
				Log.i("myfirewall", "2g3g和wifi都连上");
			} else if (getMobileState() && !getWiFiState()) {
				if(forbit2G3G>0)
					forbitNet =  forbit2G3G;//如果只连2g3g，则forbitNet=forbit2G3G；
				Log.i("myfirewall", "2g3g连上");
			} else if (!getMobileState() && getWiFiState()) {
				if(forbitWiFi>0)
					forbitNet =  forbitWiFi;//如果只连wifi，则forbitNet=forbitWiFi;
				Log.i("myfirewall", "wifi连上");
			} else {
				forbitNet =  1;
				Log.i("myfirewall", "2g3g和wifi都连不上");
			}
			Log.i("myfirewall", "a="+forbit2G3G+" b="+forbitWiFi+" forbitNet="+forbitNet);
			// Only forbitNet 1 gives 1. Every other value, including 0 when the flags are unset,
			// gives 4.
			if(forbitNet==1)
				allow = 1;
			else 
				allow = 4;
		}else{
			// This app's own connections skip all lookups and get 4.
			allow = 4;
		}
		Log.i("myfirewall", String.valueOf(app)+"  onnet:"+allow);
		// The result carries bit 0x40, so it is 0x41 or 0x44.
		return allow | 0x40;
	}

	public int onGetLocation(int pid, int uid) {
		return 0;
	}

	public int onGetProvider(int pid, int uid, String provider) {
		return 0;
	}

	public int onNotification(int pid, int uid, String tag, String pack, int id, Notification info) {
		String app = mMonitor.getApp(pid, uid);
		// Slot 11 holds the notification setting, and a forbitBar flag of 1 replaces it with 1.
		int type = getTypeConf(app, 11);
		int forbitBar = AdInfoDao.getInstance(mContext).getForbitBar(app);
		if(forbitBar==1)
			type = 1;
		// A result of 2 or an unknown -1 is recorded as a notification entry unless the posting
		// package is a system app or this app itself, and the event then answers 0. A package the
		// manager cannot find counts as non-system.
		if( 2 == type||type ==-1){
			AppInfo appInfo= new AppInfo();
			appInfo.packageName=app;
			appInfo.adsListString="发送通知，不一定是广告";
			PackageManager pm = mContext.getPackageManager();
			boolean isSystemApp = false;
			try {
				ApplicationInfo pi = pm.getApplicationInfo(pack, 0);
				isSystemApp = (pi.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
			}
			catch(PackageManager.NameNotFoundException e){ }
			if(isSystemApp==false&&!app.equals(mContext.getApplicationInfo().packageName))
				AdInfoDao.getInstance(mContext).saveAdInfo(appInfo);
			type = 0;
		}
            
		Log.i("myfirewall", String.valueOf(app)+"  onnotification:"+type);
		return type;
	}

	public int onOpenCamera(int pid, int uid, int state) {
		return 0;
	}

	public int onOpenFile(int pid, int uid, String path, boolean write) {
		return 0;
	}

	public int onPhoneCall(int pid, int uid, String number) {
		return 0;
	}

	public int onPhoneGetInfo(int pid, int uid, String info) {
		return 0;
	}

	public int onPhoneListen(int pid, int uid, String number, int events) {
		return 0;
	}

	public int onRead(int pid, int uid, int fd, byte[] data, int off, int len ) {
		return 0;
	}

	public int onSmsRecv(int pid, int uid, Intent intent, boolean broadcast) {
		return 0;
	}

	public int onSmsSendData(int pid, int uid, int port, String dest, String source, int type, byte[] data) {
		return 0;
	}

	public int onSmsSendRaw(int pid, int uid, int type, byte[] dest, byte[] data) {
		return 0;
	}

	public int onSmsSendText(int pid, int uid, int priority, String dest, String text, String pending) {
		return 0;
	}

	public int onWrite(int pid, int uid, int fd, byte[] data, int off, int len) {
		return 0;
	}

	public void registerCallback(ICallback callback) throws RemoteException {
		// Each new callback receives the current network type, which is -1 if setNetType has not
		// run.
		mMonitor.registerCallback(callback);
		callback.setState(mNetType);
	}
	
	public void setFakeSms(boolean enable) {
		mFakeSms = enable;
	}
	
	public void setNetType(int type) {
		mNetType = type;
		mMonitor.setNetType(type);
	}
	
	public void setTrust(String app, boolean trust) {
		mMonitor.setTrust(app, trust);
	}
	
	public void setTypeConfig(String app, int type, int conf) {
		mMonitor.setTypeConfig(app, type, conf);
	}

	public void showMessage(int pid, int uid, String text) {
		showHint(text);
	}
}
