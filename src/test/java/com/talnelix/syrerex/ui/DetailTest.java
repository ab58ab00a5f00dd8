/*
 * Robolectric tests for AdManageDetailActivity. Each test clears TestApp, installs one package,
 * saves an AppInfo row for it through AdInfoDao, and opens the detail screen with that package in
 * the "pkg" extra, so every assertion reads back text or state derived from that row. The tests
 * then use the screen's controls and check three effects together: the shown text, the flags
 * stored in AdInfoDao, and the FirewallSvc intents queued on the application.
 */
package com.talnelix.syrerex.ui;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrerex.util.AdInfoDao;
import com.talnelix.syrerex.R;
import com.talnelix.syrerex.TestApp;
import com.talnelix.syrerex.model.AppInfo;
import com.talnelix.syrerex.services.FirewallSvc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    static final String PKG = "com.example.ads";
    AdManageDetailActivity activity;
    AdInfoDao db;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        TestApp.install(PKG, 10001, false, new String[0]);
        AppInfo row = new AppInfo();
        row.packageName = PKG;
        row.adsListString = "· AdMob  ";
        row.action = "读取网络状态、推送通知栏广告";
        row.style = "内嵌广告、通知栏广告";
        row.analyse = "· Youmi: 能够窃取您手机个人信息; \n\n";
        // platformNum feeds both the header count and the total of the plugin summary. The summary
        // splits that total as one entry from analyse and one from adsListString.
        row.platformNum = 2;
        db = AdInfoDao.getInstance(RuntimeEnvironment.getApplication());
        db.saveAdInfo(row);
        activity = Robolectric.buildActivity(AdManageDetailActivity.class,
                new Intent().putExtra("pkg", PKG)).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredPlatformsBehavioursAndStyles() {
        assertEquals("包含2个广告平台", text(R.id.ad_detail_info_insert_platform));
        assertEquals("未禁止", text(R.id.ad_detail_info_state_text));
        // The expected text is the action list followed by the style list, each split at 、 into
        // its own "· " line: two behaviours and two styles give four lines.
        assertEquals("· 读取网络状态\n· 推送通知栏广告\n· 内嵌广告\n· 通知栏广告", text(R.id.ad_detail_action));
        assertEquals("共含有2个广告插件\n1个最具危害的行为：\n· Youmi: 能够窃取您手机个人信息; \n\n1个其他广告插件：\n· AdMob  ",
                text(R.id.ad_detail_platform));
        // The gallery holds one picture per style, in the order of row.style.
        Gallery gallery = (Gallery) activity.findViewById(R.id.galleryview);
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(R.drawable.adbanner, gallery.getAdapter().getItem(0));
        assertEquals(R.drawable.adnotify, gallery.getAdapter().getItem(1));
    }

    @Test
    public void eachSwitchStoresTheBlockAndSendsTheFirewallRule() {
        // Each row holds the clickable layout, its toggle, and the type number that the firewall
        // intent must carry.
        int[][] switches = {
            {R.id.ad_detail_setting_net_2g3g, R.id.ad_detail_setting_net_btn_2g3g, 9},
            {R.id.ad_detail_setting_net_wifi, R.id.ad_detail_setting_net_btn_wifi, 10},
            {R.id.ad_detail_setting_notify_bar, R.id.ad_detail_setting_notify_bar_btn, 11},
        };
        // These are the statuses expected after each switch in turn. The blocks add up, so each
        // status names what is still unblocked until all three are blocked.
        String[] states = {"未禁止wifi和通知", "未禁止通知", "已禁止"};
        for (int i = 0; i < switches.length; i++) {
            ToggleButton toggle = (ToggleButton) activity.findViewById(switches[i][1]);
            // A checked toggle means not blocked. The click goes to the layout, not the toggle,
            // and must still uncheck it.
            assertTrue(toggle.isChecked());
            activity.findViewById(switches[i][0]).performClick();
            assertFalse(toggle.isChecked());
            assertEquals(states[i], text(R.id.ad_detail_info_state_text));
            assertRule(switches[i][2], 1);
        }
        assertEquals(1, db.getForbitNet2G3G(PKG));
        assertEquals(1, db.getForbitNetWiFi(PKG));
        assertEquals(1, db.getForbitBar(PKG));
        assertEquals("已禁止2G/3G网络", text(R.id.ad_detail_setting_net_tv_2g3g));

        // A second click on the wifi switch unblocks it again: option 4 instead of 1, the stored
        // flag back to 0, and the status naming wifi as unblocked.
        activity.findViewById(R.id.ad_detail_setting_net_wifi).performClick();
        assertRule(10, 4);
        assertEquals(0, db.getForbitNetWiFi(PKG));
        assertEquals("未禁止wifi", text(R.id.ad_detail_info_state_text));
    }

    private void assertRule(int type, int option) {
        // getNextStartedService removes the oldest queued intent, so each call must follow the one
        // click that started it.
        Intent rule = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FirewallSvc.ACTION_UPDATE_TYPE_CONFIG, rule.getAction());
        assertEquals(PKG, rule.getStringExtra("pkg"));
        assertEquals(type, rule.getIntExtra("type", 0));
        assertEquals(option, rule.getIntExtra("option", 0));
    }

    @Test
    public void uninstallAsksTheSystemAndDeletesTheRow() {
        activity.findViewById(R.id.ad_detail_uninstall).performClick();
        Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + PKG, delete.getDataString());
        // -1 is what the DAO returns for a package with no row, as in ScanTest. The row is removed
        // at once, without waiting for the uninstall itself.
        assertEquals(-1, db.getPlatformNum(PKG));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCloses() {
        activity.findViewById(R.id.ad_manager_back_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
