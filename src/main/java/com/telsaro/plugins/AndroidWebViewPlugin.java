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
     * "a+b", then "a%20b"; a literal "+" is already "%2B". On an encoding error the value is
     * returned unchanged.
     */
    protected String encode(String value){
        try {
            value = URLEncoder.encode(value, "UTF-8");
            value = value.replace("+", "%20");
        } catch (UnsupportedEncodingException ex) {
            Log.d(TAG, "encode error", ex);
        }

        return value;
    }

    protected boolean isDebug() {
        return activity.isDebug();
    }
}
