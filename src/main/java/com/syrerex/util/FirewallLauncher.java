/*
 * Static entry points that send FirewallSvc a start or a stop request through an explicit Intent.
 */
package com.syrerex.util;

import android.content.Context;
import android.content.Intent;

import com.talnelix.syrerex.services.FirewallSvc;

public class FirewallLauncher
{
	/**
	 * Start and stop both go through startService, and only the action string tells FirewallSvc
	 * which one to do.
	 */
	public static void startFirewall(Context context)
	{
		Intent intent = new Intent(context, FirewallSvc.class);
		intent.setAction("com.draderex.security.START_FIRWALL");
		context.startService(intent);
	}
	
	public static void stopFirewall(Context context)
	{
		Intent intent = new Intent(context, FirewallSvc.class);
		intent.setAction("com.draderex.security.STOP_FIRWALL");
		// If the service is not running, startService creates it just to deliver the stop action.
		context.startService(intent);
	}
}
