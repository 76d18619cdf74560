/*
 * Schedules and cancels one-shot local notifications for JavaScript running in the WebView. Both
 * exposed methods build the same broadcast PendingIntent, keyed by the notification id. Scheduling
 * first cancels any earlier alarm for that id, then arms the alarm manager with a wall-clock time.
 * When the alarm fires, the app's receiver class gets the id, title and message as extras.
 */
package com.telsaro.localpushes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.AppActivity;
import com.telsaro.plugins.AndroidWebViewPlugin;

import java.util.Calendar;

public class LocalPushesPlugin extends AndroidWebViewPlugin {

    private static final String TAG = LocalPushesPlugin.class.getSimpleName();

    public LocalPushesPlugin(WebView webView, AppActivity activity) {
        super(webView, activity);
    }
    /**
     * Returns an empty string on success or an error text on any failure, so JavaScript callers
     * check for a non-empty result instead of catching an exception. afterMs is added to the
     * current time: 5000 means five seconds from now.
     */
    @JavascriptInterface
    public String scheduleNotification(String title, String message, int afterMs, int notificationId) {
        try {
            // Clearing the id first means rescheduling an id replaces its alarm instead of adding
            // a second one.
            cancel(notificationId);

            Log.d(TAG, "scheduleNotification " + notificationId + " interval " + afterMs + " title " + title + " message " + message);
            PendingIntent pendingIntent = getPendingIntent(title, message, notificationId);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.MILLISECOND, afterMs);
            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device when the
            // alarm fires.
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } catch (Throwable e) {
            Log.e(TAG, "Error schedule notification", e);
            return "Error schedule notification " + e.getMessage();
        }

        return "";
    }

    @JavascriptInterface
    public void cancelNotification(int notificationId) {
        Log.d(TAG, "cancelNotification " + notificationId);
        cancel(notificationId);
    }

    /**
     * Rebuilds the PendingIntent with null extras. Intent matching ignores extras, so the request
     * code (the id) is enough to find the same token.
     */
    private void cancel(int notificationId) {
        PendingIntent pendingIntent = getPendingIntent(null, null, notificationId);
        // A cancelled token is not reused, so the next getBroadcast for this id creates a fresh
        // one.
        pendingIntent.cancel();
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    private PendingIntent getPendingIntent (String title, String message, int notificationId) {
        // The receiver class comes from the activity, so each app chooses which
        // LocalPushesReceiver subclass handles the alarm.
        Intent notificationIntent = new Intent(activity.getApplicationContext(), activity.getLocalPushesReceiverClass());
        notificationIntent.putExtra("notification_id", notificationId);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("message", message);
        // notificationId doubles as the request code, which gives each id its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing token with the new title and
        // message.
        return PendingIntent.getBroadcast(activity, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
