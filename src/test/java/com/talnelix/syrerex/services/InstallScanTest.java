/*
 * Tests the install scan end to end. A package-added broadcast reaches PackageInstallingReceiver,
 * which starts ScanAPKInstallingService when ROOTABLE is on and monitoring is enabled. The service
 * scans the package; when it finds ad platforms, it saves a row in AdInfoDao and posts
 * notification 1, which opens AdManageDetailActivity. setUp installs one package that contains an
 * Airpush class and one that contains only its own class, so the two outcomes differ.
 */
package com.talnelix.syrerex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syrerex.util.AdInfoDao;
import com.syrerex.util.SettingsPrefs;
import com.talnelix.syrerex.TestApp;
import com.talnelix.syrerex.receivers.PackageInstallingReceiver;
import com.talnelix.syrerex.ui.AdManageDetailActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallScanTest {

    Context app;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
        // The listed class descriptors go into the installed package; the Airpush class is what
        // makes this package count as having ads.
        TestApp.install("com.example.ads", 10001, false, new String[] {"Lcom/airpush/android/PushAds;"});
        TestApp.install("com.example.clean", 10002, false, new String[] {"Lcom/example/Main;"});
    }

    /** Delivers the package-added broadcast to the receivers the manifest registers for it. */
    private void broadcast(String pkg) {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(added);
        // Only the first registered receiver is used, and it must be PackageInstallingReceiver.
        assertEquals(PackageInstallingReceiver.class, receivers.get(0).getClass());
        receivers.get(0).onReceive(app, added);
    }

    /** Installs pkg and runs the scan service that the broadcast starts. */
    private Notification install(String pkg) {
        broadcast(pkg);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScanAPKInstallingService.class.getName(), start.getComponent().getClassName());
        // The service is run in place with create and startCommand, so the notification has
        // already been posted when getNotification(1) reads it.
        Robolectric.buildService(ScanAPKInstallingService.class, start).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(1);
    }

    @Test
    public void anInstalledAppWithAdsIsSavedAndNotified() {
        // ROOTABLE must be true for the receiver to start the scan at all.
        SettingsPrefs.setBoolean("ROOTABLE", true);
        Notification n = install("com.example.ads");

        AdInfoDao db = AdInfoDao.getInstance(app);
        assertEquals(1, db.getPlatformNum("com.example.ads"));
        // The expected action, style and analysis texts for a single Airpush platform.
        assertEquals("获取手机号码、推送通知栏广告、读取手机串号", db.getAction("com.example.ads"));
        assertEquals("通知栏广告", db.getStyle("com.example.ads"));
        assertEquals("· Airpush: 可能导致您收到垃圾短信和陌生电话的骚扰; 能够窃取您手机个人信息; \n\n", db.getAnalyse("com.example.ads"));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AdManageDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.example.ads", open.getStringExtra("pkg"));
    }

    @Test
    public void anInstalledAppWithoutAdsIsNotSaved() {
        SettingsPrefs.setBoolean("ROOTABLE", true);
        install("com.example.clean");
        // A clean package gets no row, and getPlatformNum gives -1 for a package without a row.
        assertEquals(-1, AdInfoDao.getInstance(app).getPlatformNum("com.example.clean"));
    }

    @Test
    public void withoutRootOrMonitoringNothingIsScanned() {
        // The first broadcast has ROOTABLE unset; the second has root on but monitoring off.
        // Neither one starts the scan service.
        broadcast("com.example.ads");
        SettingsPrefs.setBoolean("ROOTABLE", true);
        SettingsPrefs.setMonitorEnabled(false);
        broadcast("com.example.ads");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
