/*
 * Drives CrocWordAppActivity under Robolectric and checks what it hands to its WebView and to the
 * system. It covers the JavaScript evaluated on pause, resume and back, and the timers paused on
 * stop and resumed on start. It also covers how the WebViewClient routes link loads, what the
 * activity's default uncaught-exception handler does, and how the project.json text picks the
 * purchases bridge and the first page. The WebView's shadow is TestShadows.TimersWebView, and
 * TestShadows.Exit records exit statuses instead of ending the JVM. ProjectJson lets two tests
 * feed their own project.json text through Utils.loadProjectJson.
 */
package com.telsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telsaro.nosocial_crocword.CrocWordAppActivity;
import com.telsaro.nosocial_crocword.R;
import com.telsaro.plugins.AmazonPlugin;
import com.telsaro.plugins.LocalStoragePlugin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * The exact scripts the activity must evaluate, compared by string equality; each checks
     * cc.game.isPaused() first, so only a running game is paused and only a paused one resumed.
     */
    private static final String PAUSE = "if (!cc.game.isPaused()) { console.log('AppActivity pause game'); cc.game.pause();}";
    private static final String RESUME = "if (cc.game.isPaused()) { console.log('AppActivity resume game'); cc.game.resume();}";

    @Test
    public void lifeCycleReachesThePageAndItsStorage() {
        // setup() takes the activity through create, start, resume and visible, so its bridges are
        // registered before the test fetches them.
        ActivityController<CrocWordAppActivity> controller = Robolectric.buildActivity(CrocWordAppActivity.class).setup();
        WebView webView = controller.get().findViewById(R.id.webview);
        TestShadows.TimersWebView shadow = Shadow.extract(webView);
        LocalStoragePlugin storage = (LocalStoragePlugin) shadow.getJavascriptInterface("LocalStoragePlugin");
        // Stored now so that the null read after destroy shows what destruction does to this
        // plugin instance.
        storage.setItem("level", "3");

        controller.pause();
        // Idling ten seconds of virtual time lets any delayed post of the pause script run before
        // the last evaluated script is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(PAUSE, shadow.getLastEvaluatedJavascript());
        controller.stop();
        // Stop must pause the WebView's timers and start must resume them; the shadow's flag
        // records each call.
        assertTrue(shadow.timersPaused);
        controller.start();
        assertFalse(shadow.timersPaused);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(RESUME, shadow.getLastEvaluatedJavascript());

        // Back is forwarded to the page as a cc back-key event, and idle() runs the posted
        // evaluation before the check.
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cc.eventManager.dispatchEvent(new cc.EventKeyboard(cc.KEY.back, false))",
                shadow.getLastEvaluatedJavascript());

        controller.pause().stop().destroy();
        // Destroying the activity destroys the WebView, and this old plugin instance then answers
        // null, although BridgesTest shows a new activity still reads stored pairs.
        assertTrue(shadow.wasDestroyCalled());
        assertNull(storage.getItem("level"));
    }

    @Test
    public void pageLoadsReloadTheIndexAndSendOtherLinksOut() {
        CrocWordAppActivity activity = Robolectric.buildActivity(CrocWordAppActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // Moves the last loaded URL away from the index, so the next check proves the override
        // reloaded it.
        webView.loadUrl("about:blank");

        // The index URL is overridden (true) but reloaded inside the WebView, with no outside
        // activity started.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("file:///android_asset/index.html")));
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Any other http(s) link is overridden and sent out as an ACTION_VIEW intent carrying the
        // same URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://example.com/rules")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/rules", intent.getDataString());

        // With checkActivities(true), starting an intent that no activity resolves throws
        // ActivityNotFoundException, so this unknown scheme must still return true with nothing
        // started and no crash.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("crocword-unknown:rules")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void crashesGoToThePreviousHandlerElseExitWithOne() {
        // The default handler is JVM-wide and the activity replaces it, so it is restored in
        // finally for later tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        try {
            final List<Throwable> handed = new ArrayList<>();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    handed.add(throwable);
                }
            });
            // Creating the activity installs its own default handler, which keeps the one set just
            // above as the previous handler.
            Robolectric.buildActivity(CrocWordAppActivity.class).setup();
            RuntimeException crash = new RuntimeException("crash");
            // The activity's handler passes exactly one new exception on to the previous handler,
            // with message "uncaughtException" and the original crash as its cause.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(1, handed.size());
            assertEquals("uncaughtException", handed.get(0).getMessage());
            assertSame(crash, handed.get(0).getCause());

            Thread.setDefaultUncaughtExceptionHandler(null);
            // Cleared so that a status left by an earlier test cannot satisfy the check below.
            TestShadows.Exit.status = null;
            Robolectric.buildActivity(CrocWordAppActivity.class).setup();
            // With no previous handler left, the crash must end in Utils.exit(1), which
            // TestShadows.Exit records.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Integer.valueOf(1), TestShadows.Exit.status);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    /** Stands in for the shipped project.json, which tests can't swap. */
    @Implements(Utils.class)
    public static class ProjectJson {
        /**
         * Read during onCreate, so each test sets it before building the activity.
         */
        static String json;

        @Implementation
        protected static String loadProjectJson() {
            return json;
        }
    }

    @Test
    @Config(shadows = ProjectJson.class)
    public void amazonSourceServesPurchasesThroughAmazon() {
        // A source of "amazon" must register an AmazonPlugin under the PurchasesPlugin name.
        ProjectJson.json = "{\"source\": \"amazon\"}";
        CrocWordAppActivity activity = Robolectric.buildActivity(CrocWordAppActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getJavascriptInterface("PurchasesPlugin") instanceof AmazonPlugin);
    }

    @Test
    @Config(shadows = ProjectJson.class)
    public void externalIndexHtmlIsLoadedStampedAndCached() {
        ProjectJson.json = "{\"source\": \"android\", \"externalIndexHtml\": \"https://example.com/croc/index.html\"}";
        CrocWordAppActivity activity = Robolectric.buildActivity(CrocWordAppActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // The external page must be loaded with a _t query of digits whose value the pattern
        // leaves free, and the cache mode must prefer cached copies.
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches("https://example\\.com/croc/index\\.html\\?_t=\\d+"));
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());
    }

    /**
     * Every method of the proxy returns the parsed Uri, so the proxy serves only getUrl(); calling
     * a method with any other return type would fail with a ClassCastException.
     */
    private static WebResourceRequest request(final String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return Uri.parse(url);
                    }
                });
    }
}
