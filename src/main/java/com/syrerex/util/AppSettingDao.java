/*
 * Keeps one AppEntry per installed package in a cache shared by the whole process, recording
 * whether the package is a system app and, for each permission group, whether it requests a
 * permission of that group. The first instance scans all installed packages and drops cached
 * entries the scan no longer yields. Later instances skip the scan because the cache is already
 * filled. getAppInfo builds a missing entry on demand.
 */
package com.syrerex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppSettingDao implements AppInfoStore {

	/**
	 * Static, so every instance shares one cache, keyed by AppEntry.packageName.
	 */
	private final static Map settingCache;
	/**
	 * Entry i is a comma-joined permission list, and i is the AppEntry.typeSettings slot that this
	 * list sets.
	 */
	private static final String[] permissionGroups;

	private final Context context;
	
	static {
		permissionGroups = new String[] {
				"android.permission.READ_SMS,android.permission.WRITE_SMS,android.permission.RECEIVE_SMS",
				"android.permission.READ_CONTACTS,android.permission.WRITE_CONTACTS",
				"android.permission.READ_CALL_LOG,android.permission.READ_CONTACTS,android.permission.WRITE_CONTACTS",
				"android.permission.ACCESS_COARSE_LOCATION,android.permission.ACCESS_FINE_LOCATION",
				"android.permission.READ_PHONE_STATE",
				"android.permission.SEND_SMS,android.permission.RECEIVE_SMS",
				"android.permission.CALL_PHONE",
				"android.permission.READ_PHONE_STATE,android.permission.MODIFY_PHONE_STATE",
				"android.permission.PROCESS_OUTGOING_CALLS",
				"android.permission.INTERNET"
			};
		
		settingCache = new ConcurrentHashMap(100);
	}

	public AppSettingDao(Context context) {
		this.context = context;
		loadAll();
	}

	/**
	 * A slot stays 0 when no permission of its group is requested, and an unset slot that matches
	 * becomes 2. For an app requesting only INTERNET, slot 9 goes from 0 to 2, slot 10 copies it,
	 * and status becomes 1. A new entry always gets status 1.
	 */
	private AppEntry fillSetting(PackageManager pm, PackageInfo info, AppEntry setting) {
		int sysFlag = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
		boolean isSystemApp = (info.applicationInfo.flags & sysFlag) > 0;

		boolean hasNew = false;
		if (setting == null) {
			hasNew = true;
			setting = new AppEntry();
		}
		setting.packageName = info.packageName;
		setting.systemApp = isSystemApp;
		setting.selected = isSystemApp;
		setting.label = info.applicationInfo.loadLabel(pm).toString();
		setting.icon = info.applicationInfo.loadIcon(pm);

		for (int i = 0; i < permissionGroups.length; i++) {
			boolean hasMatch = false;
			if (info.requestedPermissions != null) {
				// Matching is a substring test on the joined list, so READ_CONTACTS marks both
				// slot 1 and slot 2.
				for (int j = 0; j < info.requestedPermissions.length; j++) {
					String sourcePermission = info.requestedPermissions[j];
					if (permissionGroups[i].contains(sourcePermission)) {//判断权限是否在权限组里面，如果在里面则允许操作
						if (setting.typeSettings[i] == 0) {
							setting.typeSettings[i] = 2;
							if (i == permissionGroups.length - 1) {
								setting.typeSettings[i + 1] = setting.typeSettings[i];
							}
							hasNew = true;
						}
						hasMatch = true;
						break;
					}
				}
			}
			// A slot whose group is no longer requested is reset to 0, and this counts as a
			// change.
			if (hasMatch == false && setting.typeSettings[i] != 0) {
				setting.typeSettings[i] = 0;
				hasNew = true;
			}
		}
		setting.status = hasNew ? 1 : 0;

		return setting;
	}
	
	private AppEntry loadSetting(String app) {
		AppEntry info = null;
		PackageManager pkg = context.getPackageManager();
		PackageInfo appInfo = null;
		try {
			appInfo = pkg.getPackageInfo(app, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			return info;
		}

		info = fillSetting(pkg, appInfo, info);
		return info;
	}
	
	private void loadAll() {
		if (!settingCache.isEmpty())
			return;

		Collection<AppEntry> oldSettings = getAllSettings();
		PackageManager pkg = context.getPackageManager();
		List<PackageInfo> packs = pkg.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		Collection<AppEntry> newSettings = new ArrayList<AppEntry>();
		for(PackageInfo aPack:packs) {			
			AppEntry setting = getAppInfo(aPack.packageName);
			setting = fillSetting(pkg, aPack, setting);
			newSettings.add(setting);

			// Entries built by getAppInfo are already cached, so a second fillSetting pass changes
			// nothing and gives status 0. Only changed entries are put again.
			if (setting.status == 1){
				updateAppInfo(setting);
			}	
		}
		// 去除已经卸载的应用配置
		Collection<AppEntry> deletedSettings = new ArrayList<AppEntry>(oldSettings);
		// oldSettings is a live view of the cache, so this copy holds the entries cached after the
		// scan. Any entry not equal to a scanned entry is removed.
		deletedSettings.removeAll(newSettings);
		for(AppEntry item:deletedSettings) {
			removeSetting(item);
		}
		
	}
	
	public int updateAppInfo(AppEntry appinfo) {
		settingCache.put(appinfo.packageName, appinfo);
		return 0;
	}
	
	public AppEntry getAppInfo(String app) {
		AppEntry info = (AppEntry) settingCache.get(app);
		// A package that is not installed yields null and is not cached, so each such call asks
		// the package manager again.
		if (info == null) {
			info = loadSetting(app);
			if (info != null){
				updateAppInfo(info);
			}				
		}
		return info;
	}
	
	public Collection<AppEntry> getAllSettings() {
		Collection<AppEntry> settings = settingCache.values();
		if (settings.isEmpty())
			settings = settingCache.values();

		return settings;
	}
	
	public int removeSetting(AppEntry info) {
		settingCache.remove(info.packageName);
		return 0;
	}
}
