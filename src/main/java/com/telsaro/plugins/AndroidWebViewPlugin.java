package com.telsaro.plugins;

import android.util.Log;
import android.webkit.WebView;

import com.telsaro.AppActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Base class of all plugins.
 */
public abstract class AndroidWebViewPlugin {
    private static final String TAG = AndroidWebViewPlugin.class.getSimpleName();

    protected final WebView webView;
    protected final AppActivity activity;

    protected AndroidWebViewPlugin(WebView webView, AppActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    protected void postJavascript(String script) {
        activity.postJavascript(script);
    }

    protected void runOnMainThread(Runnable r) {
        activity.runOnMainThread(r);
    }

    /**
     * Spaces become %20 rather than the plus sign URLEncoder would emit. Example: "a b" becomes
     * "a%20b", which encodes to "a%2520b", then is restored to "a%20b". On an encoding error the
     * partly processed value is returned.
     */
    protected String encode(String value){
        try {
            // Must run before URLEncoder so that a literal "%2520" in the input is not confused
            // with an encoded space.
            value = value.replaceAll(" ","%20");
            value = URLEncoder.encode(value, "UTF-8");
            value = value.replaceAll("%2520", "%20");
        } catch (UnsupportedEncodingException ex) {
            Log.d(TAG, "encode error", ex);
        }

        return value;
    }

    protected boolean isDebug() {
        return activity.isDebug();
    }
}
