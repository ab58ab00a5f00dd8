/*
 * Reads and writes settings in a private SharedPreferences file, reaching it through the
 * Application from ProtocolUtil so callers need no Context. Writes use commit, so the value is
 * saved before each setter returns. The notify and monitor switches both read as true until they
 * are first set.
 */
package com.syrerex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {

	private static String prefsName;
	static {
		prefsName = "SYREREX_XML";
	}

	/**
	 * name must not be null, because equals is called on it.
	 */
	public static String getString(String name) {

		SharedPreferences prefs = ProtocolUtil.getApplication().getSharedPreferences(SettingsPrefs.prefsName, Context.MODE_PRIVATE);
		// 第二个参数为默认值

		String version = "";

		// DBV has its own non-empty default; any other missing string key reads as empty.
		if (name.equals("DBV")) {
			version = "20130620112017";
			return prefs.getString(name, version);
		} else {
			return prefs.getString(name, "");
		}
	}

	public static void setString(String name, String value) {
		ProtocolUtil.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(name, value).commit();
	}

	public static void setBoolean(String name, boolean value) {
		ProtocolUtil.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(name, value).commit();
	}

	public static void setNotifyEnabled(boolean enable) {
		setBoolean("setNotify", enable);
	}

	public static boolean isNotifyEnabled() {
		return getBoolean("setNotify", true);
	}
	
	public static void setMonitorEnabled(boolean enable) {
		setBoolean("setMonitor", enable);
	}
	
	public static boolean isMonitorEnabled() {
		return getBoolean("setMonitor", true);
	}
	
	public static boolean getBoolean(String name, boolean def) {
		return ProtocolUtil.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(name, def);
	}
}
