/*
 * Robolectric tests of the settings page, reached by clicking the third tab in setUp, and of the
 * About and Feedback screens it opens. The switch tests click a row and check the on/off picture
 * of its button, the stored preference, and the monitor notification or FirewallSvc intent. The
 * feedback test runs its checks in order: too short, too long, bad contact, then valid contacts
 * that fail only because there is no network.
 */
package com.talnelix.syrerex.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.syrerex.util.SettingsPrefs;
import com.talnelix.syrerex.R;
import com.talnelix.syrerex.TestApp;
import com.talnelix.syrerex.services.FirewallSvc;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    MainActivity activity;
    NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.tab3Layout.performClick();
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String monitorText() {
        // The monitor notification is posted under the id R.id.menu_icon_pkgscan. Applying its
        // RemoteViews inflates the layout so that tip2 can be read.
        Notification n = shadowOf(notifications).getNotification(R.id.menu_icon_pkgscan);
        View view = n.contentView.apply(activity, null);
        return ((TextView) view.findViewById(R.id.tip2)).getText().toString();
    }

    private int picture(int buttonId) {
        // Returns the resource id of the button's background, which holds the on or off picture.
        return shadowOf(activity.findViewById(buttonId).getBackground()).getCreatedFromResId();
    }

    /**
     * Pops started services until one has the wanted action, dropping the others on the way. It
     * fails once the queue is empty, so a missing start is an error rather than a null.
     */
    private Intent nextStarted(String action) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    @Test
    public void notificationSwitchCancelsAndShowsTheMonitorNotification() {
        // The notification is on at start, so the first click turns it off and removes the
        // notification.
        activity.findViewById(R.id.setting_notification_bar).performClick();
        assertNull(shadowOf(notifications).getNotification(R.id.menu_icon_pkgscan));
        assertEquals(R.drawable.off, picture(R.id.setting_notification_bar_button));

        activity.findViewById(R.id.setting_notification_bar).performClick();
        assertEquals("广告实时监控中...", monitorText());
        assertEquals(R.drawable.on, picture(R.id.setting_notification_bar_button));
        assertTrue(SettingsPrefs.isNotifyEnabled());
    }

    @Test
    public void monitorSwitchStopsAndStartsTheFirewall() throws Exception {
        activity.findViewById(R.id.setting_monitor).performClick();
        // The test waits for the stored flag to change, rather than reading it once, before it
        // looks for the service intent.
        TestApp.waitFor(() -> !SettingsPrefs.isMonitorEnabled());
        // The stop request is an explicit intent to FirewallSvc.
        assertEquals(FirewallSvc.class.getName(), nextStarted(FirewallSvc.ACTION_STOP_FIREWALL).getComponent().getClassName());
        assertEquals(R.drawable.off, picture(R.id.setting_monitor_button));
        // Turning the monitor off also rewrites the notification's second line.
        assertEquals("实时监控已关闭", monitorText());

        activity.findViewById(R.id.setting_monitor).performClick();
        TestApp.waitFor(() -> SettingsPrefs.isMonitorEnabled());
        nextStarted(FirewallSvc.ACTION_START_FIREWALL);
        assertEquals(R.drawable.on, picture(R.id.setting_monitor_button));
        assertEquals("广告实时监控中...", monitorText());
    }

    @Test
    public void aboutOpensTheAssetPage() throws Exception {
        activity.findViewById(R.id.setting_about).performClick();
        Intent about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        WebView web = (WebView) page.findViewById(R.id.license_contents);
        // The shadow WebView only records the URL, so the asset is read separately to show that
        // the page exists and names the app.
        assertEquals("file:///android_asset/html/about/about.html", shadowOf(web).getLastLoadedUrl());
        InputStream asset = page.getAssets().open("html/about/about.html");
        assertTrue(new String(asset.readAllBytes(), StandardCharsets.UTF_8).contains("Syrerex"));
        page.findViewById(R.id.back_button).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void feedbackOpensTheFeedbackScreen() {
        activity.findViewById(R.id.setting_feedback).performClick();
        Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
    }

    @Test
    public void feedbackRefusesBadLengthsAndContactsAndCountsCharacters() {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText box = (EditText) screen.findViewById(R.id.feedback_edit_box);
        EditText contact = (EditText) screen.findViewById(R.id.contact_edit_box);
        View commit = screen.findViewById(R.id.feedback_commit);

        box.setText("ab");
        // The counter shows the typed length over the limit of 120 as soon as text is set, without
        // a click.
        assertEquals("2/120", ((TextView) screen.findViewById(R.id.ad_detail_cheak_char)).getText().toString());
        commit.performClick();
        assertEquals("很抱歉！您太冷淡了，所输入的字数少于3个哦~~", ShadowToast.getTextOfLatestToast());

        // 121 NUL characters are turned into x, giving one character over the limit.
        box.setText(new String(new char[121]).replace('\0', 'x'));
        assertEquals("121/120", ((TextView) screen.findViewById(R.id.ad_detail_cheak_char)).getText().toString());
        commit.performClick();
        assertEquals("很抱歉！您太热情了，所输入的字数超过120个哦~~", ShadowToast.getTextOfLatestToast());

        // Eight characters pass the length check, so the toast now comes from the contact check.
        box.setText("good app");
        contact.setText("not-a-contact");
        commit.performClick();
        assertEquals("联系方式qq或者邮箱格式不正确！", ShadowToast.getTextOfLatestToast());

        // Valid contacts pass on to sending, which here finds no network.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A digits-only QQ number, an email address and an empty contact are all accepted.
        for (String valid : new String[] {"12345", "someone@example.com", ""}) {
            contact.setText(valid);
            // Clears earlier toasts so the assertion reads the one from this click.
            ShadowToast.reset();
            commit.performClick();
            assertEquals("反馈失败，请检查您的网络！", ShadowToast.getTextOfLatestToast());
        }
    }
}
