/*
 * Exposes three methods to page script through the JavascriptInterface annotation: a platform
 * check that is always true, the default locale's language code, and a call that ends the
 * application.
 */
package com.telsaro.plugins;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.buongiorno.wrapper.util.Utils;
import com.telsaro.AppActivity;

import java.util.Locale;

public class AppActivityPlugin extends AndroidWebViewPlugin {
    private static final String TAG = AppActivityPlugin.class.getSimpleName();

    public AppActivityPlugin(WebView webView, AppActivity activity) {
        super(webView, activity);
    }

    @JavascriptInterface
    public boolean isAndroid() {
        return true;
    }

    @JavascriptInterface
    public String getDefaultLanguage() {
        String result = Locale.getDefault().getLanguage();
        Log.d(TAG, "getDefaultLanguage - " + result);
        return result;
    }

    @JavascriptInterface
    public void closeApplication() {
        // This finishes this activity and the ones below it in the task that share its affinity,
        // and only then calls Utils.exit with status 0.
        activity.finishAffinity();
        Utils.exit(0);
    }

}
