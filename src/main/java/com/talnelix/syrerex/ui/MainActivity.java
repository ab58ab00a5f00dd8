/*
 * Main screen holding three pages, ad check, ad list and more, in a ViewPager driven by a bottom
 * bar of three tabs. onCreate installs the crash handler and starts the firewall service. It then
 * builds the page views before the pager that lists them, and registers a receiver for the
 * turn-page broadcast, which onDestroy unregisters. viewPager is static, so TabClickListener
 * reaches the pager without a reference to this activity. Each resume reloads the ad list unless
 * the scan flag is set, then shows it.
 */
package com.talnelix.syrerex.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnelix.syrerex.R;
import com.syrerex.util.CrashHandler;
import com.syrerex.util.NotificationHelper;
import com.syrerex.util.ProtocolUtil;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序主界面
 * 
 * 
 */
public class MainActivity extends BaseActivity
{
	// view wrapper of ViewPager
	public static ViewPager viewPager;
	// page list
	private List pages;

	// check ads page
	private View checkPage;
	// ads list page
	private View listPage;
	// more info page
	private View morePage;
	AdsManageView listController;

	// bottom nav
	LinearLayout tab1Layout;
	LinearLayout tab2Layout;
	LinearLayout tab3Layout;
	// bottom nav label of tab
	TextView tab1Label;
	TextView tab2Label;
	TextView tab3Label;
	// bottom nav 按钮图标
	ImageView tab1Icon;
	ImageView tab2Icon;
	ImageView tab3Icon;

	/**
	 * Static, so it outlives the activity instance; onDestroy resets it to 0.
	 */
	static int currentPage = 0;

	/**
	 * 初始化三个页面
	 */
	private void createPages()
	{
		// Each controller builds its page view here; these views must exist before initViewPager
		// puts them in the page list.
		AdsCheckView checkController = new AdsCheckView(this);
		checkPage = checkController.getView();
		listController = new AdsManageView(this);
		listPage = listController.getView();
		SettingsPanel moreController = new SettingsPanel(this);
		morePage = moreController.getView();
	}

	// 初始化底部三个tab
	private void initTabs()
	{
		// 初始化nav
		tab1Layout = (LinearLayout) findViewById(R.id.tab1_layout);
		tab2Layout = (LinearLayout) findViewById(R.id.tab2_layout);
		tab3Layout = (LinearLayout) findViewById(R.id.tab3_layout);

		tab1Layout.setOnClickListener(new TabClickListener(this, 0));
		tab2Layout.setOnClickListener(new TabClickListener(this, 1));
		tab3Layout.setOnClickListener(new TabClickListener(this, 2));

		tab1Label = (TextView) findViewById(R.id.tv_tab1);
		tab2Label = (TextView) findViewById(R.id.tv_tab2);
		tab3Label = (TextView) findViewById(R.id.tv_tab3);

		// The first tab starts highlighted, with white text and the selected icon, to match the
		// pager's initial item 0.
		tab1Label.setText("广告检测");
		tab1Label.setTextColor(Color.WHITE);
		tab2Label.setText("广告列表");
		tab2Label.setTextColor(Color.GRAY);
		tab3Label.setText("更多");
		tab3Label.setTextColor(Color.GRAY);

		tab1Icon = (ImageView) findViewById(R.id.iv_tab1);
		tab1Icon.setImageDrawable(getResources().getDrawable(
				R.drawable.check_selected));
		tab2Icon = (ImageView) findViewById(R.id.iv_tab2);
		tab2Icon.setImageDrawable(getResources().getDrawable(
				R.drawable.list_unselected));
		tab3Icon = (ImageView) findViewById(R.id.iv_tab3);
		tab3Icon.setImageDrawable(getResources().getDrawable(
				R.drawable.more_unselected));
	}

	/**
	 * 设置viewpager的adapter 并且设置页面切换事件监听
	 */
	private void initViewPager()
	{
		viewPager = (ViewPager) findViewById(R.id.vPager);
		pages = new ArrayList<View>();
		pages.add(checkPage);
		pages.add(listPage);
		pages.add(morePage);
		// The order of this list fixes the indexes 0, 1 and 2 used by the tab listeners and the
		// turn-page handling.
		viewPager.setAdapter(new ViewPagerAdapter(this, pages));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MainPageChangeListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		// Heap tuning on the Dalvik runtime: target utilization 0.75 and a 6 MB minimum heap (6 *
		// 1024 * 1024 bytes).
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
		VMRuntime.getRuntime().setMinimumHeapSize(6 * 1024 * 1024);
		setContentView(R.layout.checkingmain);
		ProtocolUtil.startFirewallService(this);
		// 创建三个页面
		createPages();
		// 设置底部三个tab
		initTabs();
		// 初始化viewpager
		initViewPager();

		registerTurnPageReceiver();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the static page index so a new instance starts at page 0. Unregistering a
		// receiver that was never registered throws IllegalArgumentException, so this stays paired
		// with the registration in onCreate.
		currentPage = 0;
		unregisterTurnPageReceiver();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Any intent with a non-null action refreshes the monitor notification; the turn-page
		// action moves the pager from page 0 to page 1 and is ignored on other pages.
		if (intent != null)
		{
			String action = intent.getAction();
			if (action != null)
			{
				NotificationHelper.showMonitorNotification(this);
			}
			if (action != null && action.equals("com.ads.action.turnpage"))
			{
				if (viewPager != null && viewPager.getCurrentItem() == 0)
				{
					viewPager.setCurrentItem(1);
				}
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// When AdsCheckView.scanDone is set, the load is skipped this once. The flag is then
		// cleared so the next resume loads again, and showAds runs either way.
		if (!AdsCheckView.scanDone)
		{
			listController.loadAds();
		}
		AdsCheckView.scanDone = false;
		listController.showAds();
	}

	/**
	 * Built with this activity instance; registered in onCreate and released in onDestroy.
	 */
	BroadcastReceiver turnPageReceiver = new TurnPageReceiver(this);

	// 按键监听，拦截返回键，回到桌面.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back starts the home screen in a new task and returns true, so this activity is not
			// finished and stays in its task.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// Handled, so the default back handling does not close this screen.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void registerTurnPageReceiver()
	{
		IntentFilter intentFilter = new IntentFilter("com.ads.action.turnpage");
		registerReceiver(turnPageReceiver, intentFilter);
	}

	private void unregisterTurnPageReceiver()
	{
		unregisterReceiver(turnPageReceiver);
	}

}
