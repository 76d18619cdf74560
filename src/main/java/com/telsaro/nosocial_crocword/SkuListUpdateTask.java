/*
 * Runnable that hands a fetched list to fillSkuList for the given ListView. Run it on the UI
 * thread, since fillSkuList sets an adapter and listener.
 */
package com.telsaro.nosocial_crocword;

import android.widget.ListView;

import java.util.ArrayList;

class SkuListUpdateTask implements Runnable {
    final CrocWordAppActivity activity;
    final ListView listView;
    final ArrayList skus;

    SkuListUpdateTask(CrocWordAppActivity activity, ListView listView, ArrayList skus) {
        this.activity = activity;
        this.listView = listView;
        this.skus = skus;
    }

    @Override
    public void run() {
        // The list is kept by reference, so any changes made to it before run is called show up in
        // the rows.
        activity.fillSkuList(activity, listView, skus);
    }
}
