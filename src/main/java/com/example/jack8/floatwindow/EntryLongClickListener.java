/*
 * Builds the long-press menu for one history row. It keeps the row's adapter position, fills a
 * ListView with three labels from string resources, shows it in a full-width, content-high
 * PopupWindow at the pressed row's height, and passes both itself and the popup to an
 * EntryMenuClickListener. That listener maps the clicked index to an action, so the order of the
 * labels here fixes which index does what.
 */
package com.example.jack8.floatwindow;

import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

class EntryLongClickListener implements View.OnLongClickListener {
    final HistoryPanel.HistoryAdapter adapter;
    /**
     * Adapter position captured when the row was bound; it is used as an index into the panel's
     * entries.
     */
    final int position;
    EntryLongClickListener(HistoryPanel.HistoryAdapter adapter, int adapterPosition) {
        this.adapter = adapter;
        this.position = adapterPosition;
    }
    @Override
    public boolean onLongClick(View v) {
        ListView listView = new ListView(adapter.panel.context);
        listView.setAdapter(new ArrayAdapter<String>(adapter.panel.context,
                                                     R.layout.popup_menu_item,
                                                     R.id.menu_item_text,
                                                     new String[] {
                                                             adapter.panel.context.getString(R.string.action_open_in_browser),
                                                             adapter.panel.context.getString(R.string.action_open_in_incognito),
                                                             adapter.panel.context.getString(R.string.action_hapus)
                                                    }));
        listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        PopupWindow window = new PopupWindow(adapter.panel.context);
        window.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        window.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        window.setContentView(listView);
        // A focusable popup receives key events, such as Back, while it is open.
        window.setFocusable(true);

        // Show the menu at the vertical position of the pressed entry
        int [] vLocation = new int[2];
        v.getLocationInWindow(vLocation);
        // getLocationInWindow gives window coordinates, and START|TOP anchors the popup's top-left
        // corner. A row whose top is 300 px down the window gets a popup whose top is at 300 px,
        // spanning the full width.
        window.showAtLocation(v, Gravity.START|Gravity.TOP, 0, vLocation[1]);

        listView.setOnItemClickListener(new EntryMenuClickListener(this, window));
        // Returning true consumes the long press, so the view's normal click handling does not
        // also run.
        return true;
    }
}
