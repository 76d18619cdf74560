/*
 * Starts a purchase of the selected SKU. The package name, product id and type go to
 * dvwaa_2.setInfo before BillingActivity_ is started for a result with request code 0. Nothing
 * happens until a row has been selected.
 */
package com.telsaro.nosocial_crocword;

import android.content.Intent;
import android.view.View;

import com.buongiorno.wrapper.MainApplication;
import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.dvwaa_2;

class PurchaseClickListener implements View.OnClickListener {
    final CrocWordAppActivity activity;

    PurchaseClickListener(CrocWordAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.getSelectedSku() == null) {
            return;
        }

        // The intent is built with the application context from MainApplication, not with the
        // activity.
        Intent intent = new Intent(MainApplication.context, BillingActivity_.class);
        dvwaa_2.setInfo(3,
                "com.buongiorno.android.billingtest.trivialdrivesample.huawei",
                activity.getSelectedSku().productId, activity.getSelectedSku().type,
                "d3v3l0p3r");

        StartActivity.startActivityForResult(activity, intent, 0);
    }
}
