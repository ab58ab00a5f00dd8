/*
 * init installs this as the default uncaught-exception handler and must run first so that the
 * Context is set. On a crash the handler starts CrashService, waits three seconds, restores the
 * previous handler and kills the process.
 */
package com.syrerex.util;

import android.content.Context;
import android.content.Intent;

import java.lang.Thread.UncaughtExceptionHandler;

import com.talnelix.syrerex.services.CrashService;

/**
 * 异常处理类
 * 检测app出现的异常
 */
public class CrashHandler implements UncaughtExceptionHandler{

private Context context;
	
	private UncaughtExceptionHandler defaultHandler;
	
	private static CrashHandler instance = null;
	
	private CrashHandler(){}
	
	public static CrashHandler getInstance(){
		if(instance == null){
			instance = new CrashHandler();
		}
		return instance;
	}
	
	public void init(Context context){
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Delegates to the previous handler only when nothing was handled. A null exception with
		// no previous handler also goes to the kill path.
		if(!handleCrash(ex) && defaultHandler != null){
			defaultHandler.uncaughtException(thread, ex);
		}else{
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	private boolean handleCrash(Throwable ex) {
		if(ex == null){
			return false;
		}else{
			//启动CrashService处理崩溃
			Intent uploadError = new Intent(context,CrashService.class);
			
			context.startService(uploadError);
			
			return true;
		}
	}
}
