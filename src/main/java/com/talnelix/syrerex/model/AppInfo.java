/*
 * A mutable record of an installed app's name, package, version, icon, path and per-app integer
 * settings, ordered by package name.
 */
package com.talnelix.syrerex.model;

import android.graphics.drawable.Drawable;

// 程序信息封装类
public class AppInfo implements Comparable {
    public String appName = "";
    public String packageName = "";
    public String versionName = "";
    public String path = null;
    public int versionCode = 0;
    public Drawable appIcon = null;
    public int forbitNet;
    public int forbitBar;
    public int forbitNetWiFi;
    public int forbitNet2G3G;
    public String adsListString;
    public int platformNum;
    public String action;
    public int checkFlag = 0;
    public String analyse;
    public String sourceDir;
    public String style;

    /**
     * Uses lexicographic String.compareTo on package names; a null packageName on either side
     * throws NullPointerException.
     */
    public int comparePackageName(AppInfo appInfo) {
        return this.packageName.compareTo(appInfo.packageName);
    }

    @Override
    public int compareTo(Object appInfo) {
        // The raw Comparable takes Object, so an argument that is not an AppInfo throws
        // ClassCastException.
        return comparePackageName((AppInfo) appInfo);
    }

    @Override
    public String toString() {
        // Prints only some fields; forbitNetWiFi, forbitNet2G3G, platformNum and the fields
        // declared after them are left out.
        return "AppInfo [appName=" + appName + ", packageName=" + packageName + ", versionName=" + versionName + ", path=" + path + ", versionCode="
                + versionCode + ", appIcon=" + appIcon + ", forbitNet=" + forbitNet + ", forbitBar=" + forbitBar + ", adsListString=" + adsListString + "]";
    }
}
