package com.pelneno.mobilereload.mydigi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The maintenance check every MaintenanceActivity screen makes at creation. The stand-in only
 * answers {"result":"true","maintenance_description":...} or {"result":"false"}, so replies in
 * other letter cases or without a description are not tested here.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    @Test
    public void noticeShowsMaintenanceBreakAndOkClosesTheScreen() throws Exception {
        TestBackend.set("maintenance", "Back at 5 pm");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Maintenance Break!", shadowOf(dialog).getTitle().toString());
        assertEquals("Back at 5 pm", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNoticeLeavesTheScreenOpen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishBackgroundTasks();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
    }

    /** AsyncTask runs its tasks one after another: when a task queued now ends, the earlier ones have answered. */
    static void finishBackgroundTasks() {
        boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                done[0] = true;
            }
        }.execute();
        TestBackend.until(() -> done[0]);
    }
}
