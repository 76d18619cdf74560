/*
 * This class sits in the purchases package but extends the plugin base from the plugins package,
 * passing the WebView and activity to it. Every lifecycle and activity-result hook has an empty
 * body, and none is annotated for page script.
 */
package com.telsaro.purchases;

import android.content.Intent;
import android.webkit.WebView;

import com.telsaro.AppActivity;
import com.telsaro.plugins.AndroidWebViewPlugin;

public class PurchasesPlugin extends AndroidWebViewPlugin {

    public PurchasesPlugin(WebView webView, AppActivity activity) {
        super(webView, activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onDestroy() {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void destroy() {

    }

    public void pause() {

    }

    public void resume() {

    }
}
