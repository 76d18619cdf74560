/*
 * Checks the JavaScript bridges that CrocWordAppActivity registers on its WebView by calling them
 * from Java as the page would. It covers local storage and its survival into a new activity, the
 * scheduling and cancelling of a local notification through AlarmManager, the app bridge's
 * language and close calls, and the rule for the device name. Each test fetches its bridge by
 * interface name through bridge(), which reads the object registered with the WebView's shadow.
 */
package com.telsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.telsaro.localpushes.LocalPushesPlugin;
import com.telsaro.nosocial_crocword.CrocWordAppActivity;
import com.telsaro.nosocial_crocword.CrocWordLocalPushesReceiver;
import com.telsaro.nosocial_crocword.R;
import com.telsaro.plugins.AppActivityPlugin;
import com.telsaro.plugins.DeviceInfoPlugin;
import com.telsaro.plugins.LocalStoragePlugin;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {

    @Test
    public void localStorageKeepsItsPairsAcrossARestart() throws Exception {
        ActivityController<CrocWordAppActivity> controller = Robolectric.buildActivity(CrocWordAppActivity.class).setup();
        LocalStoragePlugin storage = bridge(controller.get(), "LocalStoragePlugin");
        assertTrue(storage.isInitialized());
        // "level" is set twice and "hint" is added then removed, so exactly three pairs remain;
        // "path" holds %20, a space and a plus sign to test the encoding.
        storage.setItem("name", "Croc Word");
        storage.setItem("level", "2");
        storage.setItem("level", "3");
        storage.setItem("hint", "x");
        storage.setItem("path", "a%20b c+d");
        storage.removeItem("hint");
        assertNull(storage.getItem("hint"));
        // getData returns URL-encoded JSON. If it returned raw JSON, decoding would turn "a%20b
        // c+d" into "a b c d", so getting the value back unchanged shows that the percent sign,
        // space and plus are themselves encoded.
        JSONObject data = new JSONObject(URLDecoder.decode(storage.getData(), "UTF-8"));
        assertEquals(3, data.length());
        assertEquals("a%20b c+d", data.getString("path"));
        assertEquals("Croc Word", data.getString("name"));
        assertEquals("3", data.getString("level"));

        controller.pause().stop().destroy();
        // A new activity after a full destroy still reads "3", so the pairs outlive the activity.
        storage = bridge(Robolectric.buildActivity(CrocWordAppActivity.class).setup().get(), "LocalStoragePlugin");
        assertEquals("3", storage.getItem("level"));
        storage.clear();
        // After clear(), the decoded data is an empty JSON object.
        assertEquals("{}", URLDecoder.decode(storage.getData(), "UTF-8"));
    }

    @Test
    public void scheduledNotificationIsPostedAndOpensTheApp() throws Exception {
        CrocWordAppActivity activity = Robolectric.buildActivity(CrocWordAppActivity.class).setup().get();
        LocalPushesPlugin pushes = bridge(activity, "LocalPushesPlugin");
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        long before = System.currentTimeMillis();
        // An empty string means success. Scheduling id 7 twice leaves a single alarm carrying the
        // second text, so a repeated id replaces the earlier one.
        assertEquals("", pushes.scheduleNotification("Daily word", "Old text", 60000, 7));
        assertEquals("", pushes.scheduleNotification("Daily word", "A new puzzle", 60000, 7));
        long after = System.currentTimeMillis();

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger time must be the call time plus the 60000 ms delay, bounded by the clock
        // read before and after the calls.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= after + 60000);
        assertEquals(CrocWordLocalPushesReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing the alarm's PendingIntent delivers the broadcast to CrocWordLocalPushesReceiver,
        // and idle() lets it post notification 7.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Daily word", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new puzzle", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("telsaro_channel", notification.getChannelId());
        // Tapping the notification must start CrocWordAppActivity.
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrocWordAppActivity.class.getName(), opened.getComponent().getClassName());

        pushes.cancelNotification(7);
        // Cancelling id 7 must also remove its pending alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    @Config(qualifiers = "fr")
    public void appActivityBridgeTellsTheLanguageAndClosesTheApp() {
        CrocWordAppActivity activity = Robolectric.buildActivity(CrocWordAppActivity.class).setup().get();
        AppActivityPlugin app = bridge(activity, "AppActivityPlugin");
        assertTrue(app.isAndroid());
        assertEquals("fr", app.getDefaultLanguage());

        // Cleared so that only closeApplication's exit can set the status; it must both finish the
        // activity and exit with 0.
        TestShadows.Exit.status = null;
        app.closeApplication();
        assertTrue(activity.isFinishing());
        assertEquals(Integer.valueOf(0), TestShadows.Exit.status);
    }

    @Test
    public void deviceInfoNamesTheBrandOnce() {
        DeviceInfoPlugin info = bridge(Robolectric.buildActivity(CrocWordAppActivity.class).setup().get(), "DeviceInfoPlugin");
        // The Build values are changed after the bridge exists, so getDeviceName reads them on
        // each call.
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("google Pixel 9");
        // The manufacturer is prepended only when the model does not already start with it,
        // ignoring case: "google Pixel 9" is kept, while "Pixel 9" becomes "Google Pixel 9".
        assertEquals("google Pixel 9", info.getDeviceName());
        ShadowBuild.setModel("Pixel 9");
        assertEquals("Google Pixel 9", info.getDeviceName());
        assertEquals(Build.VERSION.RELEASE, info.getAndroidVersion());
    }

    /**
     * The unchecked cast means a wrong type surfaces as a ClassCastException where the caller
     * assigns the result.
     */
    @SuppressWarnings("unchecked")
    private static <T> T bridge(CrocWordAppActivity activity, String name) {
        WebView webView = activity.findViewById(R.id.webview);
        return (T) shadowOf(webView).getJavascriptInterface(name);
    }
}
