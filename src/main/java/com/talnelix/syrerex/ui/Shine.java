/*
 * Startup screen with two background jobs. When the network is up and the saved registration value
 * is empty or 1, it registers on a background thread, and it always starts a root check on a
 * thread of its own. handleServerResponse turns the reply's first value into a message for
 * resultHandler: 0, 1 and 2 pass through as codes, while null, any other value or an IOException
 * give 1.
 */
package com.talnelix.syrerex.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.talnelix.syrerex.R;
import com.syrerex.util.ProtocolUtil;
import com.syrerex.util.SettingsPrefs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 闪现界面，如果从未注册，则向服务器注册
 * 
 * 
 */
public class Shine extends BaseActivity
{
	/** 上下文 */
	Context context;
	RootFailDialog rootFailDialog;
	Handler handler;
	private Handler resultHandler;

	Runnable delayedStart = new OpenMainTask(this);

	/** 处理注册返回信息 */
	void handleServerResponse(InputStream is)
	{
		try
		{
			String status = ProtocolUtil.parseFirstValue(is);
			if (status == null)
			{
				resultHandler.sendEmptyMessage(1);
				return;
			}
			if ("0".equals(status))
			{
				resultHandler.sendEmptyMessage(0);
				return;
			}
			if ("1".equals(status))
			{
				resultHandler.sendEmptyMessage(1);
				return;
			}
			if ("2".equals(status))
			{
				resultHandler.sendEmptyMessage(2);
				return;
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		resultHandler.sendEmptyMessage(1);
	}

	/** 开启注册 */
	final void startRegistration()
	{
		new Thread(new RegisterTask(this)).start();
	}

	public boolean isRooted()
	{
		// Reports root when a file named su exists in any of these five directories; the first hit
		// returns true, and an exception during the checks counts as not rooted.
		String binPaths[] = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };

		try
		{
			for (int i = 0; i < binPaths.length; i++)
			{
				File rootFile = new File(binPaths[i] + "su");
				if (rootFile != null && rootFile.exists())
				{
					return true;
				}
			}
		} catch (Exception e)
		{
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.shine);

		handler = new SplashHandler(this);
		resultHandler = new RegisterHandler(this);

		// 有网络且尚未注册成功时进行注册
		if (ProtocolUtil.isNetworkAvailable(this))
		{
			String value = SettingsPrefs.getString("XML_REGISTER");
			if ("".equals(value) || "1".equals(value))
			{
				startRegistration();
			}
		}
		
		new Thread(new RootCheckTask(this)).start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back removes any pending post of delayedStart from handler, so that task does not
			// run after leaving this screen.
			handler.removeCallbacks(delayedStart);
		}
		return super.onKeyDown(keyCode, event);
	}

}
