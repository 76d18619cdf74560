/*
 * On click, loads SKU details for the fixed package name on a background thread into the shared
 * ListView.
 */
package com.telsaro.nosocial_crocword;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class RetrieveSkusClickListener implements View.OnClickListener {
    final CrocWordAppActivity activity;
    final ListView listView;

    RetrieveSkusClickListener(CrocWordAppActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        // Off the UI thread, so retrieveSkuDetails must post its view updates back itself.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The fetched list replaces any purchase rows in the same ListView, and its rows
                // become selectable for purchase and consume.
                activity.retrieveSkuDetails("com.buongiorno.android.billingtest.trivialdrivesample.huawei",
                        listView);
            }
        });
    }
}
