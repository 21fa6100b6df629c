/*
 * Starts FloatServer in restore mode when this receiver fires, but only if the app may draw
 * overlays; without that permission it starts nothing.
 */
package com.example.jack8.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import game.OverlayChecker;

public class BootCompleted extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(OverlayChecker.canDrawOverlay(context)) {
            Intent serviceIntent = new Intent(context, FloatServer.class);
            serviceIntent.putExtra("intent", FloatServer.RESTORE);
            // From Android 8.0 (API 26), a service started from a receiver must use
            // startForegroundService; older versions use startService.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                context.startService(serviceIntent);
            else
                context.startForegroundService(serviceIntent);
        }
    }
}
