/*
 * Robolectric tests of the Shine splash screen and of SplashActivity. With nothing set up for
 * root, Shine shows RootFailDialog and stores ROOTABLE as false. The rooted path is reached by
 * replacing the pending handler message, after which MainActivity must start about two seconds
 * later.
 */
package com.talnelix.syrerex.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrerex.util.SettingsPrefs;
import com.talnelix.syrerex.R;
import com.talnelix.syrerex.TestApp;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void withoutRootTheRootFailDialogClosesTheApp() throws Exception {
        Shine shine = Robolectric.buildActivity(Shine.class).setup().get();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RootFailDialog);

        // The default is true, so reading false shows that the failed check was stored.
        assertFalse(SettingsPrefs.getBoolean("ROOTABLE", true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.update_yes).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(shine.isFinishing());
    }

    @Test
    public void rootedOpensTheMainScreenAfterTwoSeconds() throws Exception {
        Shine shine = Robolectric.buildActivity(Shine.class).setup().get();
        // Replaces pending message 0 with message 1, the case this test expects to open
        // MainActivity.
        shine.handler.removeMessages(0);
        shine.handler.sendEmptyMessage(1);
        // 1900 ms is just short of two seconds and 1900 + 200 = 2100 ms is just past it, which
        // bounds the delay from both sides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shine.isFinishing());
    }

    @Test
    public void splashActivityShowsThePlainSplashScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
        // The name is the second child of the layout's root view.
        TextView name = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        assertEquals("Syrerex", name.getText().toString());
        assertFalse(SplashActivity.isOPhone());
    }
}
