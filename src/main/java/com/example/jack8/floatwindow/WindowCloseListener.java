/*
 * Listens to the about floating window. When the window closes, it resets selectedWindowId to -1
 * so the next About click requests a new window.
 */
package com.example.jack8.floatwindow;

import com.jack8.floatwindow.Window.FloatMenu;

class WindowCloseListener implements FloatMenu.WindowListener {
    final PermissionCallback permissionCallback;

    WindowCloseListener(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onCreated(FloatMenu menu) {}

    @Override
    public void onClosed(FloatMenu menu) {
        permissionCallback.setting.selectedWindowId = -1;
    }
}
