/*
 * Builds the settings page view and handles its rows: the notification toggle, starting or
 * stopping the firewall, the app version check and the ad rule library update. Network and
 * firewall work runs on new threads that call back into this panel. Those threads report only by
 * sending integer codes to handler. handleMessage turns the codes into toasts, dialogs and button
 * states. The rule update runs as a chain: checkAdlibVersion, checkAdlibRule,
 * handleLibRuleResponse, downloadAdlibRule, onAdlibDownloaded, saveLibRule.
 */
package com.talnelix.syrerex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talnelix.syrerex.R;
import com.talnelix.syrerex.services.FirewallSvc;
import com.syrerex.util.AdInfoDao;
import com.syrerex.util.HttpHelper;
import com.syrerex.util.NotificationHelper;
import com.syrerex.util.ProtocolUtil;
import com.syrerex.util.SettingsPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SettingsPanel implements Handler.Callback, View.OnClickListener {
	Activity activity;
	private View view;

	private RelativeLayout notificationBarLayout;
	private RelativeLayout monitorLayout;
	private RelativeLayout updateLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout interceptRecordLayout;
	private Button notCheckButton;
	private Button notificationBarButton;
	private Button monitorButton;
	/**
	 * These mirror the stored notify and monitor settings. They are read once in initState, then
	 * flipped in place and written back together with the button drawable.
	 */
	private boolean notificationEnabled;
	private boolean monitorEnabled;

	/**
	 * Created by codes 51 and 61 and dismissed by 5 or 6 while it is showing; it is null before
	 * the first firewall toggle.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Download link from the last version check that answered "0"; openUpdateUrl parses it.
	 */
	private String updateUrl;
	// The rule library version that the running download stores once it is saved.
	private String adlibVersion;

	/**
	 * Created in initState with this panel as callback, so messages are handled on the thread that
	 * built the panel; worker tasks reach the UI only through it.
	 */
	Handler handler;
	private RelativeLayout addbUpdateLayout;

	/**
	 * 设置开关的初始状态
	 */
	private void initState() {
		notificationEnabled = SettingsPrefs.isNotifyEnabled();
		monitorEnabled = SettingsPrefs.isMonitorEnabled();
		handler = new Handler(this);
	}

	public SettingsPanel(Activity activity) {
		this.activity = activity;
		view = LayoutInflater.from(activity).inflate(R.layout.more_setting,
				null);
		// initState must run first, because initViews picks the on or off drawables from the flags
		// it loads.
		initState();
		initViews();
	}

	/**
	 * ruleVersion is the third value of the adlibcheck reply; DownloadAdlibTask receives it as its
	 * url.
	 */
	private void downloadAdlibRule(String ruleVersion) {
		new Thread(new DownloadAdlibTask(this, ruleVersion)).start();
	}

	final void onAdlibDownloaded(String request) {
		// Runs on the download thread: posts with the adlibupdate; tag and streams the reply
		// straight into saveLibRule, which reports the result itself. If post returns null, the
		// read in saveLibRule throws and code 100 is sent.
		HttpHelper hp = HttpHelper.getInstance();
		InputStream is = hp.post(request, "adlibupdate;");
		saveLibRule(is);
	}

	/**
	 * Writes the reply to tmplibrule.dat, copies it into librule.dat and deletes the temp file.
	 * DBV is saved and 102 is sent only after both writes, so a failed update leaves the stored
	 * version unchanged.
	 */
	private void saveLibRule(InputStream ins) {
		int bufsize = 4096;
		FileOutputStream wr = null;
		FileOutputStream wr2 = null;
		String rootPath = activity.getFilesDir().getAbsolutePath();
		File file = new File(rootPath + "/" + "tmplibrule.dat");
		// If the old temp file cannot be deleted, the whole save is skipped and no message is sent
		// at all.
		if (file.exists()) {
			file.delete();
		}
		if (!file.exists()) {
			try {
				wr = activity.openFileOutput("tmplibrule.dat",
						Activity.MODE_PRIVATE);
				byte buf[] = new byte[bufsize];
				int bytesRead;
				while (-1 != (bytesRead = ins.read(buf))) {
					wr.write(buf, 0, bytesRead);
				}
				// librule.dat gets the downloaded data without its last 33 bytes; a shorter
				// download fails here, before librule.dat is opened
				File adlibRule = new File(rootPath + "/"
						+ "tmplibrule.dat");
				// For example, a 4,129-byte download gives a 4,096-byte array and file; exactly 33
				// bytes gives an empty librule.dat.
				byte byte2[] = new byte[(int) adlibRule.length() - 33];
				InputStream inputStream = new FileInputStream(adlibRule);
				wr2 = activity.openFileOutput("librule.dat",
						Activity.MODE_PRIVATE);
				inputStream.read(byte2);
				wr2.write(byte2, 0, (int) adlibRule.length() - 33);
				inputStream.close();
				file.delete();
				SettingsPrefs.setString("DBV", adlibVersion);
				handler.sendEmptyMessage(102);
			} catch (Exception e) {
				// Any failure, including a short download or a null stream, sends 100. The temp
				// file may then remain until the next save deletes it first.
				handler.sendEmptyMessage(100);
			} finally {
				try {
					if (wr != null)
						wr.close();
					if (wr2 != null) {
						wr2.close();
					}
					if (ins != null)
						ins.close();
				} catch (IOException ioe) {
				}
			}
		}
	}

	void checkVersion(String request) {
		handler.sendEmptyMessage(2);
		HttpHelper hp = HttpHelper.getInstance();
		InputStream is = hp.post(request, "checkver;");
		handleVersionResponse(is);
	}

	void checkAdlibRule(String request) {
		HttpHelper http = HttpHelper.getInstance();
		InputStream is = http.post(request, "adlibcheck;");
		handleLibRuleResponse(is);
	}

	/**
	 * Reads three values. "0" sends 101 and starts the download with the third value. "1" sends
	 * 103, and any other code sends nothing. A null parse or an IOException sends 100.
	 */
	private void handleLibRuleResponse(InputStream is) {
		try {
			String vals[] = ProtocolUtil.parseThreeValues(is);
			if (vals == null) {
				handler.sendEmptyMessage(100);
				return;
			}
			String code = vals[0];
			if (code.equals("0")) {
				handler.sendEmptyMessage(101);
				// adlibVersion is set before the download thread starts, so saveLibRule stores
				// this version under DBV.
				adlibVersion = vals[1];
				downloadAdlibRule(vals[2]);
			} else if (code.equals("1")) {
				handler.sendEmptyMessage(103);
			}
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(100);
		}
	}

	/**
	 * Reads two values. "0" sends code 0 for the update dialog and keeps the second value as
	 * updateUrl. Any other code sends 1. A null parse or an IOException sends 4.
	 */
	private void handleVersionResponse(InputStream is) {
		try {
			String vals[] = ProtocolUtil.parseTwoValues(is);
			if (vals == null) {
				handler.sendEmptyMessage(4);
				return;
			}
			String code = vals[0];
			if ("0".equals(code)) {
				handler.sendEmptyMessage(0);
				this.updateUrl = vals[1];
			} else {
				handler.sendEmptyMessage(1);
			}
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
	}

	private void initViews() {

		notificationBarLayout = (RelativeLayout) view
				.findViewById(R.id.setting_notification_bar);
		interceptRecordLayout = (RelativeLayout) view
				.findViewById(R.id.setting_interceptrecord);
		monitorLayout = (RelativeLayout) view
				.findViewById(R.id.setting_monitor);
		updateLayout = (RelativeLayout) view.findViewById(R.id.setting_update);
		aboutLayout = (RelativeLayout) view.findViewById(R.id.setting_about);
		feedbackLayout = (RelativeLayout) view
				.findViewById(R.id.setting_feedback);
		notCheckButton = (Button) view.findViewById(R.id.notcheck_btn);
		notCheckButton.setVisibility(View.GONE);
		addbUpdateLayout = (RelativeLayout) view
				.findViewById(R.id.addb_update);

		addbUpdateLayout.setOnClickListener(this);

		notificationBarButton = (Button) view
				.findViewById(R.id.setting_notification_bar_button);
		monitorButton = (Button) view.findViewById(R.id.setting_monitor_button);

		if (notificationEnabled) {
			notificationBarButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.on));
		} else {
			notificationBarButton
					.setBackgroundDrawable(activity.getResources().getDrawable(
							R.drawable.off));
		}

		if (monitorEnabled) {
			monitorButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.on));
		} else {
			monitorButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.off));
		}

		if (monitorEnabled) {
			monitorButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.on));
		} else {
			monitorButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.off));
		}

		notificationBarLayout.setOnClickListener(this);
		interceptRecordLayout.setOnClickListener(this);
		monitorLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
	}

	private void fetchVersionInfo() {
		new Thread(new FetchVersionTask(this)).start();
	}

	private void showUpdateDialog() {
		final UpdateDialog dialog = new UpdateDialog(activity);
		dialog.setOnYesClickListener(new UpdateDialogClickListener(this, dialog));
		dialog.show();
	}

	private void openUpdateUrl() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(updateUrl);
		intent.setData(uri);
		activity.startActivity(intent);
	}

	public View getView() {
		return view;
	}

	/**
	 * Called from the StartFirewallTask thread after the firewall starts. For every AD_INFO row it
	 * passes forbitBar under 11, and forbitNet under both 9 and 10, to FirewallSvc.updateConfig
	 * for that package. A null cursor applies nothing.
	 */
	public void updateFirewallConfig() {
		AdInfoDao adInfoDao = AdInfoDao.getInstance(activity);
		Cursor cursor = adInfoDao.rawQuery("select * from AD_INFO", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String packName = cursor.getString(cursor
						.getColumnIndex("PackName"));
				int forbitBar = cursor.getInt(cursor
						.getColumnIndex("forbitBar"));
				int forbitNet = cursor.getInt(cursor
						.getColumnIndex("forbitNet"));
				FirewallSvc
						.updateConfig(activity, packName, 11,
								forbitBar);
				FirewallSvc.updateConfig(activity, packName,
						9, forbitNet);
				FirewallSvc.updateConfig(activity, packName,
						10, forbitNet);

			}
			cursor.close();
		}
	}

	public void checkAdlibVersion() {
		new Thread(new LoadDbVersionTask(this)).start();
	}

	/**
	 * Decodes every code the panel uses: 0 to 4 for the app version check, 51/5/511 for starting
	 * and 61/6/611 for stopping the firewall, 100 to 103 for the rule library, and -1 for no
	 * network. Unknown codes do nothing. Returning false lets the Handler's own handleMessage run
	 * as well.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			showUpdateDialog();
			break;
		case 1:
			Toast.makeText(activity, "当前版本为最新版", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(activity, "正在检测新版本...", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			openUpdateUrl();
			break;
		case 4:
			Toast.makeText(activity, "当前网络不稳定，请稍候重试", Toast.LENGTH_SHORT)
					.show();
			break;
		case 51:
			progressDialog = ProgressDialog.show(activity, "提示", "正在开启实时监控...");
			break;
		case 5:
			// The default true counts a missing "started" preference as success; this class only
			// reads that preference.
			boolean started = PreferenceManager.getDefaultSharedPreferences(
					activity).getBoolean("started", true);
			if (started) {
				Log.i("myfirewall", "开启成功");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				monitorButton.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.on));
				// This turns monitoring on, since StartFirewallTask is started only while
				// monitorEnabled is false; the stored setting and the notification then follow.
				monitorEnabled = !monitorEnabled;
				SettingsPrefs.setMonitorEnabled(monitorEnabled);
				NotificationHelper.showMonitorNotification(activity);
			} else {
				Toast.makeText(activity, "开启失败", Toast.LENGTH_SHORT).show();
				Log.i("myfirewall", "开启失败");
			}
			break;
		case 511:
			Toast.makeText(activity, "开启失败", Toast.LENGTH_SHORT).show();
			break;
		case 61:
			progressDialog = ProgressDialog.show(activity, "提示", "正在关闭实时监控...");
			break;
		case 6:
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			monitorButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.off));
			// This turns monitoring off, since StopFirewallTask is started only while the flag is
			// true.
			monitorEnabled = !monitorEnabled;
			SettingsPrefs.setMonitorEnabled(monitorEnabled);
			NotificationHelper.showMonitorNotification(activity);
			break;
		case 611:
			Toast.makeText(activity, "关闭失败", Toast.LENGTH_SHORT).show();
			break;
		case 100:
			Toast.makeText(activity, "网络状态不佳", Toast.LENGTH_LONG).show();
			break;
		case 101:
			Toast.makeText(activity, "发现新版本", Toast.LENGTH_LONG).show();
			break;
		case 102:
			Toast.makeText(activity, "广告库更新成功", Toast.LENGTH_LONG).show();
			break;
		case 103:
			Toast.makeText(activity, "当前版本为最新版", Toast.LENGTH_LONG).show();
			break;
		case -1:
			Toast.makeText(activity, "获取新版本失败，请检查网络", Toast.LENGTH_SHORT)
					.show();
			break;
		}
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 点击通知栏显示开关
		case R.id.setting_notification_bar:
			// 如果开启，点击后要关闭
			if (notificationEnabled) {
				notificationBarButton
						.setBackgroundDrawable(activity.getResources()
								.getDrawable(R.drawable.off));
				notificationEnabled = !notificationEnabled;
				SettingsPrefs.setNotifyEnabled(notificationEnabled);
				NotificationHelper.cancelMonitorNotification(activity);
			} else { // 如果关闭，点击后要开启
				notificationBarButton
						.setBackgroundDrawable(activity.getResources()
								.getDrawable(R.drawable.on));
				notificationEnabled = !notificationEnabled;
				SettingsPrefs.setNotifyEnabled(notificationEnabled);
				NotificationHelper.showMonitorNotification(activity);
			}
			break;
		// 实时监控
		case R.id.setting_monitor:
			// The branch follows the flag at click time. The flag changes only when code 5 or 6
			// arrives, at least a second later.
			if (monitorEnabled) {
				new Thread(new StopFirewallTask(this)).start();
			} else {
				new Thread(new StartFirewallTask(this)).start();
			}
			break;

		// 当前版本
		case R.id.setting_update:
			if (ProtocolUtil.isNetworkAvailable(activity)) {
				fetchVersionInfo();
			} else {
				handler.sendEmptyMessage(-1);
			}

			break;

		case R.id.setting_about:
			Intent intent = new Intent(activity, AboutActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			break;

		case R.id.setting_feedback:
			Intent intent1 = new Intent(activity, FeedbackActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent1);
			break;
		case R.id.addb_update:
			checkAdlibVersion();
			break;
		}
	}
}
