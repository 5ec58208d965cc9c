/*
 * Builds and posts a single notification for a push message, wrapping the given intent in a
 * PendingIntent so a tap starts that activity. On Android 8 and later the channel is registered
 * just before each post. Every message reuses one notification id, so a newer message replaces the
 * one still shown. The static clearNotifications removes all of the app's notifications at once.
 */
package com.alvorio.capil.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.alvorio.capil.R;

/**
 * Shows push messages in the notification area; tapping one opens the intent given.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "capil_notifikasi";
    /**
     * With a fixed id, notify updates the notification already shown instead of stacking a new one
     * next to it.
     */
    private static final int NOTIFICATION_ID = 100;

    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void showNotificationMessage(String title, String message, Intent intent) {
        // NEW_TASK is required when the activity is started from a context that is not an
        // activity, such as the application context the messaging service passes; CLEAR_TOP drops
        // activities above an existing instance of the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared by every call, and FLAG_UPDATE_CURRENT swaps in the newest
        // extras, so the one PendingIntent always carries the latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // from Android 8 a notification is only shown through a channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists does not add a second channel, so
            // repeating this for every message leaves a single channel.
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    // removes every notification of the app
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
