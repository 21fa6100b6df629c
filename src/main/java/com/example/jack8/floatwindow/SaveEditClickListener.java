/*
 * Save button of the edit popup. It writes the edited text into the in-memory bookmark, redraws
 * that row at once, queues UpdateBookmarkTask to store the change in the database and closes the
 * editor.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.jack8.floatwindow.Window;

class SaveEditClickListener implements View.OnClickListener {
    final EditPopupBinder binder;
    final Context context;
    final Window.FloatMenu floatMenu;
    final EditText urlEdit;
    final EditText titleEdit;

    SaveEditClickListener(EditPopupBinder binder, EditText title, EditText url, Context context, Window.FloatMenu menu) {
        this.binder = binder;
        this.context = context;
        this.floatMenu = menu;
        this.titleEdit = title;
        this.urlEdit = url;
    }

    @Override
    public void onClick(View v) {
        // The entry is changed in memory before the database write, so notifyItemChanged below
        // shows the new text without waiting for the background task.
        binder.itemClickListener.longClickListener.adapter.listView.bookmarks.get(binder.itemClickListener.longClickListener.position).title = titleEdit.getText().toString();
        binder.itemClickListener.longClickListener.adapter.listView.bookmarks.get(binder.itemClickListener.longClickListener.position).url = urlEdit.getText().toString();

        // The task reads the text fields again when it runs, so they still hold the edited text
        // after the editor is closed.
        WindowStateUtils.backgroundExecutor.execute(new UpdateBookmarkTask(this));
        binder.itemClickListener.longClickListener.adapter.notifyItemChanged(binder.itemClickListener.longClickListener.position);
        floatMenu.close();
    }
}
