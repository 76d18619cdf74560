/*
 * Concrete receiver that makes a tap on a local notification open CrocWordAppActivity.
 */
package com.telsaro.nosocial_crocword;

import com.telsaro.AppActivity;
import com.telsaro.localpushes.LocalPushesReceiver;

public class CrocWordLocalPushesReceiver extends LocalPushesReceiver {

	@Override
	protected Class<? extends AppActivity> getAppActivityClass() {
		return CrocWordAppActivity.class;
	}
}
