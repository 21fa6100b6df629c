/*
 * Base for the browser tests. open() starts a launcher with the URL as EXTRA_TEXT and builds
 * FloatServer from the service intent the launcher started. It then stores the first window, its
 * overlay view and its WebView in the fields the other helpers use. The helpers tap title-bar
 * texts and popup items, seed and read the browser database through DataBaseTest.off, and feed
 * page events to the WebView's clients. Screen.settle() after an action runs pending work before a
 * test asserts.
 */
package com.example.jack8.floatwindow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jack8.floatwindow.Window.FloatMenu;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** A browser window opened from its launcher, and what the browser tests read of it. */
abstract class BrowserFixture {
    final Application app = RuntimeEnvironment.getApplication();
    FloatMenu window;
    View root;
    WebView webView;

    @After
    public void reset() throws Exception {
        Screen.reset();
    }

    /** Opens a browser window from its launcher, as a user does. */
    void open(Class<? extends Activity> launcher, String url) throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(launcher, new Intent().putExtra(Intent.EXTRA_TEXT, url)).setup();
        // Robolectric does not run a started service on its own, so the service is built from the
        // launcher's intent and given one start command.
        Robolectric.buildService(FloatServer.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Screen.settle();
        // Only one window is open at this point, so index 0 in both lists is the new browser
        // window.
        window = Screen.windows().get(0);
        root = Screen.overlays(app).get(0);
        webView = root.findViewById(R.id.webView);
    }

    /** Taps a page's title in the window's title bar. */
    void showPage(String title) throws Exception {
        tapTitle(title);
        Screen.settle();
    }

    /** Taps a page's title and leaves what its page loads to run later. */
    void tapTitle(String title) {
        // Every text equal to the title is clicked, not just the first one.
        for (TextView text : texts(root))
            if (text.getText().toString().equals(title))
                text.performClick();
    }

    /**
     * Collects the view itself and every descendant TextView, depth-first, including subclasses
     * such as EditText.
     */
    static List<TextView> texts(View view) {
        List<TextView> found = new ArrayList<>();
        if (view instanceof TextView)
            found.add((TextView) view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                found.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return found;
    }

    void chooseInPopup(int position) throws Exception {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // Taps an item by position in the list of the most recently shown popup.
        list.performItemClick(list, position, position);
        Screen.settle();
    }

    /** Keeps the background executor busy until the latch is counted down. */
    static CountDownLatch holdBackground() {
        // With a count of one, the queued task stays blocked in await() until the test calls
        // countDown().
        CountDownLatch hold = new CountDownLatch(1);
        WindowStateUtils.backgroundExecutor.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Runnable cannot throw a checked exception, so an interrupt ends the wait with an
                // unchecked one.
                throw new RuntimeException(e);
            }
        });
        return hold;
    }

    void insertHistory(int count) throws Exception {
        DataBaseForBrowser.HistoryDao dao = DataBaseForBrowser.getInstance(app).historyModel();
        DataBaseTest.off(() -> {
            // Rows are numbered from 1 and dated i minutes after the epoch, so a higher number is
            // newer; for example, Page 3 is at 180000 ms.
            for (int i = 1; i <= count; i++)
                dao.insert(new DataBaseForBrowser.History("Page " + i, "https://site" + i + ".example/", new Date(i * 60000L)));
            return null;
        });
    }

    List<DataBaseForBrowser.History> history() throws Exception {
        return DataBaseTest.off(() -> DataBaseForBrowser.getInstance(app).historyModel().getByDate(new Date(), 100));
    }

    List<DataBaseForBrowser.Bookmark> bookmarks() throws Exception {
        return DataBaseTest.off(() -> DataBaseForBrowser.getInstance(app).bookmarkModel().getAll());
    }

    void receivePage(String url, String title) throws Exception {
        // Calls the WebView's own clients in the order a load would, start then title, and then
        // settles so the window reacts.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
        Screen.settle();
    }
}
