/*
 * Foreground service that drives periodic server work and handles firewall start and stop intents.
 * A minute-tick receiver, registered in onCreate unless the stored registration state is "0",
 * triggers heartbeat, rule-library check and registration tasks, each on a new thread. A check
 * reply with status "0" keeps the new version in adlibVersion and starts an update, whose download
 * resultADUpdate writes to librule.dat before recording that version as "DBV". Registration
 * replies pass through result to mHandler, which stores the outcome under "XML_REGISTER" on the
 * main thread, where onCreate creates it.
 */
package com.talnelix.syrerex.services;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talnelix.syrerex.R;
import com.talnelix.syrerex.ui.MainActivity;
import com.syrerex.util.FirewallLauncher;
import com.syrerex.util.HttpHelper;
import com.syrerex.util.NotificationHelper;
import com.syrerex.util.SettingsPrefs;
import com.syrerex.util.ProtocolUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainService extends FGService implements Handler.Callback {
	
	/**
	 * Created in onCreate; result posts to it from the registration thread, so handleMessage runs
	 * on the main thread.
	 */
	private Handler mHandler ;
	
	/**
	 * Registered in onCreate only when the stored state is not "0"; onDestroy unregisters it.
	 */
	BroadcastReceiver timetickReceiver = new TimeTickReceiver(this);
	// The rule library version that the running download stores once it is saved.
	private String adlibVersion;
	public static final String ACTION_SCAN_PKG = "com.draderex.kvtool.SCANPKG";

	public MainService() {
		super("scand",
				MainActivity.class,
				R.drawable.menu_icon_pkgscan,
				R.string.foreground_service_started,
				R.string.local_service_label);
	}
	
	/**
	 * Each starter launches a new thread per call, keeping network posts off the main thread where
	 * the tick receiver runs; nothing limits how many run at once.
	 */
	final void heartBeat() {
		HeartbeatTask hbtask = new HeartbeatTask(this);
		new Thread(hbtask).start();
	}

	final void register() {
		RegisterTask rtask = new RegisterTask(this);
		new Thread(rtask).start();
	}
	
	private void registerTimeTickBroadcaster() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(timetickReceiver, filter);
	}
	
	/**
	 * Maps the first value of the registration reply to a message: "0", "1" and "2" pass through
	 * unchanged, while any other value or a read error becomes 1. Example: a reply whose first
	 * value is "2" sends message 2, and handleMessage stores "2".
	 */
	final void result(InputStream in) {
		try {
			String result = ProtocolUtil.parseFirstValue(in);
			if ("0".equals(result)) {
				this.mHandler.sendEmptyMessage(0);
				return;
			} else if ("1".equals(result)) {
				this.mHandler.sendEmptyMessage(1);
				return;
			} else if ("2".equals(result)) {
				this.mHandler.sendEmptyMessage(2);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			this.mHandler.sendEmptyMessage(1);
			return;
		}
		this.mHandler.sendEmptyMessage(1);	
	}
	
	/**
	 * Reads three values: a status, the version to store once saved, and the version to request.
	 * Status "0" starts the download; status "1", any other status and a null result change
	 * nothing.
	 */
	private void resultAD(InputStream in) {
		try {
			String[] result = ProtocolUtil.parseThreeValues(in);
			if (result != null) {
				if (result[0].equals("0")) {
					String strADVer = result[2];
					// Held until resultADUpdate, on the update thread, has written librule.dat and
					// stores it as "DBV".
					adlibVersion = result[1];
					update(strADVer);
				} else if (result[0].equals("1")) {

				} 
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves the download in two passes: the whole stream goes to tmplibrule.dat, then all but its
	 * last 33 bytes are copied to librule.dat and the temporary file is removed. Example: a
	 * 10033-byte download yields a 10000-byte librule.dat. Any exception ends the method quietly
	 * with "DBV" unchanged, so the next check still reports the old version; the finally block
	 * closes the open output and the response stream.
	 */
	private void resultADUpdate(InputStream in) {
		FileOutputStream out = null;
        String rootPath = this.getFilesDir().getAbsolutePath();
        File libfile = new File(rootPath + "/" + "tmplibrule.dat");
        if (libfile.exists()) {
        	libfile.delete();
        }
        // If the old temporary file survives deletion, nothing is written and the stream is not
        // read.
        if (!libfile.exists()) {
			try {
				// 写入暂时数据文件
				out =  this.openFileOutput("tmplibrule.dat",  MODE_PRIVATE );
				byte[] buf = new byte[4096];
                int i;
                while((i = in.read(buf)) != -1) {
                    out.write(buf, 0, i);
                }
                // Closed first so the file is complete before its length is taken; out is then
                // reused for librule.dat.
                out.close();
                
                File libfile2 = new File(rootPath + "/" + "tmplibrule.dat");
                // 复制暂时数据，去掉最后33个字节
                // A shorter download fails here, before librule.dat is opened.
                byte[] buf2 = new byte[(int) libfile2.length() - 33];
                InputStream input = new FileInputStream(libfile2);
                out = this.openFileOutput("librule.dat", MODE_PRIVATE);
                input.read(buf2);
                out.write(buf2, 0, (int) libfile2.length() - 33);
                input.close();
                libfile2.delete();
                // Set last, so the stored version changes only after librule.dat has been written.
                SettingsPrefs.setString("DBV", adlibVersion);
			} catch ( Exception e ) {  
			    return; 
			}finally {
				if ( out != null ) {  
				    // 关闭OutputStream  
				    try {
						out.close();
					} catch (IOException e) {
					}  
				}  

				if ( in != null ) {  
				    // 关闭InputStream  
					try {
						in.close();
					} catch (IOException e) {
					}  
				}
			}
        }
        
	}
	
	/**
	 * Runs on the AdCheckTask thread, so the post and the parsing both stay off the main thread;
	 * sendADUpdateReq does the same on the AdUpdateTask thread.
	 */
	final void sendADReq(String request) {
		InputStream in = HttpHelper.getInstance().post(request, "adlibcheck;");
		resultAD(in);
	}
	
	final void sendADUpdateReq(String request) {
		InputStream in = HttpHelper.getInstance().post(request, "adlibupdate;");
		resultADUpdate(in);
	}
	
	/**
	 * Returns true when a heartbeat is due: the stored yyyy-MM-dd HH:mm:ss time is at least 12
	 * whole hours before now, or at least one hour after it. Now is formatted and parsed again so
	 * both sides have whole-second precision. Hours use integer division, truncated toward zero:
	 * 11h59m ago gives 11, false; 30 minutes ahead gives 0, false; 90 minutes ahead gives -1,
	 * true. An unparsable string returns false.
	 */
	final boolean timeDiff(String oldtime) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date old = null; // 上次心跳发送时间
			Date now = null; // 当前时间
			old = df.parse(oldtime);
		    now = df.parse(df.format(System.currentTimeMillis()));
		    boolean isBigger = now.after(old);
		    long l = now.getTime() - old.getTime(); // 获得时间差，单位为毫秒
		    l = l / (60 * 60 * 1000); // 转成小时
		    
		    if (isBigger && l >= 12 || !isBigger && l < 0) {
		    	return true;
		    }
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
	
	private void unregisterTimeTickBroadcaster() {
		this.unregisterReceiver(this.timetickReceiver);
		
	}
	
	/**
	 * Called from resultAD on the check thread, so the download runs on a further new thread.
	 */
	private void update(String version) {
		AdUpdateTask aupdatetask = new AdUpdateTask(this, version);
		new Thread(aupdatetask).start();
	}
	public void addbUpdate() {
		AdCheckTask actask = new AdCheckTask(this);
		new Thread(actask).start();
	}
	
	/**
	 * Stores the outcome as the matching string; returning false hands the message on to Handler's
	 * own handleMessage, which does nothing for a plain Handler.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			SettingsPrefs.setString("XML_REGISTER", "0");
			break;
		case 1:
			SettingsPrefs.setString("XML_REGISTER", "1");
			break;
		case 2:
			SettingsPrefs.setString("XML_REGISTER", "2");
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// With state "0" no tick receiver is registered, so this service instance sends no
		// heartbeats, checks or registrations.
		if (!"0".equals(SettingsPrefs.getString("XML_REGISTER"))) {
			this.registerTimeTickBroadcaster();
			Log.i( "myfirewall", "startbroadcast" ) ;
		}
		if (!NotificationHelper.isMonitoring()) {
			NotificationHelper.showMonitorNotification(this.getApplicationContext());
		}
		Log.i( "myfirewall", "mainservicestart" ) ;
		mHandler = new Handler( this ) ;
		// Keeps a version that an update stored; the bundled library's otherwise.
		SettingsPrefs.setString("DBV", SettingsPrefs.getString("DBV"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws when the receiver was never registered, as happens when the
		// state was "0" in onCreate.
		try {
			this.unregisterTimeTickBroadcaster();
		} catch (Exception e) {
			// do nothing
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Firewall actions are acted on only while monitoring is enabled; every intent, null
		// included, still reaches the superclass.
		if (SettingsPrefs.isMonitorEnabled() && intent != null) {
			Log.i( "myfirewall", "mainservice   onHandleIntent" ) ;
			String action = intent.getAction();
			if ("com.draderex.security.START_FIRWALL".equals(action)) {
				Log.i( "myfirewall", "mainservice   startFirewall" ) ;
				FirewallLauncher.startFirewall(this.getApplicationContext());
			} else if ("com.draderex.security.STOP_FIRWALL".equals(action)) {
				Log.i( "myfirewall", "mainservice   stopFirewall" ) ;
				FirewallLauncher.stopFirewall(this.getApplicationContext());
			}
		}
		
		super.onHandleIntent(intent);
	}

}
