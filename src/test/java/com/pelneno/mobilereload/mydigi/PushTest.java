/*
 * Feeds the Firebase services intents built by hand and checks what they leave behind. The
 * messaging test starts MyFirebaseMessagingService twice with different start ids: once with
 * notification title and body extras, once with data only. Each time it reads notification 0 from
 * the shadow NotificationManager. The token tests start MyFirebaseInstanceIDService and look up
 * the record the backend keeps under "device." plus the token.
 */
package com.pelneno.mobilereload.mydigi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    @Test
    public void pushMessageBecomesNotificationOpeningTheTabs() {
        Intent push = new Intent()
                .putExtra("from", "12345")
                .putExtra("gcm.notification.title", "Bonus week")
                .putExtra("gcm.notification.body", "Double credit on RM30");
        // The notification is read right after startCommand, with no wait on the looper, so it
        // must be posted during the start itself.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Bonus week", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Double credit on RM30", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(MainTabActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        Intent dataOnly = new Intent().putExtra("from", "12345").putExtra("action", "open");
        Robolectric.buildService(MyFirebaseMessagingService.class, dataOnly).create().startCommand(0, 2);
        // Both messages post under id 0, so the second replaces the first. A data-only message
        // carries no title but still opens MainTabActivity.
        n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertNull(n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals(MainTabActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tokenRefreshRegistersTheToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent()).create().startCommand(0, 1);
        // Registration runs in the background, so the test waits until the backend has a record
        // for the token and then checks that it gives the OS as ANDROID.
        TestBackend.until(() -> !TestBackend.get("device." + token).isEmpty());
        assertTrue(TestBackend.get("device." + token).contains("device_os=ANDROID"));
    }

    @Test
    public void tokenRefreshWithoutNetworkRegistersNothing() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // With no active network the service must not register. finishBackgroundTasks drains any
        // queued work first, so the empty record is not just a case of checking too early.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent()).create().startCommand(0, 1);
        MaintenanceTest.finishBackgroundTasks();
        assertEquals("", TestBackend.get("device." + token));
    }
}
