package com.example.jack8.floatwindow;

/** How the bookmarks and history pages hand a URL to the browser page of their window. */
public interface BrowserCallback {
    void loadUrl(String url);
}
