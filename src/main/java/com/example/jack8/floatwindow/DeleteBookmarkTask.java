/*
 * Runs on the background executor: deletes from the database the bookmark at the stored position,
 * then posts RemoveItemTask so the shown list drops the same index on the main thread.
 */
package com.example.jack8.floatwindow;

class DeleteBookmarkTask implements Runnable {
    final BookmarkListView listView;
    final int position;

    DeleteBookmarkTask(BookmarkListView bookmarkListView, int position) {
        this.listView = bookmarkListView;
        this.position = position;
    }

    @Override
    public void run() {
        DataBaseForBrowser.getInstance(listView.context).bookmarkModel().delete(listView.bookmarks.get(position));
        WindowStateUtils.mainHandler.post(new RemoveItemTask(this));
    }
}
