/*
 * Robolectric tests of the scan started from MainActivity's check page. setUp installs four
 * packages, each listed by class names in type-descriptor form: one with two ad SDK classes, one
 * clean, one system app, and one that already has a stored row. It also routes AsyncTask
 * background work into a list, so each test decides when the scan's work runs. One test lets the
 * scan finish and checks the progress text, the saved ad row and the move to the list page; the
 * other stops the scan before its work runs.
 */
package com.talnelix.syrerex.ui;

import android.os.Looper;
import android.widget.TextView;

import com.syrerex.util.AdInfoDao;
import com.talnelix.syrerex.R;
import com.talnelix.syrerex.TestApp;
import com.talnelix.syrerex.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    final List<Runnable> background = new ArrayList<Runnable>();
    MainActivity activity;
    AdInfoDao db;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // Background tasks are only queued here and never run until a test loops over the list
        // itself.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        TestApp.install("com.example.ads", 10001, false,
                new String[] {"Landroid/app/Activity;", "Lnet/youmi/android/AdView;", "Lcom/google/ads/AdView;"});
        TestApp.install("com.example.clean", 10002, false, new String[] {"Lcom/example/clean/Main;"});
        TestApp.install("com.example.system", 10003, true, new String[] {"Lnet/youmi/android/AdView;"});
        TestApp.install("com.example.skipped", 10004, false, new String[] {"Lnet/youmi/android/AdView;"});
        TestApp.adRow("com.example.skipped", 0, 0, 0, 0, 1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        db = AdInfoDao.getInstance(activity);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void startScansTheInstalledAppsAndSavesThoseWithAds() {
        TextView status = (TextView) activity.findViewById(R.id.tv_loading);
        activity.findViewById(R.id.btn_startcheck).performClick();
        // The total is counted before the deletion, so it still includes the package the scan
        // later passes over, and the progress text must reach total/total.
        int total = activity.getPackageManager().getInstalledPackages(0).size();
        // Removed after the scan took its list: passed over.
        shadowOf(activity.getPackageManager()).deletePackage("com.example.clean");
        for (Runnable task : background) {
            task.run();
        }
        List<String> seen = new ArrayList<String>();
        // Main-looper tasks run one at a time and the status is recorded after each, so a progress
        // text that is later overwritten is still seen.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            seen.add(status.getText().toString());
        }
        assertTrue(seen.toString(), seen.contains("正在扫描... " + total + "/" + total));
        assertEquals("扫描完成", status.getText().toString());
        // A finished scan turns the pager to the list page.
        assertEquals(1, MainActivity.viewPager.getCurrentItem());

        // The ads package holds the Youmi and Google ad classes: two platforms, with AdMob in the
        // list and Youmi in the analysis.
        assertEquals(2, db.getPlatformNum("com.example.ads"));
        assertEquals("· AdMob  ", db.getPlatform("com.example.ads"));
        assertEquals("读取网络状态、推送通知栏广告、静默下载安装应用、读取手机串号", db.getAction("com.example.ads"));
        assertEquals("内嵌广告、广告墙、通知栏广告", db.getStyle("com.example.ads"));
        assertEquals("· Youmi: 能够窃取您手机个人信息; \n\n", db.getAnalyse("com.example.ads"));
        // No ads, a system app, this app and an app on the not-check list are not saved or rescanned.
        assertEquals(-1, db.getPlatformNum("com.example.clean"));
        assertEquals(-1, db.getPlatformNum("com.example.system"));
        assertEquals(-1, db.getPlatformNum(activity.getPackageName()));
        assertEquals(0, db.getPlatformNum("com.example.skipped"));
        assertEquals("com.example.ads", ((AppInfo) AdsManageView.adList.get(0)).packageName);
    }

    @Test
    public void stopEndsTheScanEarly() throws Exception {
        TextView status = (TextView) activity.findViewById(R.id.tv_loading);
        activity.findViewById(R.id.btn_startcheck).performClick();
        activity.findViewById(R.id.btn_stopcheck).performClick();
        // The status changes at the click, before any background work has run.
        assertEquals("扫描已停止", status.getText().toString());
        // Running the queued work after the stop must change nothing: no row is saved, the pager
        // stays on page 0 and scanDone stays false.
        for (Runnable task : background) {
            task.run();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("扫描已停止", status.getText().toString());
        assertEquals(-1, db.getPlatformNum("com.example.ads"));
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        assertFalse(AdsCheckView.scanDone);
    }
}
