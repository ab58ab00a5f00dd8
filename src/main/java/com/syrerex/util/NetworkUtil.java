/*
 * Static helpers over ConnectivityManager that read the active network and request a mobile
 * network feature.
 */
package com.syrerex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class NetworkUtil 
{
	static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	static final Uri CARRIERS_URI = Uri.parse("content://telephony/carriers");
	public static NetworkInfo getActiveNetwork(Context context) 
	{
		//ConnectivityManager的主要作用是来管理网络连接
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null both when the service is unavailable and when no network is active, so
		// callers must check for null.
		return (cm == null) ? null : cm.getActiveNetworkInfo();//返回当前活动的网络信息
	}

	public static void startUsingFeature(Context context,String feature) 
	{
		((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, feature);
	}
}
