/*
 * Drives the app's cloud jobs against a CloudServer started on the loopback for each test:
 * registration from the splash screen, version and rule-library updates, feedback, and heartbeats
 * on time ticks. The protocol parser and HttpHelper's WAP retry are checked directly. serve()
 * starts the server with the version, download URL, library version and library file it hands out,
 * and tearDown stops it. Most jobs report by toast or by preference changes, so the tests poll
 * with waitFor. Tests that never call serve() have no server, which exercises the failure paths.
 */
package com.talnelix.syrerex.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.syrerex.util.HttpHelper;
import com.syrerex.util.ProtocolUtil;
import com.syrerex.util.SettingsPrefs;
import com.talnelix.syrerex.R;
import com.talnelix.syrerex.TestApp;
import com.talnelix.syrerex.encrypt.EncryptUtil;
import com.talnelix.syrerex.services.MainService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cloudstub.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that talk to the cloud service, against the running replacement (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    static final String URL = "http://127.0.0.1/syrerex-2.0.apk";
    /**
     * One rule line: a platform name and a class prefix followed by further fields. The scan test
     * expects a package with a class under this prefix to report TestAds.
     */
    static final String NEW_RULE = "TestAds|Lcom/example/newads/|2|获取手机号码|广告墙\n";
    CloudServer server;
    File lib;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // The library file handed out by the server is rewritten before every test, because one
        // test deletes it.
        lib = new File(RuntimeEnvironment.getApplication().getCacheDir(), "librule-new.dat");
        Files.write(lib.toPath(), NEW_RULE.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void serve(String latestVersion, String libVersion) throws Exception {
        server = new CloudServer(latestVersion, URL, libVersion, lib).start();
    }

    private SettingsPanel settings() {
        // Each call launches a fresh MainActivity and wraps it in a new SettingsPanel.
        return new SettingsPanel(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private void awaitToast(String text) throws Exception {
        // Polls until the newest toast has exactly this text; an earlier toast with other text
        // does not count.
        TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void splashRegistersWithTheServer() throws Exception {
        serve("1.0", "1");
        Robolectric.buildActivity(Shine.class).setup();
        // Successful registration ends with XML_REGISTER at 0 and exactly one device stored by the
        // server.
        TestApp.waitFor(() -> "0".equals(SettingsPrefs.getString("XML_REGISTER")));
        assertEquals(1, server.devices.size());
    }

    @Test
    public void withNoServerRegistrationRetriesThreeTimesThenGivesUp() throws Exception {
        Robolectric.buildActivity(Shine.class).setup();
        // With nothing listening, registration fails, and XML_REGISTER and XML_REGISTER_TIMES both
        // end at 3.
        TestApp.waitFor(() -> "3".equals(SettingsPrefs.getString("XML_REGISTER")));
        assertEquals("3", SettingsPrefs.getString("XML_REGISTER_TIMES"));
    }

    @Test
    public void aNewerVersionOffersItsDownload() throws Exception {
        // Server version 2.0 is newer than the app's, so an UpdateDialog appears; accepting it
        // opens the download URL with ACTION_VIEW.
        serve("2.0", "1");
        settings().getView().findViewById(R.id.setting_update).performClick();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.update_yes).performClick();
        TestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URL, view.getDataString());
    }

    @Test
    public void theSameVersionOrNoNetworkSayWhy() throws Exception {
        serve("1.0", "1");
        SettingsPanel panel = settings();
        panel.getView().findViewById(R.id.setting_update).performClick();
        // Version 1.0 gives the already-latest toast. After the active network is removed, the
        // same click gives the network-failure toast.
        awaitToast("当前版本为最新版");

        shadowOf((ConnectivityManager) panel.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        panel.getView().findViewById(R.id.setting_update).performClick();
        awaitToast("获取新版本失败，请检查网络");
    }

    @Test
    public void aNewerLibraryReplacesTheRulesAndIsUsedByTheNextScan() throws Exception {
        // A library version different from the stored 20130620112017 makes the app download the
        // file, replace librule.dat with it, and store the new version in DBV.
        serve("1.0", "20991231000000");
        SettingsPanel panel = settings();
        File rules = new File(panel.activity.getFilesDir(), "librule.dat");
        panel.getView().findViewById(R.id.addb_update).performClick();
        awaitToast("广告库更新成功");
        assertEquals(NEW_RULE, new String(Files.readAllBytes(rules.toPath()), StandardCharsets.UTF_8));
        assertEquals("20991231000000", SettingsPrefs.getString("DBV"));

        TestApp.install("com.example.newads", 10001, false, new String[] {"Lcom/example/newads/Banner;"});
        // A fresh AdsCheckView loads the updated rules through copyRuleFile, and scanning the new
        // package must then report only TestAds.
        AdsCheckView check = new AdsCheckView(panel.activity);
        check.copyRuleFile();
        String apk = panel.activity.getPackageManager().getApplicationInfo("com.example.newads", 0).sourceDir;
        assertEquals(Arrays.asList("TestAds"), check.ruleSet.scan(apk).platforms);
    }

    @Test
    public void aFailedLibraryDownloadKeepsTheRulesAndTheVersion() throws Exception {
        serve("1.0", "20991231000000");
        // With its file gone the server answers the download with a short error.
        lib.delete();
        SettingsPanel panel = settings();
        File rules = new File(panel.activity.getFilesDir(), "librule.dat");
        // librule.dat is seeded with the rule line so the test can see it survive the failed
        // download unchanged.
        Files.write(rules.toPath(), NEW_RULE.getBytes(StandardCharsets.UTF_8));
        panel.getView().findViewById(R.id.addb_update).performClick();
        awaitToast("网络状态不佳");
        // DBV keeps its earlier value, and the rules file keeps its content.
        assertEquals("20130620112017", SettingsPrefs.getString("DBV"));
        assertEquals(NEW_RULE, new String(Files.readAllBytes(rules.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Encrypts an XML answer the way the server sends it, so ProtocolUtil has to decrypt it before
     * parsing.
     */
    private static InputStream answer(String xml) {
        return new ByteArrayInputStream(EncryptUtil.encrypt(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void answersWithoutACodeRulesOrValuesParseWithoutCrashing() throws Exception {
        String info = "<rsp r=\"0\"><a n=\"x\"><r n=\"info\">%s</r></a></rsp>";
        // Trace: a missing r attribute still yields v0. A missing or empty info element gives
        // null. parseTwoValues with only one value gives null, and so does parseThreeValues with
        // only two.
        assertEquals("0", ProtocolUtil.parseFirstValue(answer("<rsp><a n=\"x\"><r n=\"info\"><c n=\"v0\">0</c></r></a></rsp>")));
        assertNull(ProtocolUtil.parseFirstValue(answer("<rsp r=\"0\"><a n=\"x\"></a></rsp>")));
        assertNull(ProtocolUtil.parseFirstValue(answer(String.format(info, ""))));
        assertNull(ProtocolUtil.parseTwoValues(answer(String.format(info, "<c n=\"v0\">0</c>"))));
        assertNull(ProtocolUtil.parseThreeValues(answer("<rsp r=\"0\"><a n=\"x\"></a></rsp>")));
        assertNull(ProtocolUtil.parseThreeValues(answer(String.format(info, ""))));
        assertNull(ProtocolUtil.parseThreeValues(answer(String.format(info, "<c n=\"v0\">0</c><c n=\"v1\">2099</c>"))));
    }

    @Test
    public void aWapPageIsAskedForAgainWithTheWholeRequest() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<String>();
        // A local server on the CloudServer port stands in for the cloud service in this test.
        HttpServer wap = HttpServer.create(new InetSocketAddress("127.0.0.1", CloudServer.PORT), 0);
        wap.createContext("/cloud/service", exchange -> {
            bodies.add(new String(EncryptUtil.decrypt(exchange.getRequestBody().readAllBytes()), StandardCharsets.UTF_8));
            // The first request gets an unencrypted WML page with a WAP content type; every later
            // request gets an encrypted answer.
            boolean first = bodies.size() == 1;
            byte[] body = first ? "<wml/>".getBytes(StandardCharsets.UTF_8) : EncryptUtil.encrypt(
                    "<rsp r=\"0\"><a n=\"x\"><r n=\"info\"><c n=\"v0\">0</c></r></a></rsp>".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Content-Type", first ? "text/vnd.wap.wml" : "application/xml");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        wap.start();
        try {
            assertEquals("0", ProtocolUtil.parseFirstValue(HttpHelper.getInstance().post("<req/>", "register;")));
            // HttpHelper posted the same whole body twice, and it returned the second answer,
            // which parses to 0.
            assertEquals(Arrays.asList("<req/>", "<req/>"), bodies);
        } finally {
            wap.stop(0);
        }
    }

    @Test
    public void theSameLibrarySaysItIsTheLatest() throws Exception {
        // A library version equal to the stored one gives the already-latest toast.
        serve("1.0", "20130620112017");
        settings().getView().findViewById(R.id.addb_update).performClick();
        awaitToast("当前版本为最新版");
    }

    @Test
    public void feedbackReachesTheServerAndClearsTheScreen() throws Exception {
        serve("1.0", "1");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText box = (EditText) screen.findViewById(R.id.feedback_edit_box);
        EditText contact = (EditText) screen.findViewById(R.id.contact_edit_box);
        box.setText("great app");
        contact.setText("12345");
        screen.findViewById(R.id.feedback_commit).performClick();
        awaitToast("您的反馈信息已经提交成功了！阿明会尽快给您做出回复哦 ~~");
        // The server receives the contact and the text joined into one string in this layout, and
        // both boxes are cleared after a successful submit.
        assertEquals(Arrays.asList("@12345#反馈内容:great app"), server.feedback);
        assertEquals("", box.getText().toString());
        assertEquals("", contact.getText().toString());
    }

    @Test
    public void feedbackWithNoServerSaysItFailed() throws Exception {
        // Without a server the submit fails, and the failure toast is shown.
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.feedback_edit_box)).setText("great app");
        screen.findViewById(R.id.feedback_commit).performClick();
        awaitToast("很抱歉！您的反馈信息提交失败了！请耐心再发送一次哦~~");
    }

    @Test
    public void timeTickSendsHeartbeatAndLibraryCheckEveryTwelveHoursAndRegistersAgain() throws Exception {
        serve("1.0", "1");
        // XML_REGISTER starts at 3, the value left after the three failed tries, yet a time tick
        // still registers again.
        SettingsPrefs.setString("XML_REGISTER", "3");
        // Creating MainService registers the TIME_TICK receiver that drives the heartbeat.
        Robolectric.buildService(MainService.class).create();
        Context app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The first tick sends one heartbeat and an adlibcheck, and it registers the device.
        TestApp.waitFor(() -> server.heartbeats.size() == 1 && server.actions.contains("adlibcheck")
                && "0".equals(SettingsPrefs.getString("XML_REGISTER")));
        assertEquals(1, server.devices.size());

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestApp.waitFor(() -> true);
        // A second tick straight afterwards must not send another heartbeat; the sleep gives any
        // such request time to reach the server.
        Thread.sleep(500);
        assertEquals(1, server.heartbeats.size());

        // XML_HEARTBEAT is set thirteen hours back, more than twelve, so the next tick sends a
        // second heartbeat and a second adlibcheck.
        long thirteenHoursAgo = System.currentTimeMillis() - 13 * 3600 * 1000L;
        SettingsPrefs.setString("XML_HEARTBEAT", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(thirteenHoursAgo));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestApp.waitFor(() -> server.heartbeats.size() == 2
                && server.actions.lastIndexOf("adlibcheck") > server.actions.indexOf("adlibcheck"));
        // The sleep gives any repeated registration time to arrive before the device count is
        // checked.
        Thread.sleep(500);
        // Registered now, so no registration again.
        assertEquals(1, server.devices.size());
    }
}
