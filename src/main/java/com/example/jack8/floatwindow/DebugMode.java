package com.example.jack8.floatwindow;

import android.util.Log;

/**
 * Debug mode is on while the app's log tag is loggable at DEBUG, as with
 * "adb shell setprop log.tag.FloatWindow DEBUG".
 */
final class DebugMode {
    static final String TAG = "FloatWindow";

    private DebugMode() {
    }

    static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
