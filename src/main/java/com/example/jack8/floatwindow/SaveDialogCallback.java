/*
 * Wires the OK button of a save-page dialog so that it writes the browser page's WebView as a web
 * archive into the app's external files directory and then closes the dialog.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.jack8.floatwindow.Window.FloatMenu;

import java.io.File;
import java.util.Map;

/** Save page (layout pane_page_save): OK saves the page as a web archive under the given title. */
class SaveDialogCallback extends FloatMenu.DialogCallback {
    final ShowMenuListener menu;

    SaveDialogCallback(ShowMenuListener menu) {
        this.menu = menu;
    }

    @Override
    public void onCreate(final Context context, final View view, int page, Map sharedMemory, final FloatMenu dialog) {
        view.findViewById(R.id.bt_ok).setOnClickListener(v -> {
            // Each of \ / : * ? " < > | becomes an underscore, so the title a/b:c is saved as
            // a_b_c.mht.
            String title = ((EditText) view.findViewById(R.id.editText)).getText().toString().replaceAll("[\\\\/:*?\"<>|]", "_");
            menu.browserPage.webView.saveWebArchive(new File(context.getExternalFilesDir(null), title + ".mht").getPath());
            dialog.close();
        });
    }
}
