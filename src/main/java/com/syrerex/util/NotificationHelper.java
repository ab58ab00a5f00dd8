/*
 * Posts the app's status-bar notifications through static methods and static state.
 * showMonitorNotification builds an ongoing notification from the notify layout that opens Shine
 * and says whether live monitoring is on. cancelMonitorNotification removes it and clears the flag
 * that isMonitoring reports. The detect and new-app notices are short-lived: they sleep for one or
 * two seconds on the calling thread and then cancel themselves, so they should be called off the
 * main thread.
 */
package com.syrerex.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.talnelix.syrerex.R;
import com.talnelix.syrerex.ui.AdManageDetailActivity;
import com.talnelix.syrerex.ui.MainActivity;
import com.talnelix.syrerex.ui.Shine;

public class NotificationHelper {
	
	/**
	 * Set by showMonitorNotification, or fetched by cancelMonitorNotification if that runs first.
	 */
	private static NotificationManager notificationManager;
	private static boolean enabled = false;

	private static Notification notification;
	private static RemoteViews remoteViews;
	private static PendingIntent pendingIntent;
	
	/**
	 * Becomes true only once the ongoing notification has actually been posted, and false again
	 * after it is cancelled.
	 */
	private static boolean monitoring = false;

	public static void showMonitorNotification(Context context) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.logo, null, System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notify);
		// 显示tip的view
		remoteViews = notification.contentView;

		notification.contentView.setImageViewResource(R.id.menu_icon_pkgscan, R.drawable.menu_icon_pkgscan);
		
		// 点击通知时启动 Shine
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, Shine.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and updates
		// its extras instead of creating a second one.
		notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		pendingIntent = notification.contentIntent;

		// Plain assignment, not OR, so "ongoing" is the only flag set and the notification cannot
		// be swiped away.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		boolean notifyEnabled = SettingsPrefs.isNotifyEnabled();
		boolean monitorEnabled = SettingsPrefs.isMonitorEnabled();

		// When notifications are disabled nothing is posted and monitoring keeps its old value,
		// although the static notification objects are still rebuilt.
		if (notifyEnabled) {
			if (monitorEnabled) {
				remoteViews.setTextViewText(R.id.tip2, "广告实时监控中...");
			} else {
				remoteViews.setTextViewText(R.id.tip2, "实时监控已关闭");
			}
			monitoring = true;
			// The layout view id doubles as the notification id; cancelMonitorNotification cancels
			// with the same value.
			notificationManager.notify(R.id.menu_icon_pkgscan, notification);
		}
	}

	/**
	 * Shows text1 + text2 under id 0 for about one second, then cancels it. It ignores the notify
	 * and monitor settings.
	 */
	public static void showDetectNotification(Context context, String text1, String text2) {
		
		NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.logo30, text1 + text2, System.currentTimeMillis());
		
		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, "检测新安装应用", text1 + text2, pi);
		m.notify(0, notification);
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ex) {
			
		}
		m.cancel(0);
	}

	/**
	 * Both branches post under id 1, so a newer notice replaces an older one; nothing is shown
	 * unless both the notify and monitor settings are on.
	 */
	public static void showNewAppNotification(Context context, String pkgName, String appName, boolean isAdApp) {

		NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.logo30, null, System.currentTimeMillis());
		
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify);
		remoteViews.setTextViewText(R.id.tip1, "检测新安装应用");
		notification.contentView = remoteViews;
		
		if (isAdApp) {
			notification.contentView.setTextViewText(R.id.tip2, appName + "有广告平台");
			notification.contentView.setImageViewResource(R.id.menu_icon_pkgscan, R.drawable.tip);
			// 获取应用的广告详情
			Intent intent = new Intent(context, AdManageDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("pkg", pkgName);
			intent.putExtras(bundle);

			// An ad-app notice stays until the user taps it, then cancels itself and opens
			// AdManageDetailActivity with the package in the "pkg" extra.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// With request code 0 and FLAG_UPDATE_CURRENT, a later ad app's pkg extra overwrites
			// the one held by a notice that is still showing.
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pi;

			boolean notifyEnabled = SettingsPrefs.isNotifyEnabled();
			boolean monitorEnabled = SettingsPrefs.isMonitorEnabled();
			
			if (notifyEnabled && monitorEnabled)
				m.notify(1, notification);
		} else {
			notification.contentView.setTextViewText(R.id.tip2, appName + "无广告平台");
			Intent intent = new Intent(context, MainActivity.class);
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pi;

			boolean notifyEnabled = SettingsPrefs.isNotifyEnabled();
			boolean monitorEnabled = SettingsPrefs.isMonitorEnabled();
			
			// A no-ad notice is shown for two seconds and then cancelled, blocking the calling
			// thread.
			if (notifyEnabled && monitorEnabled) {
				m.notify(1, notification);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ex) {
					
				}
				m.cancel(1);
			}
		}
	}

	public static boolean isMonitoring() {
		return monitoring;
	}

	/**
	 * Gets the manager here if no monitor notification was shown earlier in this process.
	 */
	public static void cancelMonitorNotification(Context context) {
		monitoring = false;
		if (notificationManager == null)
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(R.id.menu_icon_pkgscan);
	}
}
