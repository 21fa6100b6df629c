/*
 * Main-thread half of a deletion: removes the entry at the deleted position, notifies the adapter
 * and hides the list once it becomes empty.
 */
package com.example.jack8.floatwindow;

import android.view.View;

class RemoveItemTask implements Runnable {
    final DeleteBookmarkTask task;

    RemoveItemTask(DeleteBookmarkTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listView.bookmarks.remove(task.position);
        task.listView.adapter.notifyItemRemoved(task.position);
        // Later rows shift down by one and are rebound so their listeners capture the new indices;
        // for example, removing index 2 of 5 leaves 4 rows and rebinds indices 2 and 3.
        task.listView.adapter.notifyItemRangeChanged(task.position, task.listView.bookmarks.size() - task.position);
        if(task.listView.bookmarks.size() == 0) {
            task.listView.recyclerView.setVisibility(View.GONE);
        }
    }
}
