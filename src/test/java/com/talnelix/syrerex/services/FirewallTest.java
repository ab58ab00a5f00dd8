/*
 * Tests FirewallSvc through the IEventReport binder returned by its onBind, covering connect,
 * browse and notification decisions, toast hints, callback registration, and the intents that
 * update its monitor. setUp registers four uids (the app's own package, an ad app, another user
 * app and a system app) and stores one ad row for the ad app. Each decision can therefore be
 * traced to that row and to the networks faked by networks(). Later checks read the service's
 * mMonitor and mEventHandler fields directly. Intent handling runs away from the test thread, so
 * those checks are awaited with TestApp.waitFor.
 */
package com.talnelix.syrerex.services;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;

import com.draderex.security.core.internal.CallbackStub;
import com.draderex.security.core.internal.EventReportStub;
import com.draderex.security.core.internal.IEventReport;
import com.syrerex.util.AdInfoDao;
import com.syrerex.util.AppEntry;
import com.syrerex.util.AppSettingDao;
import com.syrerex.util.EventHandler;
import com.talnelix.syrerex.TestApp;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirewallTest {

    /**
     * Uids for the packages set up in setUp; OWN is mapped to the test app's own package.
     */
    static final int OWN = 5000, ADS = 10001, OTHER = 10002, SYSTEM = 10003;
    Context app;
    FirewallSvc svc;
    IEventReport report;
    ShadowConnectivityManager net;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setPackagesForUid(OWN, app.getPackageName());
        TestApp.install("com.example.ads", ADS, false, new String[0]);
        TestApp.install("com.example.other", OTHER, false, new String[0]);
        TestApp.install("com.example.system", SYSTEM, true, new String[0]);
        // Blocked on 2G/3G, allowed on WiFi, notification-bar ads blocked.
        TestApp.adRow("com.example.ads", 1, 1, 0, 1, 0);
        net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        svc = Robolectric.buildService(FirewallSvc.class).create().get();
        // Wrapping the binder gives the test the same interface the service hands to its binder
        // clients.
        report = EventReportStub.asInterface(svc.onBind(new Intent()));
    }

    /**
     * Fakes mobile and WiFi as connected or disconnected, then picks the active network. WiFi wins
     * when both are up, and with neither up the active info is null.
     */
    private void networks(boolean mobile, boolean wifi) {
        NetworkInfo m = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo w = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        net.setActiveNetworkInfo(wifi ? w : mobile ? m : null);
    }

    @Test
    public void connectDecisionsFollowTheStoredBlocksAndTheConnectedNetworks() throws Exception {
        networks(true, false);
        // Trace against the ad row: the own app gets 0x44 even on mobile. The ad app gets 0x41 on
        // mobile alone, 0x44 whenever WiFi is connected (with or without mobile), and 0x41 with no
        // network at all. A URL browse from the ad app with no network also gets 0x41.
        assertEquals(0x44, report.onConnect(1, OWN, 6, "ads.example", 80));
        assertEquals(0x41, report.onConnect(1, ADS, 6, "ads.example", 80));
        networks(false, true);
        assertEquals(0x44, report.onConnect(1, ADS, 6, "ads.example", 80));
        networks(true, true);
        assertEquals(0x44, report.onConnect(1, ADS, 6, "ads.example", 80));
        networks(false, false);
        assertEquals(0x41, report.onConnect(1, ADS, 6, "ads.example", 80));
        assertEquals(0x41, report.onBrowseUrl(1, ADS, Uri.parse("http://ads.example/banner")));
    }

    @Test
    public void notificationDecisionsBlockOrRecordTheSender() throws Exception {
        Notification n = new Notification();
        // The ad app's row blocks notification ads, so it gets 1. The other app has no row, so it
        // gets 0 and is recorded with the notification-sender platform text.
        assertEquals(1, report.onNotification(1, ADS, "tag", "com.example.ads", 7, n));
        assertEquals(0, report.onNotification(1, OTHER, "tag", "com.example.other", 7, n));
        assertEquals("发送通知，不一定是广告", AdInfoDao.getInstance(app).getPlatform("com.example.other"));
        // A system app keeps its own setting and is not recorded.
        assertEquals(4, report.onNotification(1, SYSTEM, "tag", "com.example.system", 7, n));
        assertNull(AdInfoDao.getInstance(app).getPlatform("com.example.system"));
        // The system check reads the notification's package, not its tag, when the core cannot
        // name the sender.
        assertEquals(0, report.onNotification(1, 99999, "tag", "com.example.system", 7, n));
        // Nothing is recorded for the unnamed sender either.
        assertNull(AdInfoDao.getInstance(app).getPlatform(""));
    }

    @Test
    public void hintsAreToastsAndCallbacksGoToTheCore() throws Exception {
        report.showMessage(1, ADS, "已拦截广告");
        // The toast only exists after the main looper has been idled.
        ShadowLooper.idleMainLooper();
        assertEquals("已拦截广告", ShadowToast.getTextOfLatestToast());

        // -100 is a sentinel that setState must overwrite.
        AtomicInteger state = new AtomicInteger(-100);
        // Only setState records anything; the other callback methods do nothing.
        CallbackStub callback = new CallbackStub() {
            public void setActive(boolean active) {}
            public void setMessage(String msg) {}
            public void setState(int s) { state.set(s); }
            public void setRange(int min, int max, int val) {}
            public void setFlag(int flag, boolean on) {}
            public IBinder asBinder() { return this; }
        };
        // Registering stores the callback on the monitor and at once reports the current netType
        // through setState.
        report.registerCallback(callback);
        assertSame(callback, svc.mMonitor.callback);
        assertEquals(svc.mMonitor.netType, state.get());
    }


    @Test
    public void intentsReachTheCore() throws Exception {
        // updateConfig only starts an intent; the test takes that intent from the queue and hands
        // it to the service itself.
        FirewallSvc.updateConfig(app, "com.example.ads", 10, 4);
        Intent config = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        svc.onStartCommand(config, 0, 1);
        TestApp.waitFor(() -> svc.mMonitor.typeConfig.containsKey("com.example.ads"));
        // typeConfig maps a package to a per-type map; here type 10 holds 4.
        assertEquals(Integer.valueOf(4), svc.mMonitor.typeConfig.get("com.example.ads").get(10));

        // ACTION_UPDATE_NETSTATE sets netType from its nettype extra, here 1.
        svc.onStartCommand(new Intent(FirewallSvc.ACTION_UPDATE_NETSTATE).putExtra("nettype", 1), 0, 2);
        TestApp.waitFor(() -> svc.mMonitor.netType == 1);

        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // A connectivity broadcast for a connected mobile network also changes netType, in this
        // case to TYPE_MOBILE.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile));
        TestApp.waitFor(() -> svc.mMonitor.netType == ConnectivityManager.TYPE_MOBILE);

        // The core's licence check refuses the start; the service goes on. The intents are handled
        // in order, so the start has been handled once fake SMS is off.
        svc.onStartCommand(new Intent(FirewallSvc.ACTION_START_FIREWALL), 0, 3);
        svc.onStartCommand(new Intent(FirewallSvc.ACTION_UPDATE_FAKESMS).putExtra("fakesms", false), 0, 4);
        TestApp.waitFor(() -> !(Boolean) TestApp.get(EventHandler.class, svc.mEventHandler, "mFakeSms"));
        assertFalse(svc.mMonitor.monitoring);

        // monitoring is forced on so that the stop intent has something to turn off. Stopping the
        // firewall must not make the service stop itself.
        svc.mMonitor.monitoring = true;
        svc.onStartCommand(new Intent(FirewallSvc.ACTION_STOP_FIREWALL), 0, 5);
        TestApp.waitFor(() -> !svc.mMonitor.monitoring);
        assertFalse(shadowOf(svc).isStoppedBySelf());
    }

    @Test
    public void settingsStoreGivesTypeSettingsFromPermissionGroups() throws Exception {
        // READ_SMS and INTERNET are added to the other app's requested permissions. The package is
        // reinstalled, and TestApp.reset() runs again before the store is read.
        PackageInfo info = app.getPackageManager().getPackageInfo("com.example.other", 0);
        info.requestedPermissions = new String[] {"android.permission.READ_SMS", "android.permission.INTERNET"};
        shadowOf(app.getPackageManager()).installPackage(info);
        TestApp.reset();
        AppEntry entry = new AppSettingDao(app).getAppInfo("com.example.other");
        // With these permissions, settings 0, 9 and 10 come out as 2 and setting 4 as 0. A package
        // that is not installed gives null.
        assertEquals(2, entry.typeSettings[0]);
        assertEquals(0, entry.typeSettings[4]);
        assertEquals(2, entry.typeSettings[9]);
        assertEquals(2, entry.typeSettings[10]);
        assertFalse(entry.systemApp);
        assertNull(new AppSettingDao(app).getAppInfo("com.example.unknown"));
    }
}
