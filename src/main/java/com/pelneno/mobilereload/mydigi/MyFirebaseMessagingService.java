/*
 * Turns each message that reaches onMessageReceived into one system notification that opens
 * MainTabActivity. It logs the sender, any data payload and the notification body. It takes the
 * title and text from the notification part, and reads the "image" and "action" data keys only to
 * log them. showNotification builds the notification with the default sound and auto-cancel, under
 * one fixed id.
 */
package com.pelneno.mobilereload.mydigi;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelneno.mobilereload.digitopup.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String title;
        String message;
        String imageUrl;
        String action;

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // A data-only message has no notification part: its notification has no title or text.
        title = remoteMessage.getNotification() == null ? null : remoteMessage.getNotification().getTitle();
        message = remoteMessage.getNotification() == null ? null : remoteMessage.getNotification().getBody();
        // get returns null when a key is absent; neither value is used beyond the logs below.
        imageUrl = remoteMessage.getData().get("image");
        action = remoteMessage.getData().get("action");

        Log.i("MyFirebaseMsgService", "onMessageReceived: title : " + title);
        Log.i("MyFirebaseMsgService", "onMessageReceived: message : " + message);
        Log.i("MyFirebaseMsgService", "onMessageReceived: imageUrl : " + imageUrl);
        Log.i("MyFirebaseMsgService", "onMessageReceived: action : " + action);

        // Called for data-only messages too, in which case the notification has no title or text.
        showNotification(title, message);
    }

    private void showNotification(String title, String message) {

        Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be used only once; tapping opens MainTabActivity
        // with CLEAR_TOP.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.icon_digi)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means each new notification replaces the one already shown instead of
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
