/*
 * Shows a full-width popup list of four actions for a long-pressed bookmark, anchored at the row's
 * vertical position in the window. The entries are, in order, Open, Incognito, Edit and Delete,
 * and PopupItemClickListener handles them by that same index, so the two must stay in step.
 */
package com.example.jack8.floatwindow;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

class BookmarkLongClickListener implements View.OnLongClickListener {
    final BookmarkListView.BookmarkAdapter adapter;
    final int position;

    BookmarkLongClickListener(BookmarkListView.BookmarkAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        ListView listView = new ListView(adapter.listView.context);
        listView.setAdapter(new ArrayAdapter<String>(adapter.listView.context, R.layout.string_text_list_item, R.id.item_text
                , new String[]{adapter.listView.context.getString(R.string.Open), adapter.listView.context.getString(R.string.Incognito)
                , adapter.listView.context.getString(R.string.Edit), adapter.listView.context.getString(R.string.Delete)}));
        // A MeasureSpec of 0 means UNSPECIFIED, so the list is measured at its natural size before
        // the popup is shown.
        listView.measure(0,0);
        PopupWindow popupWindow = new PopupWindow(adapter.listView.context);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        // Being focusable lets the popup take touch and key input, so it can be dismissed by
        // touching outside it.
        popupWindow.setFocusable(true);
        int[] vLocation = new int[2];
        v.getLocationInWindow(vLocation);
        // The x offset is 0 and the y offset is the row's top edge in the window, so the menu
        // opens at the left edge over the pressed row.
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, 0, vLocation[1]);
        listView.setOnItemClickListener(new PopupItemClickListener(this, popupWindow));
        // Returning true consumes the long press, so the row's normal click does not also fire.
        return true;
    }
}
