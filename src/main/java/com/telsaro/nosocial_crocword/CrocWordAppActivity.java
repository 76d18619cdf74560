package com.telsaro.nosocial_crocword;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.telsaro.AppActivity;
import com.telsaro.localpushes.LocalPushesReceiver;

/**
 * Main activity of this build; supplies layout, WebView id, auth client id and debug flag to
 * AppActivity.
 */
public class CrocWordAppActivity extends AppActivity {

	@Override
	public Class<? extends LocalPushesReceiver> getLocalPushesReceiverClass() {
		return CrocWordLocalPushesReceiver.class;
	}

    /**
     * Sets the requested screen orientation from the clicked radio button's id.
     */
    private static class OrientationClickListener implements View.OnClickListener {

        private Activity activity;

        public OrientationClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            int orientation;
            // The mapping follows the switch as written, not the button ids; radioPortrait, for
            // example, picks reverse landscape.
            switch(v.getId()) {
                case R.id.radioLandscape:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
                    break;
                case R.id.radioPortrait:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case R.id.radioSensor:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    break;
                case R.id.radioReverseLandscape:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case R.id.radioReversePortrait:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case R.id.radioSensorLandscape:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    break;
                case R.id.radioSensorPortrait:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                    break;
                // Any other view id falls back to plain landscape.
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            activity.setRequestedOrientation(orientation);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected int getWebViewId() {
        return R.id.webview;
    }

    @Override
    public int getAuthWebClientId() {
        return R.string.auth_web_client_id;
    }

    @Override
    public boolean isDebug() {
        // Follows the generated BuildConfig, false in this release build.
        return BuildConfig.DEBUG;
    }
}
