/*
 * A service that shows a long low-memory apology toast each time it is started; onBind returns
 * null, so it cannot be bound.
 */
package com.talnelix.syrerex.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

public class CrashService extends Service{
private WindowManager wm;
private View view;
private WindowManager.LayoutParams wmParams;
private Context context;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The toast uses the application context, which outlives this service.
		context = getApplicationContext();
		Toast.makeText(context, "糟糕，内存太低，软件太多，小林罢工了", Toast.LENGTH_LONG).show();
		return super.onStartCommand(intent, flags, startId);
	}
}
