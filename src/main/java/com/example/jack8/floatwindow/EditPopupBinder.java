/*
 * Fills in the edit popup opened from the Edit action. On creation it copies the chosen bookmark's
 * title and URL into the two text fields and attaches the save and delete button listeners. The
 * bookmark is found by the long-pressed position in the list view's current list, so that index
 * must still be valid when the popup is created.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.jack8.floatwindow.Window;

import java.util.Map;

class EditPopupBinder extends Window.FloatMenu.DialogCallback {
    final PopupItemClickListener itemClickListener;

    EditPopupBinder(PopupItemClickListener itemClickListener) {
        super();
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onCreate(Context context, View popupView, int page, Map sharedMemory, Window.FloatMenu menu) {
        EditText title = popupView.findViewById(R.id.title);
        EditText url = popupView.findViewById(R.id.url);
        title.setText(itemClickListener.longClickListener.adapter.listView.bookmarks.get(itemClickListener.longClickListener.position).title);
        url.setText(itemClickListener.longClickListener.adapter.listView.bookmarks.get(itemClickListener.longClickListener.position).url);

        // The save listener is given the fields themselves and reads their text only when it is
        // clicked.
        popupView.findViewById(R.id.edit).setOnClickListener(new SaveEditClickListener(this, title, url, context, menu));

        popupView.findViewById(R.id.delete_bookmark).setOnClickListener(new DeleteItemClickListener(this, menu));
    }
}
