/*
 * Forwards a click on the subscriptions button to the activity, which opens the store's
 * subscription page.
 */
package com.telsaro.nosocial_crocword;

import android.view.View;

class ManageSubsClickListener implements View.OnClickListener {
    final CrocWordAppActivity activity;

    ManageSubsClickListener(CrocWordAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.manageSubs();
    }
}
