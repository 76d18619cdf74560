/*
 * Test screen that drives billing calls through dvwaa_2 and hosts the WebView set up by the base
 * AppActivity. onCreate wires each button to a listener. The listeners fetch SKU details or
 * purchases off the UI thread and post the results back with runOnUiThread into one shared
 * ListView. Tapping a row stores the chosen SkuDetail in selectedSku, which purchase and consume
 * read later. The radio buttons set the requested screen orientation.
 */
package com.telsaro.nosocial_crocword;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.buongiorno.wrapper.billing.SkuDetail;
import com.buongiorno.wrapper.billing.dvwaa_2;
import com.telsaro.AppActivity;
import com.telsaro.localpushes.LocalPushesReceiver;

import java.util.ArrayList;

public class CrocWordAppActivity extends AppActivity {

    private static final String TAG = CrocWordAppActivity.class.getSimpleName();

    /**
     * Set only through setSelectedSku and null until a row is tapped; purchase and consume return
     * early while it is null. It is written on the UI thread but also read by background tasks.
     */
    private SkuDetail selectedSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One ListView is shared by the SKU, purchases and consume listeners, so each load
        // replaces whatever rows were shown before.
        ListView skuList = findViewById(R.id.listSkus);
        findViewById(R.id.buttonAuth).setOnClickListener(new AuthClickListener(this));
        findViewById(R.id.buttonSkus).setOnClickListener(new RetrieveSkusClickListener(this, skuList));
        findViewById(R.id.buttonPurchases).setOnClickListener(new RetrievePurchasesClickListener(this, skuList));
        findViewById(R.id.buttonBuy).setOnClickListener(new PurchaseClickListener(this));
        findViewById(R.id.buttonConsume).setOnClickListener(new ConsumePurchaseClickListener(this, skuList));
        findViewById(R.id.buttonSubs).setOnClickListener(new ManageSubsClickListener(this));

        OrientationClickListener orientationClickListener = new OrientationClickListener(this);
        // All seven orientation radio buttons share one listener, which tells them apart by view
        // id.
        for (int id : new int[] {R.id.radioLandscape, R.id.radioPortrait, R.id.radioSensor, R.id.radioReverseLandscape,
                R.id.radioReversePortrait, R.id.radioSensorLandscape, R.id.radioSensorPortrait}) {
            findViewById(id).setOnClickListener(orientationClickListener);
        }
    }

    public static Activity getAuthActivity(CrocWordAppActivity activity) {
        return activity;
    }

    public SkuDetail getSelectedSku() {
        return selectedSku;
    }

    public void setSelectedSku(SkuDetail sku) {
        selectedSku = sku;
    }

    /**
     * Must be called off the UI thread: the dvwaa_2 fetch runs on the calling thread, and only the
     * list update is posted to the UI thread, where views may be touched.
     */
    public void retrieveSkuDetails(String packageName, ListView listView) {
        runOnUiThread(new SkuListRefreshTask(this, listView, dvwaa_2.getSkuDetails(packageName)));
    }

    public void retrievePurchases(String packageName, ListView listView) {
        runOnUiThread(new SkuListRefreshTask(this, listView, dvwaa_2.getPurchases(packageName)));
    }

    /**
     * Consumes first, then reloads purchases for the same package, so the list shows the state
     * after consumption. Both steps run on the caller's thread.
     */
    public void consumePurchase(String packageName, String title, String productId, ListView listView) {
        Log.d(TAG, "consumePurchase " + title);
        dvwaa_2.consumePurchase(packageName, productId);
        retrievePurchases(packageName, listView);
    }

    /**
     * Each call sets a new adapter and item listener, replacing the old rows. skus is a raw list,
     * and each row shows its element's toString.
     */
    public void fillSkuList(CrocWordAppActivity activity, ListView listView, ArrayList skus) {
        listView.setAdapter(new ArrayAdapter<SkuDetail>(activity, android.R.layout.simple_list_item_1, skus));
        listView.setOnItemClickListener(new SkuSelectionListener(activity));
    }

    public void manageSubs() {
        // Opens the store's subscription page in whichever app handles a view intent for that URI.
        // If no app can handle it, startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")));
    }

	@Override
	public Class<? extends LocalPushesReceiver> getLocalPushesReceiverClass() {
		return CrocWordLocalPushesReceiver.class;
	}

    private static class OrientationClickListener implements View.OnClickListener {

        private Activity activity;

        public OrientationClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            int orientation;
            switch(v.getId()) {
                case R.id.radioLandscape:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case R.id.radioPortrait:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case R.id.radioSensor:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                    break;
                case R.id.radioReverseLandscape:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case R.id.radioReversePortrait:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case R.id.radioSensorLandscape:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    break;
                case R.id.radioSensorPortrait:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    break;
                // Any id not listed above falls back to landscape.
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            activity.setRequestedOrientation(orientation);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected int getWebViewId() {
        return R.id.webview;
    }

    @Override
    public int getAuthWebClientId() {
        // Returns the resource id of the string, not the string's text.
        return R.string.auth_web_client_id;
    }

    @Override
    public boolean isDebug() {
        // Taken from the generated BuildConfig, where it is false in this release build.
        return BuildConfig.DEBUG;
    }
}
