/*
 * Robolectric tests of the launcher screen MainTabActivity. They check its two tabs and their
 * titles, and that the pager opens on the amounts page with the history list already built behind
 * it. They also check the update dialog shown when the backend reports a newer version.
 */
package com.pelneno.mobilereload.mydigi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.pelneno.mobilereload.digitopup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    @Test
    public void launcherShowsAmountAndHistoryTabs() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(2, tabs.getTabCount());
        // The tab strip's children are read as TextViews in tab order.
        assertEquals("Reload", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("History", ((TextView) tabs.getChildAt(1)).getText().toString());
        // The amounts page shows its tiles; the history page is in place behind it.
        assertTrue(activity.findViewById(R.id.imageView2).isShown());
        // The list exists but isn't shown, so the history page has been built while page 0 stays
        // current.
        assertTrue(activity.findViewById(R.id.list_history) != null);
        assertTrue(!activity.findViewById(R.id.list_history).isShown());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void oldVersionGetsTheUpdateDialog() throws Exception {
        // The backend reports 9.0.0 as the latest version, which must bring up the update dialog.
        TestBackend.set("latest_version", "9.0.0");
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // The version check answers only after waiting, so the test polls until a dialog has been
        // recorded.
        TestBackend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Only part of the message is checked, so the app name and the rest of the wording can
        // change freely.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("new version"));
    }
}
