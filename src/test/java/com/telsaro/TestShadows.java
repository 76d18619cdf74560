package com.telsaro;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Shadows that robolectric.properties sets for every test. */
public class TestShadows {

    /** Keeps the wrapper's exit from ending the test run's JVM, and records its status. */
    @Implements(com.buongiorno.wrapper.util.Utils.class)
    public static class Exit {
        /**
         * Static, so it keeps the last status across tests; callers clear it before expecting a
         * new one.
         */
        public static Integer status;

        @Implementation
        protected static void exit(int status) {
            Exit.status = status;
        }
    }

    /** Records the WebView's timers, which Robolectric's own shadow leaves out. */
    @Implements(WebView.class)
    public static class TimersWebView extends ShadowWebView {
        /**
         * Starts false; only pauseTimers and resumeTimers change it.
         */
        public boolean timersPaused;

        @Implementation
        protected void pauseTimers() {
            timersPaused = true;
        }

        @Implementation
        protected void resumeTimers() {
            timersPaused = false;
        }
    }
}
