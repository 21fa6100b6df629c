/*
 * Wires the two buttons of the clear-history dialog. The confirm button queues a delete of all
 * stored history rows on the background executor and, without waiting for it, empties the panel's
 * list, redraws it, shows the empty view and closes the dialog; the other button only closes the
 * dialog.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.view.View;

import com.jack8.floatwindow.Window.FloatMenu;

import java.util.Map;

class ClearHistoryAction extends FloatMenu.DialogCallback {
    final HistoryPanel panel;

    ClearHistoryAction(HistoryPanel panel) {
        this.panel = panel;
    }
    @Override
    public void onCreate(final Context context, View dialogView, int page, Map sharedMemory, final FloatMenu window) {
        dialogView.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowStateUtils.backgroundExecutor.execute(() -> DataBaseForBrowser.getInstance(context)
                        .historyModel()
                        .deleteAll());

                // clearEntries also bumps the panel's list version, so a page still loading when
                // history is cleared is discarded instead of being appended.
                panel.clearEntries();
                panel.adapter.notifyDataSetChanged();
                panel.emptyView.setVisibility(View.VISIBLE);

                window.close();
            }
        });
        dialogView.findViewById(R.id.secondary_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.close();
            }
        });
    }


}
