/*
 * Robolectric tests of MainActivity's three-page pager and its tab bar. Pages change by tab click,
 * by swipe and by the turn-page broadcast, and assertTab checks the page along with every tab's
 * label colour, icon and background for that same page. Other tests check that back starts the
 * home screen without finishing, and that destroying a second activity ends the Timer thread its
 * progress ring started.
 */
package com.talnelix.syrerex.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talnelix.syrerex.R;
import com.talnelix.syrerex.TestApp;

import java.time.Duration;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Drawables are compared by the resource id they were created from, because two Drawable
     * objects from one resource need not be equal.
     */
    private static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private void assertTab(int page) {
        // Frames as drawing would run them, so that the pager's scroll settles.
        for (int i = 0; i < 60; i++) {
            // 60 frames of 17 ms advance the clock by about one second. idleFor runs the work that
            // falls due in that time, and computeScroll moves the scroller one step per frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            MainActivity.viewPager.computeScroll();
        }
        assertEquals(page, MainActivity.viewPager.getCurrentItem());
        // The selected tab's label is opaque white and the others are opaque grey, written as ARGB
        // ints.
        assertEquals(page == 0 ? 0xFFFFFFFF : 0xFF888888, activity.tab1Label.getCurrentTextColor());
        assertEquals(page == 1 ? 0xFFFFFFFF : 0xFF888888, activity.tab2Label.getCurrentTextColor());
        assertEquals(page == 2 ? 0xFFFFFFFF : 0xFF888888, activity.tab3Label.getCurrentTextColor());
        assertEquals(page == 0 ? R.drawable.check_selected : R.drawable.check_unselected, res(activity.tab1Icon.getDrawable()));
        assertEquals(page == 1 ? R.drawable.list_selected : R.drawable.list_unselected, res(activity.tab2Icon.getDrawable()));
        assertEquals(page == 2 ? R.drawable.more_selected : R.drawable.more_unselected, res(activity.tab3Icon.getDrawable()));
        assertEquals(page == 0 ? R.drawable.checkbg : R.drawable.uncheckbg, res(activity.tab1Layout.getBackground()));
        assertEquals(page == 1 ? R.drawable.checkbg : R.drawable.uncheckbg, res(activity.tab2Layout.getBackground()));
        assertEquals(page == 2 ? R.drawable.checkbg : R.drawable.uncheckbg, res(activity.tab3Layout.getBackground()));
    }

    private void swipe(float fromX, float toX) {
        // The gesture is one down event at fromX, half way up, then five evenly spaced moves 10 ms
        // apart, then an up event at 60 ms. From 0.6 to 0.4 of the width, each move covers 0.04 of
        // it.
        long t = SystemClock.uptimeMillis();
        float y = MainActivity.viewPager.getHeight() / 2f;
        MainActivity.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            float x = fromX + (toX - fromX) * i / 5;
            MainActivity.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        MainActivity.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        // Runs whatever the gesture posted to the main looper before the caller checks the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsAndSwipesSwitchPageAndTabStyle() {
        assertEquals(3, MainActivity.viewPager.getAdapter().getCount());
        // The clicks go 3, 2, 1, so every click changes the page.
        activity.tab3Layout.performClick();
        assertTab(2);
        activity.tab2Layout.performClick();
        assertTab(1);
        activity.tab1Layout.performClick();
        assertTab(0);

        float width = MainActivity.viewPager.getWidth();
        // A drag of a fifth of the width to the left goes to the next page, and the same drag back
        // returns to page 0.
        swipe(width * 0.6f, width * 0.4f);
        assertTab(1);
        swipe(width * 0.4f, width * 0.6f);
        assertTab(0);
    }

    @Test
    public void backGoesToTheHomeScreenAndKeepsThisOne() {
        // Sends a whole press, down then up, so the activity sees it whichever of the two events
        // it acts on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    private static Set<Thread> timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void closingTheMainScreenEndsTheTimerOfItsProgressRing() throws Exception {
        // Timer threads that are already running, from setUp's activity or earlier tests, are
        // taken out, leaving only the timer that the second activity starts.
        Set<Thread> before = timerThreads();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        Set<Thread> ring = timerThreads();
        ring.removeAll(before);
        assertEquals(1, ring.size());
        second.pause().stop().destroy();
        // The threads are not joined; TestApp.waitFor is given the condition that each of them has
        // ended.
        TestApp.waitFor(() -> ring.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void turnPageBroadcastMovesFromTheCheckPageToTheList() {
        activity.sendBroadcast(new Intent("com.ads.action.turnpage"));
        // Idling delivers the broadcast to the activity on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(1);

        // From any other page it does nothing.
        activity.tab3Layout.performClick();
        activity.sendBroadcast(new Intent("com.ads.action.turnpage"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(2);
    }
}
