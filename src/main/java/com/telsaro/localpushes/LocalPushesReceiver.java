/*
 * Base broadcast receiver that turns a fired alarm into a system notification. It makes sure the
 * notification channel exists, then reads the id, title and message extras. It builds a
 * notification whose tap brings the subclass's activity to the front. Icons and colour are looked
 * up by resource name at run time in the app's own package, and subclasses supply only the
 * activity class.
 */
package com.telsaro.localpushes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.telsaro.AppActivity;

public abstract class LocalPushesReceiver extends BroadcastReceiver {

    private static final String TAG = LocalPushesReceiver.class.getSimpleName();

    /**
     * Resolves a drawable by name in this package. getIdentifier returns 0 when no resource has
     * that name.
     */
    private int getResourceId(Context context, String fieldName)
    {
        return context.getResources().getIdentifier(fieldName, "drawable", context.getPackageName());
    }

    /**
     * Same lookup as getResourceId, but for color resources.
     */
    private int getColorId(Context context, String fieldName)
    {
        return context.getResources().getIdentifier(fieldName, "color", context.getPackageName());
    }

    /**
     * Channels exist only from Android O on. This runs on every broadcast, and the platform treats
     * creating a channel with an existing id as an update, not a duplicate.
     */
    private void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "telsaro";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(getChannelId(), name, importance);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Catches every exception so that a missing resource or a bad extra only logs, instead of
     * crashing the process during the broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            onReceiveInt(context, intent);
        } catch (Exception e) {
            Log.e(TAG, "onReceive error", e);
        }
    }

    private void onReceiveInt(Context context, Intent intent) {
        Log.d(TAG, "onReceive");

        createNotificationChannel(context);
        // Defaults to 0 when the extra is missing. Posting with an id that is already shown
        // replaces that notification.
        int notificationId = intent.getIntExtra("notification_id", 0);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        Log.d(TAG, "onReceive " + title + " - " + message);

        Intent activityIntent = new Intent(context, getAppActivityClass());
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Every notification uses request code 0 and the same intent, so all of them share one
        // content PendingIntent. REORDER_TO_FRONT brings an existing instance of the activity
        // forward instead of stacking a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), getResourceId(context, "push_large_icon"));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId());
        builder.setContentTitle(title);
        builder.setContentText(message);

        // From Lollipop on, a white icon tinted with push_color is used; older versions get a
        // different drawable and no tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(getResourceId(context, "white_icon"));
            builder.setColor(context.getResources().getColor(getColorId(context, "push_color")));
        }
        else
        {
            builder.setSmallIcon(getResourceId(context, "push_email"));
        }

        builder.setLargeIcon(largeIcon);
        builder.setTicker(message);
        // Auto-cancel removes the notification when it is tapped, and DEFAULT_ALL turns on the
        // default sound, vibration and lights.
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(contentIntent);
        Notification n = builder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, n);
    }

    /**
     * The same id is used both when creating the channel and when building the notification, so
     * the two must stay equal.
     */
    private String getChannelId() {
        return "telsaro_channel";
    }

    /**
     * The activity to open when the user taps the notification.
     */
    protected abstract Class<? extends AppActivity> getAppActivityClass();
}
