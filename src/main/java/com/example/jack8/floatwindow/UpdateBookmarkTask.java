package com.example.jack8.floatwindow;

import android.database.sqlite.SQLiteConstraintException;

/**
 * Background update of one bookmark row, addressed by its rowId.
 */
class UpdateBookmarkTask implements Runnable {
    final SaveEditClickListener saveListener;

    UpdateBookmarkTask(SaveEditClickListener saveListener){
        this.saveListener = saveListener;
    }

    @Override
    public void run() {
        // A successful update posts nothing further; the caller has already refreshed the row.
        try{
            DataBaseForBrowser.getInstance(saveListener.context).bookmarkModel().update(saveListener.binder.itemClickListener.longClickListener.adapter.listView.bookmarks.get(saveListener.binder.itemClickListener.longClickListener.position).rowId,
                    saveListener.titleEdit.getText().toString(), saveListener.urlEdit.getText().toString());
        }
        catch (SQLiteConstraintException e) {
            // Another bookmark already has this URL: drop it, retry and reload the list
            DataBaseForBrowser.getInstance(saveListener.context).bookmarkModel().deleteByUrl(saveListener.urlEdit.getText().toString());
            DataBaseForBrowser.getInstance(saveListener.context).bookmarkModel().update(saveListener.binder.itemClickListener.longClickListener.adapter.listView.bookmarks.get(saveListener.binder.itemClickListener.longClickListener.position).rowId,
                    saveListener.titleEdit.getText().toString(), saveListener.urlEdit.getText().toString());
            // After a conflict another row may be gone and positions may have shifted, so the
            // whole list is read again here on the background thread; the list that the adapter
            // reads is replaced on the main thread, with the redraw.
            WindowStateUtils.mainHandler.post(new RefreshBookmarksTask(this,
                    DataBaseForBrowser.getInstance(saveListener.context).bookmarkModel().getAll()));
        }
    }
}
