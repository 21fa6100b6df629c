/*
 * Drives the browser window end to end under Robolectric. Each test opens a window through
 * WebBrowserLauncher or WebBrowseIncognitoModeLauncher with the inherited open. It then feeds page
 * events into the shadow WebView's clients and clicks views under root to check the title,
 * history, bookmark and history pages, JavaScript dialogs and fullscreen video. Database rows are
 * seeded off the main thread through DataBaseTest.off, and Screen.settle runs pending work before
 * a list or a table is checked. Dialogs are read from Screen.overlays at index 1, after the
 * browser window at index 0.
 */
package com.example.jack8.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jack8.floatwindow.Window.FloatMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends BrowserFixture {
    @Test
    public void launcherOpensABrowserWindowWhoseTitleAndHistoryFollowThePage() throws Exception {
        // The URL given to the launcher must reach both the WebView and the address field before
        // any page event arrives.
        open(WebBrowserLauncher.class, "https://a.example/");
        assertEquals("https://a.example/", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://a.example/", ((EditText) root.findViewById(R.id.urlField)).getText().toString());
        // The received title must show in the window's first TextView and in the newest history
        // row.
        receivePage("https://a.example/", "Page A");
        assertEquals("Page A", texts(root).get(0).getText().toString());
        assertEquals("Page A", history().get(0).title);
        // Progress 100 marks the load as done, which must hide the progress bar.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, root.findViewById(R.id.progressBar).getVisibility());

        // A page without an icon doesn't keep the last site's icon.
        View favicon = root.findViewById(R.id.favicon);
        // A 16 by 16 icon for page A replaces the favicon background, and that drawable is kept to
        // compare after page B finishes.
        shadowOf(webView).getWebChromeClient().onReceivedIcon(webView, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        Drawable icon = favicon.getBackground();
        receivePage("https://b.example/", "Page B");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://b.example/");
        // Not the same object, so finishing B without an icon put a different background in place.
        assertNotSame(icon, favicon.getBackground());
    }

    @Test
    public void incognitoWindowWritesNoHistory() throws Exception {
        // The incognito launcher shows the title like the normal one, and the empty history shows
        // its page wrote no row.
        open(WebBrowseIncognitoModeLauncher.class, "https://private.example/");
        receivePage("https://private.example/", "Private");
        assertEquals("Private", texts(root).get(0).getText().toString());
        assertTrue(history().isEmpty());
    }

    @Test
    public void bookmarksPageListsOpensEditsAndDeletes() throws Exception {
        // Two bookmarks are stored before the window opens so the bookmark page lists both on its
        // first load.
        DataBaseTest.off(() -> {
            DataBaseForBrowser.BookmarkDao dao = DataBaseForBrowser.getInstance(app).bookmarkModel();
            dao.insert(new DataBaseForBrowser.Bookmark("One", "https://one.example/"));
            dao.insert(new DataBaseForBrowser.Bookmark("Two", "https://two.example/"));
            return null;
        });
        open(WebBrowserLauncher.class, "https://a.example/");
        showPage(app.getString(R.string.bookmark));
        RecyclerView list = root.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        // Tapping the second row loads its URL and brings the WebView back in place of the list.
        list.getChildAt(1).performClick();
        assertEquals("https://two.example/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());

        showPage(app.getString(R.string.bookmark));
        list.getChildAt(0).performLongClick();
        // Popup item 0 starts WebBrowserLauncher with the bookmark's URL as EXTRA_TEXT, a new
        // normal window.
        chooseInPopup(0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebBrowserLauncher.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://one.example/", opened.getStringExtra(Intent.EXTRA_TEXT));
        list.getChildAt(0).performLongClick();
        // Popup item 1 starts the incognito launcher instead.
        chooseInPopup(1);
        assertEquals(WebBrowseIncognitoModeLauncher.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Edit the first to the URL that the second holds: the second gives way.
        list.getChildAt(0).performLongClick();
        // Item 2 opens the edit dialog as the second overlay. Saving One with Two's URL turns 2
        // rows into 1, which keeps One's title and takes Two's URL.
        chooseInPopup(2);
        View edit = Screen.overlays(app).get(1);
        ((EditText) edit.findViewById(R.id.url)).setText("https://two.example/");
        edit.findViewById(R.id.edit).performClick();
        Screen.settle();
        assertEquals(1, bookmarks().size());
        assertEquals("https://two.example/", bookmarks().get(0).url);
        assertEquals("One", bookmarks().get(0).title);

        list.getChildAt(0).performLongClick();
        // Item 3 deletes the last bookmark, and the emptied list is hidden.
        chooseInPopup(3);
        assertTrue(bookmarks().isEmpty());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void historyPagesSearchAndDelete() throws Exception {
        // 25 rows, Page 1 to Page 25 with URLs site1 to site25, listed newest first, of which the
        // first page loads 20.
        insertHistory(25);
        open(WebBrowserLauncher.class, "https://a.example/");
        showPage(app.getString(R.string.history));
        RecyclerView list = root.findViewById(R.id.history_list);
        HistoryPanel.HistoryAdapter adapter = (HistoryPanel.HistoryAdapter) list.getAdapter();
        assertEquals(20, adapter.panel.entries.size());
        assertEquals("Page 25", adapter.panel.entries.get(0).title);
        // Scrolling to the last adapter position, the footer, loads the remaining 5, making 25.
        list.scrollToPosition(adapter.getItemCount() - 1);
        Screen.settle();
        assertEquals(25, adapter.panel.entries.size());

        // A tap loads the entry on the browser page.
        list.scrollToPosition(0);
        Screen.settle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://site25.example/", shadowOf(webView).getLastLoadedUrl());

        showPage(app.getString(R.string.history));
        // Opening search, typing site2 and tapping the icon matches site2 and site20 to site25,
        // which makes the 7 rows asserted below.
        root.findViewById(R.id.history_search_btn).performClick();
        ((EditText) root.findViewById(R.id.history_search_input)).setText("site2");
        root.findViewById(R.id.history_search_icon).performClick();
        Screen.settle();
        assertEquals(7, adapter.panel.entries.size());
        CharSequence url = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.entry_url)).getText();
        // The matched text in the row's URL carries exactly one highlight span.
        assertEquals(1, ((Spanned) url).getSpans(0, url.length(), BackgroundColorSpan.class).length);
        // Closing search brings back the unfiltered first page of 20.
        root.findViewById(R.id.history_search_close_btn).performClick();
        Screen.settle();
        assertEquals(20, adapter.panel.entries.size());

        // Swipe deletes a row; the footer can't be swiped.
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callbackField.get(list.getItemDecorationAt(0));
        // Swiping the row for Page 25 leaves 24 rows in the table.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        Screen.settle();
        assertEquals(24, history().size());
        // The rows below it move up and act on their own entries.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://site24.example/", shadowOf(webView).getLastLoadedUrl());

        // The long-press menu deletes one too.
        showPage(app.getString(R.string.history));
        list.scrollToPosition(0);
        Screen.settle();
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Long-press menu item 2 removes Page 24, leaving 23 with Page 23 newest.
        chooseInPopup(2);
        assertEquals(23, history().size());
        assertEquals("Page 23", history().get(0).title);

        // Clear-all first asks through a second overlay, and its button empties the table and
        // shows the empty view.
        root.findViewById(R.id.history_clear_btn).performClick();
        View ask = Screen.overlays(app).get(1);
        ask.findViewById(R.id.btn).performClick();
        Screen.settle();
        assertTrue(history().isEmpty());
        assertEquals(View.VISIBLE, root.findViewById(R.id.emptyview).getVisibility());
        // Movement flags of 0 mean position 0, now only the footer, takes no swipe.
        assertEquals(0, swipe.getMovementFlags(list, list.findViewHolderForAdapterPosition(0)));
    }

    @Test
    public void listsClosedWhileTheyLoadDropTheirRows() throws Exception {
        insertHistory(1);
        open(WebBrowserLauncher.class, "https://a.example/");
        // The latch holds background work, so both list loads are still pending when the window
        // closes. Releasing it afterwards lets them finish against a closed window.
        CountDownLatch hold = holdBackground();
        tapTitle(app.getString(R.string.bookmark));
        tapTitle(app.getString(R.string.history));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        window.close();
        hold.countDown();
        Screen.settle();
        // No window is left, so the late results neither reopened the window nor kept it
        // registered.
        assertTrue(Screen.windows().isEmpty());
    }

    @Test
    public void listsChangeOnTheMainThreadAndKeepOnlyTheLatestLoad() throws Exception {
        insertHistory(3);
        DataBaseTest.off(() -> DataBaseForBrowser.getInstance(app).bookmarkModel().insert(new DataBaseForBrowser.Bookmark("One", "https://one.example/")));
        open(WebBrowserLauncher.class, "https://a.example/");
        // Loaded bookmarks reach the adapter's list only with its notification, on the main thread.
        RecyclerView bookmarkList = root.findViewById(R.id.recyclerView);
        tapTitle(app.getString(R.string.bookmark));
        // Waiting on an empty task submitted to WindowStateUtils.backgroundExecutor leaves the
        // main looper unrun. The adapter must still report 0 rows here, and Screen.settle then
        // delivers the one bookmark.
        WindowStateUtils.backgroundExecutor.submit(() -> { }).get();
        assertEquals(0, bookmarkList.getAdapter().getItemCount());
        Screen.settle();
        assertEquals(1, bookmarkList.getAdapter().getItemCount());

        // A search started while the first page loads shows the search's rows once.
        CountDownLatch hold = holdBackground();
        tapTitle(app.getString(R.string.history));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        HistoryPanel panel = ((HistoryPanel.HistoryAdapter) ((RecyclerView) root.findViewById(R.id.history_list)).getAdapter()).panel;
        ((EditText) root.findViewById(R.id.history_search_input)).setText("site2");
        root.findViewById(R.id.history_search_icon).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        hold.countDown();
        Screen.settle();
        assertEquals(1, panel.entries.size());

        // Two rows swiped before either removal lands each delete their own entry.
        root.findViewById(R.id.history_search_close_btn).performClick();
        Screen.settle();
        hold = holdBackground();
        // Rows are Page 3, Page 2, Page 1. Deleting index 0 and then index 1 before either removal
        // lands must remove Page 3 and Page 2, leaving Page 1 in the list and in the table.
        panel.deleteEntry(0);
        panel.deleteEntry(1);
        hold.countDown();
        Screen.settle();
        assertEquals("Page 1", panel.entries.get(0).title);
        assertEquals(1, panel.entries.size());
        assertEquals("Page 1", history().get(0).title);
    }

    @Test
    public void javaScriptDialogsFloatAndAnswerThePage() throws Exception {
        open(WebBrowserLauncher.class, "https://a.example/");
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Boolean> confirmed = new ArrayList<>();

        // Each result's receiver appends its value to confirmed, so the list records which results
        // completed and how.
        JsPromptResult alert = new JsPromptResult(result -> confirmed.add(result.getResult()));
        // onJsAlert returns true because the window shows the message itself, in the second
        // overlay.
        assertTrue(chrome.onJsAlert(webView, "https://a.example/", "Hello", alert));
        View shown = Screen.overlays(app).get(1);
        assertEquals("Hello", ((TextView) shown.findViewById(R.id.textView)).getText().toString());
        shown.findViewById(R.id.buttonPositive).performClick();
        // The alert's button cancels its result and closes the overlay, leaving only the browser.
        assertTrue(shadowOf(alert).wasCancelled());
        assertEquals(1, Screen.overlays(app).size());

        JsPromptResult yes = new JsPromptResult(result -> confirmed.add(result.getResult()));
        // The positive button confirms and records true, while the negative button on the next
        // confirm cancels instead.
        chrome.onJsConfirm(webView, "https://a.example/", "Sure?", yes);
        Screen.overlays(app).get(1).findViewById(R.id.buttonPositive).performClick();
        assertEquals(List.of(true), confirmed);
        assertFalse(shadowOf(yes).wasCancelled());
        JsPromptResult no = new JsPromptResult(result -> confirmed.add(result.getResult()));
        chrome.onJsConfirm(webView, "https://a.example/", "Sure?", no);
        Screen.overlays(app).get(1).findViewById(R.id.buttonNegative).performClick();
        assertTrue(shadowOf(no).wasCancelled());

        JsPromptResult prompt = new JsPromptResult(result -> confirmed.add(result.getResult()));
        // The prompt's positive button confirms with the typed text, adding a second true and
        // giving Ann as the string result.
        chrome.onJsPrompt(webView, "https://a.example/", "Name?", "", prompt);
        View asked = Screen.overlays(app).get(1);
        ((EditText) asked.findViewById(R.id.editText)).setText("Ann");
        asked.findViewById(R.id.buttonPositive).performClick();
        assertEquals(List.of(true, true), confirmed);
        assertEquals("Ann", prompt.getStringResult());
    }

    @Test
    public void fullscreenVideoReplacesThePageAndGivesItBack() throws Exception {
        open(WebBrowserLauncher.class, "https://a.example/");
        // The window is put in fullscreen before the video starts.
        window.fullscreen();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        View video = new View(app);
        boolean[] hidden = {false};
        // Showing the custom view must hide the WebView and the address bar, clear FLAG_TITLE_BAR
        // from the window flags and attach the video view.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.addressBar).getVisibility());
        assertEquals(0, window.getWindowFlags() & FloatMenu.FLAG_TITLE_BAR);
        assertTrue(video.getParent() != null);

        // Hiding it must call the callback passed in, detach the video and restore the page, the
        // address bar and the title bar flag.
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.addressBar).getVisibility());
        assertEquals(FloatMenu.FLAG_TITLE_BAR, window.getWindowFlags() & FloatMenu.FLAG_TITLE_BAR);
    }
}
