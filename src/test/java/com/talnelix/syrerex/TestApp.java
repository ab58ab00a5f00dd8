/*
 * Support for Robolectric tests. A test calls reset before the app's singletons are used, then
 * installs packages whose APKs are built from dex so the real scanner can read them, and seeds ad
 * rows through the app's own DAO. set and get reach private static fields by reflection, so
 * renaming such a field breaks reset at run time, not at compile time. waitFor lets work that
 * background threads post reach the main looper, which otherwise runs only when told to.
 */
package com.talnelix.syrerex;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.syrerex.util.AdDbHelper;
import com.syrerex.util.AdInfoDao;
import com.syrerex.util.AppSettingDao;
import com.syrerex.util.HttpHelper;
import com.syrerex.util.NotificationHelper;
import com.syrerex.util.ProtocolUtil;
import com.talnelix.syrerex.model.AppInfo;
import com.talnelix.syrerex.ui.AdsManageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support. Robolectric gives each test a new application but keeps the app's static
 * singletons, so reset() points them at the current one.
 */
public final class TestApp {

    public static void reset() throws Exception {
        set(ProtocolUtil.class, "application", RuntimeEnvironment.getApplication());
        set(HttpHelper.class, "instance", null);
        set(AdInfoDao.class, "instance", null);
        set(AdDbHelper.class, "instance", null);
        set(NotificationHelper.class, "notificationManager", null);
        set(NotificationHelper.class, "monitoring", false);
        ((Map) get(AppSettingDao.class, null, "settingCache")).clear();
        AdsManageView.adList.clear();
    }

    /**
     * For static fields only, since the owner passed is null. A primitive field such as monitoring
     * takes a boxed value, which reflection unboxes.
     */
    public static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Pass null as owner for a static field.
     */
    public static Object get(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Runs the main looper until the condition holds, for work that other threads post to it.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 20-second wall-clock limit keeps a condition that never holds from hanging the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs everything due now. The short sleep gives other threads time to post more
            // work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything posted along with the change that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Installs a package whose APK holds one dex file per descriptor list, as classes.dex,
     * classes2.dex, ...
     */
    public static PackageInfo install(String pkg, int uid, boolean system, String[]... dexes) throws Exception {
        // The file is named after the package, so installing the same package again overwrites its
        // APK.
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        for (int i = 0; i < dexes.length; i++) {
            zip.putNextEntry(new ZipEntry(i == 0 ? "classes.dex" : "classes" + (i + 1) + ".dex"));
            zip.write(dex(dexes[i]));
        }
        zip.close();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Maps the uid back to the package, for code that looks up packages by uid.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, pkg);
        return info;
    }

    /**
     * A dex file that holds only the given type descriptors in its string_ids and type_ids.
     */
    public static byte[] dex(String... descriptors) {
        int n = descriptors.length;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Layout: the 0x70-byte header, then n 4-byte string_ids, then n 4-byte type_ids, then the
        // string data. With n = 2, string_ids take 0x70 to 0x77, type_ids take 0x78 to 0x7F, and
        // data starts at 0x80.
        ByteBuffer head = ByteBuffer.allocate(0x70 + 8 * n).order(ByteOrder.LITTLE_ENDIAN);
        head.put("dex\n035\0".getBytes(StandardCharsets.US_ASCII));
        // Fills string_ids_size at 0x38, string_ids_off at 0x3C, type_ids_size at 0x40 and
        // type_ids_off at 0x44.
        head.putInt(0x38, n).putInt(0x3C, 0x70).putInt(0x40, n).putInt(0x44, 0x70 + 4 * n);
        for (int i = 0; i < n; i++) {
            byte[] s = descriptors[i].getBytes(StandardCharsets.UTF_8);
            // Offset of this string's data: the header and id tables, plus the data already
            // written.
            head.putInt(0x70 + 4 * i, head.capacity() + data.size());
            // Type i refers to string i, so types come out in argument order.
            head.putInt(0x70 + 4 * n + 4 * i, i);
            // The length is a single byte, which is a valid uleb128 only below 128, so descriptors
            // must be shorter than that.
            data.write(s.length);
            data.write(s, 0, s.length);
            // The terminating 0 that readTypes scans for.
            data.write(0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.array(), 0, head.capacity());
        out.write(data.toByteArray(), 0, data.size());
        return out.toByteArray();
    }

    /**
     * Stores an AD_INFO row as the scans do.
     */
    public static void adRow(String pkg, int platforms, int forbit2g3g, int forbitWifi, int forbitBar, int checkflag) {
        AppInfo row = new AppInfo();
        row.packageName = pkg;
        // Only the package and the numbers vary from row to row; the list, action and style texts
        // are fixed.
        row.adsListString = "· Youmi  ";
        row.action = "读取网络状态";
        row.style = "内嵌广告";
        row.platformNum = platforms;
        row.forbitNet2G3G = forbit2g3g;
        row.forbitNetWiFi = forbitWifi;
        row.forbitBar = forbitBar;
        row.checkFlag = checkflag;
        // Goes through the app's own DAO, so the row is stored the same way the app stores it.
        AdInfoDao.getInstance(RuntimeEnvironment.getApplication()).saveAdInfo(row);
    }
}
