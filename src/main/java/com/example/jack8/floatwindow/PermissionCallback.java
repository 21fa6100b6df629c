/*
 * Receives the result of the permission request that Setting starts from its About menu item. When
 * at least one permission is granted, it opens the about floating window, centred on screen and
 * sized from the saved PopupDimens values. The new window's id goes into setting.selectedWindowId.
 * Setting then focuses that window instead of asking again, and WindowCloseListener resets the id
 * to -1. The content and close listeners get this object so they can reach the Setting activity
 * through its field.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.jack8.floatwindow.Window.FloatMenu;


class PermissionCallback implements PermissionHelper.ResultCallback {
    final Setting setting;

    PermissionCallback(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onResult(String[] granted, String[] denied, String[] failed) {
        // The window opens only if at least one permission was granted. With none granted, a
        // dialog appears only when some requests failed; otherwise nothing happens.
        if (granted.length == 0) {
            if (failed.length != 0) {
                WindowStateUtils.createCancelDialogBuilder(setting, new DialogCancelListener(this)).show();
            }
            return;
        }
        // All sizes are dp times display density, cast to int. At density 2 the window is 390 px
        // wide, and x is half the screen width minus 194 px, which centres it. On a 1080 px screen
        // that puts x at 346. Height is 80 dp plus the saved button height, so a 30 dp button
        // gives 220 px. The window id from show() is kept for later refocusing.
        setting.selectedWindowId = new FloatMenu.FloatMenuBuilder(setting, (WindowManager) setting.getSystemService(Context.WINDOW_SERVICE))
                .setLayouts(new int[]{R.layout.about_window})
                .setTitles(new String[]{setting.getString(R.string.about)})
                .setX(setting.getResources().getDisplayMetrics().widthPixels/2 - (int)(97 * setting.getResources().getDisplayMetrics().density))
                .setY(setting.getResources().getDisplayMetrics().heightPixels/2 - (int)(55 * setting.getResources().getDisplayMetrics().density))
                .setHeight((int)((80 + PopupDimens.getButtonHeight(setting)) * setting.getResources().getDisplayMetrics().density))
                .setWidth((int)(195 * setting.getResources().getDisplayMetrics().density))
                .setFlags(84)
                .setAlpha(PopupDimens.getAlpha(setting))
                .setButtonHeight((int)(PopupDimens.getButtonHeight(setting) * setting.getResources().getDisplayMetrics().density))
                .setButtonWidth((int)(PopupDimens.getButtonWidth(setting) * setting.getResources().getDisplayMetrics().density))
                .setBarHeight((int)(PopupDimens.getBarHeight(setting) * setting.getResources().getDisplayMetrics().density))
                .setTitleBarHeight((int)(PopupDimens.getTitleBarHeight(setting) * setting.getResources().getDisplayMetrics().density))
                .setTitleBarWidth((int)(PopupDimens.getTitleBarWidth(setting) * setting.getResources().getDisplayMetrics().density))
                .setWindowListener(new WindowCloseListener(this))
                .setCallback(new AboutWindowContent(this))
                .show()
                .getId();

        // The open_about analytics event is logged only on the success path, after the window has
        // been shown.
        Bundle bundle = new Bundle();
        bundle.putString("event_name","open_about");
        setting.analytics.logEvent("open_about", bundle);
    }
}
