/*
 * Wires the save-page dialog's cancel button so it closes that dialog without saving the page.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.view.View;

import com.jack8.floatwindow.Window.FloatMenu;

import java.util.Map;

/** The save-page dialog's cancel button: closes it without saving. */
class CancelDialogCallback extends FloatMenu.DialogCallback {
    final ShowMenuListener menu;

    CancelDialogCallback(ShowMenuListener menu) {
        this.menu = menu;
    }

    @Override
    public void onCreate(Context context, View view, int page, Map sharedMemory, final FloatMenu dialog) {
        // Closes only this dialog, leaving the browser window open.
        view.findViewById(R.id.bt_cancel).setOnClickListener(v -> dialog.close());
    }
}
