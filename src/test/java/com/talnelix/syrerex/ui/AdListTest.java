/*
 * Tests the ad list page inside MainActivity and the toggle in NotCheckActivity, using rows
 * written straight into the ad database with TestApp.adRow. The list leaves out a row whose last
 * adRow value is 1, drops and deletes rows for packages that are not installed, orders the rest by
 * platform count, and opens AdManageDetailActivity for a tapped item. setUp installs the three
 * packages used by the rows; com.example.uninstalled is deliberately left out.
 */
package com.talnelix.syrerex.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrerex.util.AdInfoDao;
import com.talnelix.syrerex.R;
import com.talnelix.syrerex.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdListTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        TestApp.install("com.example.one", 10001, false, new String[0]);
        TestApp.install("com.example.three", 10002, false, new String[0]);
        TestApp.install("com.example.hidden", 10003, false, new String[0]);
    }

    private View listPage(MainActivity activity) {
        // The list page is the view held by the activity's listController.
        return activity.listController.getView();
    }

    @Test
    public void withNoRowsTheListShowsNoAd() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no rows, the no-ad view shows, the scroll view is gone and the count reads 0.
        assertEquals(View.VISIBLE, listPage(activity).findViewById(R.id.no_ad).getVisibility());
        assertEquals(View.GONE, listPage(activity).findViewById(R.id.scrollview).getVisibility());
        assertEquals("0", ((TextView) listPage(activity).findViewById(R.id.ad_count)).getText().toString());
    }

    @Test
    public void rowsAreListedMostPlatformsFirstAndATapOpensTheDetail() {
        TestApp.adRow("com.example.one", 1, 0, 0, 0, 0);
        TestApp.adRow("com.example.three", 3, 0, 0, 0, 0);
        // This row has five platforms, but its last value is 1, so it is not listed.
        TestApp.adRow("com.example.hidden", 5, 0, 0, 0, 1);
        // A row whose app is gone is dropped.
        TestApp.adRow("com.example.uninstalled", 2, 0, 0, 0, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View page = listPage(activity);
        assertEquals(View.GONE, page.findViewById(R.id.no_ad).getVisibility());
        // The count is 2: one and three are shown, hidden is left out and uninstalled is dropped.
        assertEquals("2", ((TextView) page.findViewById(R.id.ad_count)).getText().toString());
        LinearLayout items = (LinearLayout) page.findViewById(R.id.ad_item_list);
        assertEquals(2, items.getChildCount());
        // The higher platform count comes first: three (3 platforms) above one (1 platform).
        assertEquals("3个广告平台", ((TextView) items.getChildAt(0).findViewById(R.id.ad_information_insert_platform)).getText().toString());
        assertEquals("1个广告平台", ((TextView) items.getChildAt(1).findViewById(R.id.ad_information_insert_platform)).getText().toString());
        // The row for the package that is not installed is removed from the database, not just
        // skipped in the list.
        assertEquals(-1, AdInfoDao.getInstance(activity).getPlatformNum("com.example.uninstalled"));

        // Tapping the first item opens the detail screen with pkg set to com.example.three, the
        // package with the most platforms.
        items.getChildAt(0).findViewById(R.id.ad_information).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdManageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.three", detail.getStringExtra("pkg"));
    }

    @Test
    public void notCheckListTapTogglesTheCheckFlag() {
        TestApp.adRow("com.example.one", 1, 0, 0, 0, 0);
        NotCheckActivity activity = Robolectric.buildActivity(NotCheckActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.notcheck_listview);
        AdInfoDao db = AdInfoDao.getInstance(activity);

        // Each tap flips both the checkbox's visibility and the stored check flag: the first tap
        // sets visible and 1, the second sets gone and 0.
        shadowOf(list).performItemClick(0);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.notcheck_checkbox).getVisibility());
        assertEquals(1, db.getCheckFlag("com.example.one"));

        shadowOf(list).performItemClick(0);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.notcheck_checkbox).getVisibility());
        assertEquals(0, db.getCheckFlag("com.example.one"));
    }
}
