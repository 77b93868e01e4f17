package com.pelneno.mobilereload.mydigi;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.ab;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelneno.mobilereload.digitopup.R;

/**
 * Turns every incoming FCM message into one system notification that opens MainTabActivity.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void a(RemoteMessage remoteMessage) {

        String title;
        String message;
        String imageUrl;
        String action;

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.a());

        // Check if message contains a data payload.
        if (remoteMessage.b().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.b());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.c() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.c().b());
        }

        remoteMessage.toString();

        // A data-only message has no notification part: its notification has no title or text.
        title = remoteMessage.c() == null ? null : remoteMessage.c().a();
        message = remoteMessage.c() == null ? null : remoteMessage.c().b();
        // image and action are only logged. The notification shows title and message alone.
        imageUrl = remoteMessage.b().get("image");
        action = remoteMessage.b().get("action");

        Log.i("MyFirebaseMsgService", "onMessageReceived: title : " + title);
        Log.i("MyFirebaseMsgService", "onMessageReceived: message : " + message);
        Log.i("MyFirebaseMsgService", "onMessageReceived: imageUrl : " + imageUrl);
        Log.i("MyFirebaseMsgService", "onMessageReceived: action : " + action);

        showNotification(title, message);
    }

    private void showNotification(String title, String message) {

        Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);
        // With CLEAR_TOP, an existing MainTabActivity in the task has the activities above it
        // finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so a second tap on the same
        // notification does not launch again.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ab.d notificationBuilder =
                new ab.d(getApplicationContext())
                        .a(R.drawable.icon_digi)
                        .a(title)
                        .b(message)
                        .a(true)
                        .a(soundUri)
                        .a(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed ID of 0 means each new message replaces the previous notification instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.a());
    }
}
