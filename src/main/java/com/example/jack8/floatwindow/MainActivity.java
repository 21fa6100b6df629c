package com.example.jack8.floatwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import game.OverlayChecker;

/**
 * The launcher: the welcome flow while the app may not draw over other apps, else the floating
 * browser.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, OverlayChecker.canDrawOverlay(this) ? WebBrowserLauncher.class : WelcomePage.class));
        finish();
    }
}
