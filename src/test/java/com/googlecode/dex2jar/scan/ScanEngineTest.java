/*
 * Tests AdScanner against the librule.dat shipped in src/main/assets, so the expected platforms,
 * codes and texts depend on that file. Each test builds a throwaway APK in a temporary folder,
 * with a dummy manifest and dex files from TestApp.dex.
 */
package com.googlecode.dex2jar.scan;

import com.talnelix.syrerex.TestApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The scan engine's own rules, with the rule library the app ships.
 */
public class ScanEngineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    AdScanner engine;

    @Before
    public void setUp() {
        // The path is relative to the working directory, so the tests must run from the module
        // root. A missing file gives no rules, and every test that expects a match fails.
        engine = new AdScanner(new File("src/main/assets/librule.dat"));
    }

    private String apk(String[]... dexes) throws IOException {
        File file = tmp.newFile();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // A non-dex entry that the scanner's name filter must pass over.
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(new byte[] {1, 2, 3});
        for (int i = 0; i < dexes.length; i++) {
            // The first dex is classes.dex, and the later ones are classes2.dex, classes3.dex and
            // so on.
            zip.putNextEntry(new ZipEntry(i == 0 ? "classes.dex" : "classes" + (i + 1) + ".dex"));
            zip.write(TestApp.dex(dexes[i]));
        }
        zip.close();
        return file.getPath();
    }

    @Test
    public void findsEveryPlatformOnceWithItsBehavioursAndStyles() throws IOException {
        // java/lang/String is included as a type that no rule should match.
        ScanResult result = engine.scan(apk(new String[] {"Lcom/google/ads/AdView;", "Lcom/google/ads/AdRequest;",
                "Lcom/airpush/android/PushAds;", "Ljava/lang/String;"}));
        assertEquals(Arrays.asList("AdMob", "Airpush"), result.platforms);
        // Behaviours from both platforms are merged in rule order, each appearing once.
        assertEquals(Arrays.asList("读取网络状态", "获取手机号码", "推送通知栏广告", "读取手机串号"), result.behaviours);
        assertEquals(Arrays.asList("内嵌广告", "通知栏广告"), result.styles);
        assertEquals(Arrays.asList("AdMob|1", "Airpush|2,5,13"), result.platformCodes);
    }

    @Test
    public void readsEveryDexOfTheApk() throws IOException {
        ScanResult result = engine.scan(apk(new String[] {"Lcom/example/Main;"}, new String[] {"Lcom/waps/AppConnect;"}));
        assertEquals(Arrays.asList("Waps"), result.platforms);
    }

    @Test
    public void aPackageNameOnlyAlikeIsNoMatch() throws IOException {
        // Descriptors that share only the beginning of a package name must not match.
        ScanResult result = engine.scan(apk(new String[] {"Lcom/wapsx/Main;", "Lcom/google/adsense/Main;"}));
        assertTrue(result.platforms.isEmpty());
        assertTrue(result.platformCodes.isEmpty());
    }

    @Test
    public void aMissingOrUnreadableApkIsAnError() throws IOException {
        File notZip = tmp.newFile();
        Files.write(notZip.toPath(), "not a zip".getBytes());
        // A missing path and a file that is not a zip must both make ZipFile throw IOException.
        for (String path : new String[] {new File(tmp.getRoot(), "missing.apk").getPath(), notZip.getPath()}) {
            try {
                engine.scan(path);
                fail(path);
            } catch (IOException expected) {
            }
        }
    }
}
