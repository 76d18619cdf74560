/*
 * On click, loads the purchases for the fixed package name on a background thread;
 * retrievePurchases then posts them into the shared ListView.
 */
package com.telsaro.nosocial_crocword;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class RetrievePurchasesClickListener implements View.OnClickListener {
    final CrocWordAppActivity activity;
    final ListView listView;

    RetrievePurchasesClickListener(CrocWordAppActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        // The fetch inside retrievePurchases is synchronous, so it runs here instead of on the UI
        // thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                activity.retrievePurchases("com.buongiorno.android.billingtest.trivialdrivesample.huawei",
                        listView);
            }
        });
    }
}
