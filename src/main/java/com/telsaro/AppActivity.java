/*
 * Hosts one WebView that loads a start page and gives its JavaScript a set of bridge objects, each
 * registered under a fixed name. onCreate reads project.json through Utils to choose the purchases
 * bridge and an optional external start URL, registers the bridges and then loads the page.
 * Lifecycle callbacks go to the WebView and to some bridges. Pause and resume reach the page
 * through delayed scripts that check the shared paused flag. A process-wide uncaught exception
 * handler is installed in onCreate and restored in onDestroy, and a static instance reference lets
 * other code reach the live activity.
 */
package com.telsaro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.telsaro.localpushes.LocalPushesPlugin;
import com.telsaro.localpushes.LocalPushesReceiver;
import com.telsaro.plugins.AdMobPlugin;
import com.telsaro.plugins.AdjustPlugin;
import com.telsaro.plugins.AdverstingPlugin;
import com.telsaro.plugins.AmazonPlugin;
import com.telsaro.plugins.AndroidSocialPlugin;
import com.telsaro.plugins.AppActivityPlugin;
import com.telsaro.plugins.DeviceInfoPlugin;
import com.telsaro.plugins.FacebookPlugin;
import com.telsaro.plugins.FirebasePlugin;
import com.telsaro.plugins.LocalStoragePlugin;
import com.telsaro.plugins.MessagesPlugin;
import com.telsaro.purchases.PurchasesPlugin;

import java.util.Arrays;
import java.util.Date;

/**
 * Subclasses supply the layout and the WebView id, and onCreate needs that id to name a WebView
 * inside that layout.
 */
public abstract class AppActivity extends AppCompatActivity {

    private static final String TAG = AppActivity.class.getSimpleName();
    /**
     * Not final, because onCreate replaces it with the external URL when project.json gives one.
     * The WebViewClient compares requested URLs against the current value.
     */
    private static String INDEX_HTML = "file:///android_asset/index.html";

    private PurchasesPlugin purchases;
    private AmazonPlugin amazon;
    private LocalStoragePlugin localStorage;
    private FacebookPlugin facebook;
    private AdjustPlugin adjust;
    private AdverstingPlugin advertising;
    private FirebasePlugin firebase;
    private DeviceInfoPlugin deviceInfo;
    private LocalPushesPlugin localPushes;
    private AdMobPlugin adMob;
    private MessagesPlugin messages;
    private AppActivityPlugin appActivity;
    private AndroidSocialPlugin androidSocial;

    /**
     * Bound to the main looper in onCreate and used only by runOnMainThread.
     */
    private Handler mainLoopHandler;
    private WebView webView;
    /**
     * Written by onPause and onResume and read by the runnables that gamePause and gameResume
     * schedule, so a run scheduled before a later state change does nothing.
     */
    private boolean paused = false;

    /**
     * Describes the last URL handed to an external app, with a timestamp, so the crash handler can
     * add it to the crash reason. It is cleared when that launch throws and after each reported
     * crash.
     */
    private String lastShouldOverrideUrlLoading = null;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer activity that is created before the old one is destroyed keeps the reference.
     */
    private static AppActivity instance;
    private Thread.UncaughtExceptionHandler previousExceptionHandler;

    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        // Must come before Utils.getSource below, because Utils.loadConfigFile reads assets
        // through getInstance.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(getContentView());

        initExceptionHandler();

        mainLoopHandler = new Handler(Looper.getMainLooper());

        webView = findViewById(getWebViewId());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        // The start URL reloads inside the WebView and any other URL goes to the system as
        // ACTION_VIEW. Every branch returns true, so the WebView never moves to another page by
        // itself.
        webView.setWebViewClient(new WebViewClient(){

            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                // Exact string match. When an external start URL is used it carries its launch
                // timestamp, so only that exact URL counts as a reload.
                if (INDEX_HTML.equals(url.toString())) {
                    Log.d(TAG, "location.reload " + INDEX_HTML);
                    webView.loadUrl(INDEX_HTML);
                    return true;
                } else {
                    lastShouldOverrideUrlLoading = "shouldOverrideUrlLoading " + request.getUrl().toString() + " " + new Date();

                    Log.d(TAG, lastShouldOverrideUrlLoading);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        startActivity(intent);
                        return true;
                    } catch (Exception ex) {
                        Log.d(TAG, lastShouldOverrideUrlLoading, ex);
                        lastShouldOverrideUrlLoading = null;

                        return true;
                    }
                }
            }
        });

        // Pages loaded from file URLs may read other file URLs, while access to other origins from
        // them stays off.
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        String source = Utils.getSource();
        Log.d(TAG, "source " + source);

        // In the Amazon case the Amazon bridge is exposed under the same name, PurchasesPlugin, so
        // page code is the same for both sources. Only one of amazon and purchases is ever
        // non-null.
        if (Utils.SOURCE_AMAZON.equals(source)) {
            amazon = new AmazonPlugin(webView, this);
            webView.addJavascriptInterface(amazon, "PurchasesPlugin");
        } else {
            purchases = new PurchasesPlugin(webView, this);
            webView.addJavascriptInterface(purchases, "PurchasesPlugin");
        }
        localStorage = new LocalStoragePlugin(webView, this);
        facebook = new FacebookPlugin(webView, this);
        adjust = new AdjustPlugin(webView, this);
        advertising = new AdverstingPlugin(webView, this);
        firebase = new FirebasePlugin(webView, this);
        deviceInfo = new DeviceInfoPlugin(webView, this);
        localPushes = new LocalPushesPlugin(webView, this);
        appActivity = new AppActivityPlugin(webView, this);
        adMob = new AdMobPlugin(webView, this);
        messages = new MessagesPlugin(webView, this);
        androidSocial = new AndroidSocialPlugin(webView, this);

        webView.addJavascriptInterface(localStorage, "LocalStoragePlugin");
        webView.addJavascriptInterface(facebook, "FacebookPlugin");
        webView.addJavascriptInterface(adjust, "AdjustPlugin");
        webView.addJavascriptInterface(advertising, "AdverstingPlugin");
        webView.addJavascriptInterface(firebase, "FirebasePlugin");
        webView.addJavascriptInterface(deviceInfo, "DeviceInfoPlugin");
        webView.addJavascriptInterface(localPushes, "LocalPushesPlugin");
        webView.addJavascriptInterface(appActivity, "AppActivityPlugin");
        webView.addJavascriptInterface(adMob, "AdMobPlugin");
        webView.addJavascriptInterface(messages, "MessagesPlugin");
        webView.addJavascriptInterface(androidSocial, "AndroidSocialPlugin");

        // When set, this URL replaces the bundled page. LOAD_CACHE_ELSE_NETWORK then serves cached
        // resources whenever they exist and goes to the network only on a miss.
        String externalIndexHtml = Utils.getExternalIndexHtml();
        if (externalIndexHtml != null) {
            INDEX_HTML = externalIndexHtml;
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(getBaseContext().getCacheDir().getPath());
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            Log.d(TAG, "indexHtml "+ INDEX_HTML);
        }

        webView.loadUrl(INDEX_HTML);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Each uncaught throwable is wrapped in a RuntimeException whose message is
     * "uncaughtException" followed directly by the last external URL description, if there is one.
     * The wrapped throwable then goes to the previous default handler, or, if there was none, the
     * process exits with status 1.
     */
    private void initExceptionHandler() {

        // Kept in a final local for the anonymous handler, and also stored in the field so that
        // onDestroy can restore it.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        previousExceptionHandler = handler;
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                String reason = "uncaughtException";
                if (lastShouldOverrideUrlLoading != null)
                    reason += lastShouldOverrideUrlLoading;

                lastShouldOverrideUrlLoading = null;

                throwable = new RuntimeException(reason, throwable);

                if (handler != null) {
                    handler.uncaughtException(thread, throwable);
                } else {
                    com.buongiorno.wrapper.util.Utils.exit(1);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Each bridge is null-checked because onDestroy sets some bridge fields to null.
        if (facebook != null) {
            facebook.onActivityResult(requestCode, resultCode, data);
        }
        if (messages != null) {
            messages.onActivityResult(requestCode, resultCode, data);
        }
        if (androidSocial != null) {
            androidSocial.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each bridge that has a teardown method and the WebView are released, and each field is set
     * to null. After that, postJavascript, gamePause and gameResume return without doing anything.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (localStorage != null) {
            localStorage.destroy();
            localStorage = null;
        }
        if (facebook != null) {
            facebook.onDestroy();
            facebook = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (adMob != null) {
            adMob.destroy();
            adMob = null;
        }
        if (instance == this) {
            instance = null;
            // The restore happens only on this branch, so a newer activity's handler is not
            // replaced.
            Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        adMob.pause();
        adjust.onPause();
        webView.onPause();
        super.onPause();

        // The flag is set before the scripts are scheduled, because each scheduled run reads it
        // when it fires.
        paused = true;
        gamePause();
    }

    private void gamePause() {
        if (webView == null) {
            return;
        }
        // The pause script is posted five times, at 1, 2, 3, 5 and 10 seconds. Each run checks
        // paused again, so after a resume at 2.5 s the 3, 5 and 10 second runs do nothing. The
        // script pauses only a running game, so repeats are harmless.
        for(Integer delay : Arrays.asList(1, 2, 3, 5, 10)) {
            webView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (paused) {
                        postJavascript("if (!cc.game.isPaused()) { console.log('AppActivity pause game'); cc.game.pause();}");
                    }
                }
            }, delay * 1000);
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // pauseTimers and resumeTimers act on JavaScript timers of every WebView in the process,
        // not only this one.
        webView.resumeTimers();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        webView.onResume();
        adjust.onResume();
        adMob.resume();

        paused = false;
        gameResume();
    }

    private void gameResume() {
        if (webView == null) {
            return;
        }
        // Mirrors gamePause: five runs at 1, 2, 3, 5 and 10 seconds. Each run resumes only if the
        // activity is still not paused and the game is paused.
        for(Integer delay : Arrays.asList(1, 2, 3, 5, 10)) {
            webView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!paused) {
                        postJavascript("if (cc.game.isPaused()) { console.log('AppActivity resume game'); cc.game.resume();}");
                    }
                }
            }, delay * 1000);
        }
    }

    /**
     * May be called from any thread. The script runs on the WebView's thread and its result is
     * ignored. webView is checked both before posting and when the runnable runs, because
     * onDestroy may set it to null in between.
     */
    public void postJavascript(final String script) {
        if (webView == null) {
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run()
            {
                if (webView != null) {
                    webView.evaluateJavascript(script, null);
                }
            }
        });
    }

    /**
     * super is not called, so Back never finishes the activity here. Instead the page receives a
     * back key event and decides what to do.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        postJavascript("cc.eventManager.dispatchEvent(new cc.EventKeyboard(cc.KEY.back, false))");
    }

    /**
     * Valid only after onCreate has created mainLoopHandler.
     */
    public void runOnMainThread(Runnable runnable) {
        mainLoopHandler.post(runnable);
    }

    protected abstract int getContentView();
    protected abstract int getWebViewId();

    public abstract boolean isDebug();

    public abstract Class<? extends LocalPushesReceiver> getLocalPushesReceiverClass();

    /**
     * Returns -1 unless a subclass overrides it.
     */
    public int getAuthWebClientId() {
        return -1;
    }
}
