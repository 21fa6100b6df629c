package com.example.jack8.floatwindow;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hands its extras (the URL in Intent.EXTRA_TEXT) on to FloatServer for a browser window, then
 * closes, as CalculatorLauncher does.
 */
public class WebBrowserLauncher extends AppCompatActivity {
    /** The "intent" extra that FloatServer gets from this launcher. */
    int windowKind() {
        return FloatServer.BROWSER;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, FloatServer.class);
        WindowStateUtils.copyExtras(getIntent(), intent);
        intent.putExtra("intent", windowKind());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            startService(intent);
        else
            startForegroundService(intent);
        finish();
    }
}
