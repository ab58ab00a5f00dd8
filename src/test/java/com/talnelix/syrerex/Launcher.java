/*
 * The run has a fixed wall-clock budget of six seconds. Every 100 ms it advances the main looper's
 * clock by 100 ms and also sleeps, so delayed posts and background threads can both make progress.
 * Each new dialog is saved once. Each activity that the current one starts is built, set up and
 * saved, and becomes the current activity. Files are numbered in the order they appear, followed
 * by the activity's local class name or the dialog's simple class name.
 */
package com.talnelix.syrerex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.talnelix.syrerex.ui.Shine;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cloudstub.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: starts the cloud replacement, launches Shine with the launcher intent as
 * Android would, lets the main looper run the app's own flow, and saves a PNG of each screen and
 * dialog that appears under target/screens. It asserts nothing. The server serves the app version
 * cloud.version, its download URL cloud.url, and the rule library cloud.lib as version
 * cloud.libVersion (system properties).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Defaults apply when a property is not set. The server is started before the app is
        // launched, so anything the app fetches at start finds it running.
        CloudServer server = new CloudServer(System.getProperty("cloud.version", "1.0"),
                System.getProperty("cloud.url", "http://127.0.0.1/syrerex.apk"),
                System.getProperty("cloud.libVersion", "20130620112017"),
                new File(System.getProperty("cloud.lib", "src/main/assets/librule.dat"))).start();
        File dir = new File("target/screens");
        // Files with the same names from an earlier run are overwritten.
        dir.mkdirs();

        // An explicit component with MAIN and LAUNCHER matches a start from the home screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Shine.class.getName());
        // setup runs create, start, resume and visible before the first screen is drawn.
        Activity activity = Robolectric.buildActivity(Shine.class, launch).setup().get();
        List<Dialog> saved = new ArrayList<Dialog>();
        int screen = 1;
        save(activity.getWindow().getDecorView(), new File(dir, screen++ + "-" + activity.getLocalClassName() + ".png"));
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            // idleFor runs posts due within the next 100 ms of looper time, and the sleep gives
            // real threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dialogs are tracked by identity, and dismissed ones are skipped.
                if (!saved.contains(dialog) && dialog.isShowing()) {
                    saved.add(dialog);
                    save(dialog.getWindow().getDecorView(), new File(dir, screen++ + "-" + dialog.getClass().getSimpleName() + ".png"));
                }
            }
            // Each call takes one intent from the queue, so several starts in one tick are handled
            // one per iteration.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents with no component cannot be built into an activity and are skipped.
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                save(activity.getWindow().getDecorView(), new File(dir, screen++ + "-" + activity.getLocalClassName() + ".png"));
            }
        }
        server.stop();
        System.out.println("Screens saved in " + dir.getAbsolutePath());
    }

    private static void save(View view, File file) throws Exception {
        // A view that has not been laid out has width or height 0, which createBitmap rejects, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
