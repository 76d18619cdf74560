/*
 * Gives page script a readable device name and the Android release string, both read from the
 * static Build fields.
 */
package com.telsaro.plugins;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.AppActivity;

public class DeviceInfoPlugin extends AndroidWebViewPlugin {
    private static final String TAG = DeviceInfoPlugin.class.getSimpleName();

    public DeviceInfoPlugin(WebView webView, AppActivity activity) {
        super(webView, activity);
    }

    @JavascriptInterface
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check ignores case so the maker name is not repeated. For example, maker "abc" with
        // model "ABC 5" returns "ABC 5", while model "X2" returns "abc X2".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    @JavascriptInterface
    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
