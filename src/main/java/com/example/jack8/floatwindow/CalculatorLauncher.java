/*
 * Opens the calculator as a floating window. The activity asks for every permission through
 * PermissionHelper and starts FloatServer in calculator mode once all are granted. If any is
 * refused, it closes, first showing a dialog when the overlay permission itself could not be
 * obtained. It never sets a layout of its own.
 */
package com.example.jack8.floatwindow;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

public class CalculatorLauncher extends AppCompatActivity {
    private void startFloatService() {
        Intent intent = new Intent(this, FloatServer.class);
        // Extras from the launching intent are copied first, so the "intent" key set next replaces
        // any copied value under that key.
        WindowStateUtils.copyExtras(getIntent(),intent);
        intent.putExtra("intent", FloatServer.CALCULATOR);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            startService(intent);
        else
            startForegroundService(intent);
        // The activity only launches the service, so it closes right after starting it.
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PermissionHelper(this, new PermissionHelper.ResultCallback() {
            @Override
            public void onResult(String[] granted, String[] denied, String[] failed) {
                // A single denied or failed permission is enough to stop the launch.
                if(denied.length != 0 || failed.length != 0) {
                    for(String permission : failed) {
                        if(permission.equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                            WindowStateUtils.createCancelDialogBuilder(CalculatorLauncher.this, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    finish();
                                }
                            }).show();
                            // Returning here keeps the activity open while the dialog shows; it
                            // then closes when the dialog is cancelled, not at the finish call
                            // below.
                            return;
                        }
                    }
                    finish();
                } else
                    startFloatService();
            }
        }).requestAllPermissions();
    }
}
