/*
 * Runs on the main thread after a conflicting bookmark edit. It replaces the contents of the list
 * the adapter reads with freshly read rows and redraws every item, clearing and refilling the same
 * list object the adapter already uses.
 */
package com.example.jack8.floatwindow;

import java.util.List;

class RefreshBookmarksTask implements Runnable {
    final UpdateBookmarkTask updateTask;
    final List<DataBaseForBrowser.Bookmark> reloaded;

    RefreshBookmarksTask(UpdateBookmarkTask updateTask, List<DataBaseForBrowser.Bookmark> reloaded) {
        this.updateTask = updateTask;
        this.reloaded = reloaded;
    }

    @Override
    public void run() {
        updateTask.saveListener.binder.itemClickListener.longClickListener.adapter.listView.bookmarks.clear();
        updateTask.saveListener.binder.itemClickListener.longClickListener.adapter.listView.bookmarks.addAll(reloaded);
        updateTask.saveListener.binder.itemClickListener.longClickListener.adapter.notifyDataSetChanged();
    }
}
