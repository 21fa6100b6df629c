/*
 * Runs the about floating window's content. On creation it finds the title, version and icon views
 * in the dialog layout. Icon taps go to VersionToggleListener and version-text taps go to
 * PlayEventListener. A fixed string is appended to the version text from the layout. clickCount is
 * shared with both listeners: the toggle listener increments it and the play listener reads it.
 * The pause, resume and destroy hooks do nothing.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jack8.floatwindow.Window.FloatMenu;

import java.util.Map;

class AboutWindowContent extends FloatMenu.DialogCallback {
    final PermissionCallback permissionCallback;
    TextView titleText;
    TextView versionText;
    ImageView iconImage;
    /**
     * Stays -1 until the icon is first tapped. While it is -1, PlayEventListener ignores clicks
     * and VersionToggleListener swaps in the game texts.
     */
    int clickCount = -1;

    AboutWindowContent(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onCreate(Context context, View dialogView, int page, Map sharedMemory, FloatMenu floatMenu) {
        titleText = dialogView.findViewById(R.id.title);
        versionText = dialogView.findViewById(R.id.version);
        iconImage = dialogView.findViewById(R.id.icon);
        iconImage.setOnClickListener(new VersionToggleListener(this));
        versionText.setOnClickListener(new PlayEventListener(this));
        versionText.setText(versionText.getText() + "1.14.251015");
    }

    @Override
    public void onResume(Context context, View dialogView, int page, FloatMenu floatMenu) {
    }

    @Override
    public void onPause(Context context, View dialogView, int page, FloatMenu floatMenu) {
    }

    @Override
    public void onDestroy(Context context, View dialogView, int page, FloatMenu floatMenu) {
    }
}
