/*
 * Taps each of the browser menu's items by position and checks the effect. The items cover forward
 * navigation, home page, incognito, bookmarks, find, hiding controls, sharing, desktop user agent,
 * JavaScript, save, external browser, settings dialog and the Setting activity. Each test opens a
 * browser window through BrowserFixture, and choose() opens the popup again before every tap.
 */
package com.example.jack8.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserMenuTest extends BrowserFixture {
    /** Opens the browser menu and taps the item at this position. */
    void choose(int position) throws Exception {
        root.findViewById(R.id.menuButton).performClick();
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Fixing the count at 13 makes the test fail here, before any position points at the wrong
        // item, if the menu ever gains or loses an entry.
        assertEquals(13, items.getAdapter().getCount());
        items.performItemClick(items, position, position);
        Screen.settle();
    }

    void canOpen(Intent intent) {
        // Registers an outside activity for the intent, so the package manager can resolve it for
        // the external-browser item.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void navigationItems() throws Exception {
        // The settings row stored before the window opens supplies the home page that item 1
        // loads.
        DataBaseTest.off(() -> DataBaseForBrowser.getInstance(app).settingModel()
                .insert(new DataBaseForBrowser.Setting("https://home.example/", true, true, false, false, 0, 0)));
        open(WebBrowserLauncher.class, "https://a.example/");
        ((EditText) root.findViewById(R.id.urlField)).setText("b.example");
        ((EditText) root.findViewById(R.id.urlField)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        assertEquals("https://b.example", shadowOf(webView).getLastLoadedUrl());
        // The shadow's history is filled by hand and goBack() steps to the first page, so item 0
        // has somewhere to go forward to.
        shadowOf(webView).pushEntryToHistory("https://a.example/");
        shadowOf(webView).pushEntryToHistory("https://b.example");
        webView.goBack();
        choose(0);
        // Item 0 goes forward once, and the URL field then shows the page it went to.
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        assertEquals("https://b.example", ((EditText) root.findViewById(R.id.urlField)).getText().toString());

        choose(1);
        assertEquals("https://home.example/", shadowOf(webView).getLastLoadedUrl());
        choose(2);
        assertEquals(WebBrowseIncognitoModeLauncher.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        choose(3);
        // Item 3 bookmarks the current page, which is the home page that item 1 loaded.
        assertEquals("https://home.example/", bookmarks().get(0).url);
        choose(12);
        assertEquals(Setting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageOptionItems() throws Exception {
        open(WebBrowserLauncher.class, "https://a.example/");
        // Item 5 hides the address bar, and the showControls view brings it back.
        choose(5);
        assertEquals(View.GONE, root.findViewById(R.id.addressBar).getVisibility());
        root.findViewById(R.id.showControls).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.addressBar).getVisibility());

        String mobile = webView.getSettings().getUserAgentString();
        choose(7);
        // Item 7 switches between DESKTOP_USER_AGENT and the starting string.
        assertEquals(BrowserPage.DESKTOP_USER_AGENT, webView.getSettings().getUserAgentString());
        choose(7);
        assertEquals(mobile, webView.getSettings().getUserAgentString());

        assertTrue(webView.getSettings().getJavaScriptEnabled());
        choose(8);
        assertFalse(webView.getSettings().getJavaScriptEnabled());
        // The two reloads from the earlier steps are subtracted, which leaves exactly one reload
        // caused by item 8.
        assertEquals(1, shadowOf(webView).getReloadInvocations() - 2);
        Screen.settle();
        // The window's saved row keeps the options, for a restore at boot.
        String saved = DataBaseTest.off(DataBase.getInstance(app).dataModel()::getAll).get(0).data;
        // The saved text is the failure message, so a failed check shows what was stored.
        assertTrue(saved, saved.contains("enable_js=0") && saved.contains("hiddenControlsBar=false"));
    }

    @Test
    public void dialogItems() throws Exception {
        open(WebBrowserLauncher.class, "https://a.example/");
        choose(4);
        // Overlay 1 is the dialog that item 4 opens above the browser; its window is closed
        // directly after the search.
        View find = Screen.overlays(app).get(1);
        ((EditText) find.findViewById(R.id.editText)).setText("word");
        find.findViewById(R.id.buttonPositive).performClick();
        Screen.windows().get(1).close();

        choose(9);
        View save = Screen.overlays(app).get(1);
        // Both cancel and OK close the dialog from item 9, leaving only the browser overlay.
        save.findViewById(R.id.bt_cancel).performClick();
        assertEquals(1, Screen.overlays(app).size());
        choose(9);
        Screen.overlays(app).get(1).findViewById(R.id.bt_ok).performClick();
        assertEquals(1, Screen.overlays(app).size());

        choose(11);
        View settings = Screen.overlays(app).get(1);
        // The settings dialog from item 11 opens with the camera spinner at position 1.
        assertEquals(1, ((Spinner) settings.findViewById(R.id.camera_spinner)).getSelectedItemPosition());
    }

    @Test
    public void shareAndExternalBrowserItems() throws Exception {
        open(WebBrowserLauncher.class, "https://a.example/");
        choose(6);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Item 6 wraps an ACTION_SEND intent in a chooser.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        choose(10);
        // While no app can view the page, item 10 starts nothing. Once one is registered, it
        // starts an intent that carries an ACTION_VIEW in EXTRA_INTENT.
        assertNull(shadowOf(app).getNextStartedActivity());
        canOpen(new Intent(Intent.ACTION_VIEW, Uri.parse("https://a.example/")));
        choose(10);
        Intent external = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ((Intent) external.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
