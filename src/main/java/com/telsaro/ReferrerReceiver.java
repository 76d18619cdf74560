/*
 * A broadcast receiver whose onReceive ignores every intent it gets.
 */
package com.telsaro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
