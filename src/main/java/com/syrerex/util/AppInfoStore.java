/*
 * Contract for saving and looking up AppEntry records by package name.
 */
package com.syrerex.util;

public interface AppInfoStore {

	int updateAppInfo(AppEntry info);
	
	AppEntry getAppInfo(String packageName);
	
	
}
