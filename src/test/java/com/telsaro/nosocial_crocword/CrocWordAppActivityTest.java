/*
 * Exercises the activity's own screen: the page and bridges it starts with, its orientation radio
 * buttons, and the buttons that sign in, list SKUs and purchases, buy and consume through dvwaa_2.
 * Button work runs on AsyncTask's serial executor and posts list updates to the main looper, so
 * drain() waits for that executor and idles the looper before a test reads R.id.listSkus. Each
 * test builds a fresh activity in start(), and emptyStore() clears dvwaa_2's static maps so that
 * SKUs and purchases added in one test do not leak into the next.
 */
package com.telsaro.nosocial_crocword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.SkuDetail;
import com.buongiorno.wrapper.billing.dvwaa_2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CrocWordAppActivityTest {

    /**
     * The tests file SKUs and purchases under this package name, which is the key the activity's
     * lists read from dvwaa_2.
     */
    private static final String PACKAGE = "com.buongiorno.android.billingtest.trivialdrivesample.huawei";

    private CrocWordAppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(CrocWordAppActivity.class).setup().get();
    }

    @After
    public void emptyStore() {
        // dvwaa_2 keeps its data in static maps that outlive each activity.
        dvwaa_2.clear();
    }

    @Test
    public void startsFullScreenOnThePageWithItsBridges() {
        WebView view = activity.findViewById(R.id.webview);
        ShadowWebView webView = shadowOf(view);
        assertEquals("file:///android_asset/index.html", webView.getLastLoadedUrl());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The page loads from a file URL, yet universal access from file URLs must stay off.
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
        for (String name : new String[] {"PurchasesPlugin", "LocalStoragePlugin", "FacebookPlugin", "AdjustPlugin",
                "AdverstingPlugin", "FirebasePlugin", "DeviceInfoPlugin", "LocalPushesPlugin", "AppActivityPlugin",
                "AdMobPlugin", "MessagesPlugin", "AndroidSocialPlugin"}) {
            // Each interface name must map to a class with the same simple name, spelled as
            // written above.
            assertEquals(name, webView.getJavascriptInterface(name).getClass().getSimpleName());
        }
    }

    @Test
    public void eachRadioButtonSetsTheOrientationItNames() {
        // Each row pairs a radio button id with the orientation its click must request.
        int[][] radios = {
                {R.id.radioLandscape, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE},
                {R.id.radioPortrait, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT},
                {R.id.radioSensor, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR},
                {R.id.radioReverseLandscape, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE},
                {R.id.radioReversePortrait, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT},
                {R.id.radioSensorLandscape, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE},
                {R.id.radioSensorPortrait, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT}};
        for (int[] radio : radios) {
            activity.findViewById(radio[0]).performClick();
            assertEquals(radio[1], activity.getRequestedOrientation());
        }
    }

    @Test
    public void signInReachesTheRefusingServiceOffTheUiThread() throws Exception {
        // The latch blocks AsyncTask's serial executor, so the click's sign-in task queues behind
        // it. The empty log then shows that sign-in did not run on the UI thread inside
        // performClick.
        final CountDownLatch background = new CountDownLatch(1);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    background.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        activity.findViewById(R.id.buttonAuth).performClick();
        assertTrue(ShadowLog.getLogsForTag("dvwaa_2").isEmpty());

        // Releasing the latch and draining lets the queued task run, and its first log line names
        // the activity passed to doAuthActions.
        background.countDown();
        drain();
        assertEquals("doAuthActions " + activity, ShadowLog.getLogsForTag("dvwaa_2").get(0).msg);
    }

    @Test
    public void skusShowsTheStoreAndATapSelects() throws Exception {
        dvwaa_2.addSku(PACKAGE, new SkuDetail("coins", "inapp", "Coins"));
        dvwaa_2.addSku(PACKAGE, new SkuDetail("gems", "subs", "Gems"));
        // Rows follow insertion order and show each SKU's title.
        ListView list = click(R.id.buttonSkus);
        assertEquals("Coins", shown(list, 0));
        assertEquals("Gems", shown(list, 1));

        tap(list, 1);
        // Tapping row 1 makes "gems" the selected SKU.
        assertEquals("gems", activity.getSelectedSku().productId);
    }

    @Test
    public void purchasesShowsWhatIsBought() throws Exception {
        ListView list = click(R.id.buttonPurchases);
        assertNotNull(list.getAdapter());
        assertEquals(0, list.getCount());

        dvwaa_2.addPurchase(PACKAGE, new SkuDetail("coins", "inapp", "Coins"));
        list = click(R.id.buttonPurchases);
        assertEquals(1, list.getCount());
        assertEquals("Coins", shown(list, 0));
    }

    @Test
    public void buyStartsTheUnpaidBillingScreenForTheSelectedSku() throws Exception {
        click(R.id.buttonBuy);
        // With no SKU selected, buy starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        dvwaa_2.addSku(PACKAGE, new SkuDetail("gems", "subs", "Gems"));
        tap(click(R.id.buttonSkus), 0);
        click(R.id.buttonBuy);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BillingActivity_.class.getName(), started.intent.getComponent().getClassName());
        // The billing screen must be started for a result with request code 0.
        assertEquals(0, started.requestCode);

        Robolectric.buildActivity(BillingActivity_.class, started.intent).setup();
        // The logged request carries the selected SKU's product id and type, so the activity
        // passed them on before starting the screen; the screen answers unpaid, so nothing is
        // bought.
        assertTrue(ShadowLog.getLogsForTag("BillingActivity_").get(0).msg.contains("product gems type subs"));
        assertTrue(dvwaa_2.getPurchases(PACKAGE).isEmpty());
    }

    @Test
    public void consumeDropsTheSelectedPurchase() throws Exception {
        dvwaa_2.addPurchase(PACKAGE, new SkuDetail("coins", "inapp", "Coins"));
        dvwaa_2.addPurchase(PACKAGE, new SkuDetail("gems", "inapp", "Gems"));
        click(R.id.buttonConsume);
        // With no purchase selected, consume removes nothing.
        assertEquals(2, dvwaa_2.getPurchases(PACKAGE).size());

        // Tapping row 0 of the purchases list selects "coins"; consume then drops it, and the
        // refreshed list shows only "Gems".
        tap(click(R.id.buttonPurchases), 0);
        ListView list = click(R.id.buttonConsume);
        assertEquals(1, list.getCount());
        assertEquals("Gems", shown(list, 0));
    }

    @Test
    public void subscriptionsOpensTheStorePage() {
        activity.findViewById(R.id.buttonSubs).performClick();
        // Subscriptions opens an external page through ACTION_VIEW.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", intent.getDataString());
    }

    private ListView click(int id) throws Exception {
        activity.findViewById(id).performClick();
        drain();
        // SKUs and purchases share this one list view, so it shows whatever the last click loaded.
        return activity.findViewById(R.id.listSkus);
    }

    /** Waits for the clicks' background work, then runs the list updates that it posts. */
    private static void drain() throws Exception {
        // An empty task queued on the serial executor runs only after every task queued before it,
        // so get() returns once the clicks' work is done.
        FutureTask<Void> done = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
            }
        }, null);
        AsyncTask.execute(done);
        done.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, which is expected to be a
        // TextView.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        // The position doubles as the row id, and the freshly built row is passed as the clicked
        // view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
