/*
 * Robolectric tests for the app's background parts: the monitor notification shown by MainService
 * and its forwarding of firewall intents to FirewallSvc, the foreground tray, the boot, firewall
 * and ad receivers, the path from CrashHandler into CrashService, and how NetworkWaiter reacts to
 * connectivity broadcasts. Each test starts from TestApp.reset() and reads what was launched from
 * the shadow application's queues of started services and activities. Popping an intent from a
 * queue removes it, so every assertStarted or nextService call uses up one intent. The default
 * uncaught-exception handler is saved before each test and restored after it, because launching
 * MainActivity installs CrashHandler for the whole JVM.
 */
package com.talnelix.syrerex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.syrerex.util.CrashHandler;
import com.syrerex.util.SettingsPrefs;
import com.talnelix.syrerex.R;
import com.talnelix.syrerex.TestApp;
import com.talnelix.syrerex.receivers.BootReceiver;
import com.talnelix.syrerex.receivers.FirewallReceiver;
import com.talnelix.syrerex.receivers.HasAdReceiver;
import com.talnelix.syrerex.ui.MainActivity;

import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

import app.network.NetworkWaiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    Context app;
    /**
     * The JVM's default handler as it was before the test. tearDown puts it back so that a
     * CrashHandler installed by one test does not carry over into the next.
     */
    Thread.UncaughtExceptionHandler jvmHandler;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    /**
     * Removes and returns the next queued started-service intent, or null when the queue is empty.
     */
    private Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /**
     * Uses up one started-service intent and checks both its target class and its action. If
     * nothing was started, it fails with a NullPointerException rather than an assertion error.
     */
    private void assertStarted(Class<?> service, String action) {
        Intent intent = nextService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
    }

    @Test
    public void mainServiceShowsTheMonitorAndHandsFirewallActionsOn() throws Exception {
        // create() alone puts the monitor notification and the TIME_TICK receiver in place; no
        // start command has been sent yet.
        MainService svc = Robolectric.buildService(MainService.class).create().get();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.id.menu_icon_pkgscan);
        // Inflating the notification's RemoteViews lets the test read the text in its tip2 view.
        View view = n.contentView.apply(app, null);
        assertEquals("广告实时监控中...", ((TextView) view.findViewById(R.id.tip2)).getText().toString());
        // The first receiver registered for TIME_TICK must be a TimeTickReceiver; CloudTest's
        // heartbeat test depends on this receiver.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK))
                .get(0) instanceof TimeTickReceiver);

        svc.onStartCommand(new Intent(FirewallSvc.ACTION_START_FIREWALL), 0, 1);
        // The service forwards the intent asynchronously, so the test polls until a started
        // service appears and only then pops it.
        TestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertStarted(FirewallSvc.class, FirewallSvc.ACTION_START_FIREWALL);
        svc.onStartCommand(new Intent(FirewallSvc.ACTION_STOP_FIREWALL), 0, 2);
        TestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertStarted(FirewallSvc.class, FirewallSvc.ACTION_STOP_FIREWALL);

        // With monitoring turned off, the same start intent must not be forwarded. No event
        // signals this, so the test idles the main looper and sleeps briefly before checking that
        // the queue is still empty.
        SettingsPrefs.setMonitorEnabled(false);
        svc.onStartCommand(new Intent(FirewallSvc.ACTION_START_FIREWALL), 0, 3);
        shadowOf(svc.getMainLooper()).idle();
        Thread.sleep(300);
        assertNull(nextService());
    }

    @Test
    public void mainActivityStartsTheFirewallThroughMainService() {
        // setup() takes the activity through to resumed, and on the way it asks MainService to
        // start the firewall.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertStarted(MainService.class, FirewallSvc.ACTION_START_FIREWALL);
    }

    @Test
    public void foregroundShowsTheTrayAndBackgroundTakesItAway() throws Exception {
        MainService svc = Robolectric.buildService(MainService.class).create().get();
        // ACTION_FOREGROUND is handled away from the calling thread, so the test waits until a
        // foreground notification has been recorded.
        svc.onStartCommand(new Intent(FGService.ACTION_FOREGROUND), 0, 1);
        TestApp.waitFor(() -> shadowOf(svc).getLastForegroundNotification() != null);
        Notification tray = shadowOf(svc).getLastForegroundNotification();
        // The foreground notification's id is a string resource id.
        assertEquals(R.string.foreground_service_started, shadowOf(svc).getLastForegroundNotificationId());
        assertEquals("广告监控", tray.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("广告监控服务运行中", tray.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the tray opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(tray.contentIntent).getSavedIntent().getComponent().getClassName());

        svc.onStartCommand(new Intent(FGService.ACTION_BACKGROUND), 0, 2);
        // Background mode is confirmed by the shadow reporting that foreground was stopped.
        TestApp.waitFor(() -> shadowOf(svc).isForegroundStopped());
    }

    @Test
    public void receiversStartWhatTheirSettingsAllow() {
        // Each receiver is called twice: first with its setting off, when nothing must start, then
        // with the setting on.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new BootReceiver().onReceive(app, boot);
        assertNull(nextService());
        // BootReceiver starts MainService only after ROOTABLE has been set to true.
        SettingsPrefs.setBoolean("ROOTABLE", true);
        new BootReceiver().onReceive(app, boot);
        assertStarted(MainService.class, FirewallSvc.ACTION_START_FIREWALL);

        new FirewallReceiver().onReceive(app, new Intent());
        assertNull(nextService());
        // Once str2_1 in the config preferences holds this value, FirewallReceiver starts
        // FirewallSvc itself rather than going through MainService.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("str2_1", "服务已开启").commit();
        new FirewallReceiver().onReceive(app, new Intent());
        assertStarted(FirewallSvc.class, FirewallSvc.ACTION_START_FIREWALL);

        // HasAdReceiver opens MainActivity with the action AD instead of starting a service.
        new HasAdReceiver().onReceive(app, new Intent());
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("AD", main.getAction());
    }

    @Test
    public void crashHandlerStartsCrashServiceWhichShowsItsToast() throws Exception {
        // Launching MainActivity installs CrashHandler and also starts MainService. The bare
        // nextService() call discards that intent so that the crash intent is next in the queue.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        nextService();

        // uncaughtException ends the process after this step, so the step is called alone.
        Method handleCrash = CrashHandler.class.getDeclaredMethod("handleCrash", Throwable.class);
        handleCrash.setAccessible(true);
        // handleCrash returns false for a null throwable. For an OutOfMemoryError it returns true
        // and starts CrashService.
        assertFalse((Boolean) handleCrash.invoke(CrashHandler.getInstance(), (Throwable) null));
        assertTrue((Boolean) handleCrash.invoke(CrashHandler.getInstance(), new OutOfMemoryError()));
        Intent crash = nextService();
        assertEquals(CrashService.class.getName(), crash.getComponent().getClassName());
        // The intent built by CrashHandler is passed to CrashService, which must show the toast
        // expected for an OutOfMemoryError.
        Robolectric.buildService(CrashService.class, crash).create().startCommand(0, 1);
        assertEquals("糟糕，内存太低，软件太多，小林罢工了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkWaiterTakesTheInterfaceOfTheBroadcastNetworkAndReleasesAPermit() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // WiFi is the default network; the broadcasts are about the mobile one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Every network the shadow knows gets link properties: wlan0 for WiFi and rmnet2 for the
        // others. This lets the test tell which network's interface NetworkWaiter picked.
        for (Network network : cm.getAllNetworks()) {
            LinkProperties link = new LinkProperties();
            link.setInterfaceName(cm.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_WIFI ? "wlan0" : "rmnet2");
            shadowOf(cm).setLinkProperties(network, link);
        }
        NetworkWaiter waiter = new NetworkWaiter(app);
        // The private semaphore is read by reflection so the test can count the permits that
        // NetworkWaiter releases.
        Semaphore lock = (Semaphore) TestApp.get(NetworkWaiter.class, waiter, "lock");

        // Three connected mobile broadcasts are sent: one with APN internet, then two with cmwap,
        // the last of them after the default network has gone inactive.
        String[] apns = {"internet", "cmwap", "cmwap"};
        for (int i = 0; i < apns.length; i++) {
            String apn = apns[i];
            if (i == 2) {
                // The last broadcast comes while there is no default network.
                shadowOf(cm).setDefaultNetworkActive(false);
            }
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
            info.setExtraInfo(apn);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
            ShadowLooper.idleMainLooper();
            // Trace: after internet, interfaceName is ""; after each cmwap it is rmnet2. The name
            // therefore comes from the broadcast's mobile network rather than the WiFi default,
            // and it is still found when no default network is active.
            assertEquals("internet".equals(apn) ? "" : "rmnet2", waiter.interfaceName);
        }
        // After the three broadcasts the semaphore holds three permits.
        assertEquals(3, lock.availablePermits());
    }
}
