package com.example.jack8.floatwindow;

/** Stores the page that the menu's "bookmark" item was chosen on. Runs off the main thread. */
class BookmarkSaveTask implements Runnable {
    final ShowMenuListener menu;
    final DataBaseForBrowser.Bookmark bookmark;

    BookmarkSaveTask(ShowMenuListener menu, DataBaseForBrowser.Bookmark bookmark) {
        this.menu = menu;
        this.bookmark = bookmark;
    }

    @Override
    public void run() {
        DataBaseForBrowser.getInstance(menu.context).bookmarkModel().insert(bookmark);
    }
}
