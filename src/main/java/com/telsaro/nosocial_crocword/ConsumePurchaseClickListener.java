/*
 * On click, consumes the selected SKU's product on a background thread, then reloads the purchase
 * list into the shared ListView. Nothing happens until a row has been selected.
 */
package com.telsaro.nosocial_crocword;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class ConsumePurchaseClickListener implements View.OnClickListener {
    final CrocWordAppActivity activity;
    final ListView listView;

    @Override
    public void onClick(View v) {
        if (activity.getSelectedSku() == null) {
            return;
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // consumePurchase runs synchronously on this worker thread, and then refreshes the
                // purchases list itself.
                activity.consumePurchase("com.buongiorno.android.billingtest.trivialdrivesample.huawei",
                        activity.getSelectedSku().title, activity.getSelectedSku().productId, listView);
            }
        });
    }

    ConsumePurchaseClickListener(CrocWordAppActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }
}
