// Stand-in for the wrapper SDK's purchase screen (no store is reachable here): it answers unpaid,
// logging the product it was asked for and finishing at once with RESULT_CANCELED.
package com.buongiorno.wrapper.billing;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class BillingActivity_ extends Activity {

    private static final String TAG = BillingActivity_.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "purchase " + dvwaa_2.request + " answered unpaid");
        setResult(RESULT_CANCELED);
        finish();
    }
}
