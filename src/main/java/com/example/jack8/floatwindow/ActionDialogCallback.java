/*
 * Drives a find-in-page dialog against the browser page's WebView. Each edit of the text field
 * restarts the match search, the positive button steps forward and the negative one back, and
 * closing the dialog removes the highlights.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.jack8.floatwindow.Window.FloatMenu;

import java.util.Map;

/** Find in page (layout action_dialog): matches follow the typed text; the buttons step through them. */
class ActionDialogCallback extends FloatMenu.DialogCallback {
    final ShowMenuListener menu;

    ActionDialogCallback(ShowMenuListener menu) {
        this.menu = menu;
    }

    @Override
    public void onCreate(Context context, View view, int page, Map sharedMemory, FloatMenu dialog) {
        // The WebView is read once, when the dialog is built, so every listener below acts on the
        // same view.
        final WebView webView = menu.browserPage.webView;
        ((EditText) view.findViewById(R.id.editText)).addTextChangedListener(new AfterTextChanged() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a fresh asynchronous search for the whole current text,
                // replacing the previous set of matches.
                webView.findAllAsync(s.toString());
            }
        });
        // findNext(true) moves to the next match; the negative button below passes false to step
        // back.
        view.findViewById(R.id.buttonPositive).setOnClickListener(v -> webView.findNext(true));
        view.findViewById(R.id.buttonNegative).setOnClickListener(v -> webView.findNext(false));
    }

    @Override
    public void onDestroy(Context context, View view, int page, FloatMenu dialog) {
        // Without this the highlighted matches would stay on the page after the dialog closes.
        menu.browserPage.webView.clearMatches();
    }
}
