package com.example.jack8.floatwindow;

/**
 * Main-thread step after a conflicting update: redraws every row from the reloaded list.
 */
class RefreshBookmarksTask implements Runnable {
    final UpdateBookmarkTask updateTask;

    RefreshBookmarksTask(UpdateBookmarkTask updateTask) {
        this.updateTask = updateTask;
    }

    @Override
    public void run() {
        updateTask.saveListener.binder.itemClickListener.longClickListener.adapter.notifyDataSetChanged();
    }
}
