/*
 * When the auth button is clicked, runs the auth actions of dvwaa_2 on a background thread,
 * passing the activity from CrocWordAppActivity.getAuthActivity. Any failure is only logged.
 */
package com.telsaro.nosocial_crocword;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.buongiorno.wrapper.billing.dvwaa_2;

class AuthClickListener implements View.OnClickListener {
    private static final String TAG = AuthClickListener.class.getSimpleName();
    final CrocWordAppActivity activity;

    AuthClickListener(CrocWordAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // AsyncTask.execute uses the shared serial executor, so this work queues behind tasks from
        // other clicks.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dvwaa_2.doAuthActions(CrocWordAppActivity.getAuthActivity(activity));
                } catch (Exception e) {
                    Log.e(TAG, "doAuthActions", e);
                }
            }
        });
    }
}
