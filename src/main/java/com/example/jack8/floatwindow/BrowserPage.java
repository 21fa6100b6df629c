/*
 * Builds a three-page browser window whose pages are inflated in the constructor and wired in
 * onCreate by page index: 0 is the WebView with its address bar, 1 the bookmark list and 2 the
 * history panel. open loads the stored settings on the background executor, then shows the window
 * on the main thread. The page's URL and options live in prefs, filled from the start intent and
 * updated as pages load or options change. Each change calls save, which writes prefs to the
 * window's WorkingWindow row unless the window is incognito.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.jack8.floatwindow.Window.FloatMenu;

import java.util.HashMap;
import java.util.Map;

/**
 * The browser page (0) of a browser window, with its bookmarks (1) and history (2) pages. It makes
 * the BrowserChromeClient, the page's link handling, the menu, the bookmark list and the history
 * panel, and gives the last two a way to load a URL here. prefs is what FloatServer saves with the
 * window: the URL and the page's options.
 */
public class BrowserPage extends FloatMenu.DialogCallback implements BrowserCallback {
    /**
     * Sent in place of the WebView's own user agent while desktop mode is on.
     */
    static final String DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

    final FloatServer server;
    final boolean incognito;
    final Map<String, String> prefs = new HashMap<>();
    final View[] pages;
    FloatMenu window;
    WebView webView;
    EditText urlField;
    ProgressBar progressBar;
    View favicon;
    View controlsBar;
    ViewGroup addressBar;
    View customView;
    WebChromeClient.CustomViewCallback customViewCallback;
    WebBrowserRequestPermission.PermissionPrompt permissionPrompt;
    /**
     * titleNeedsHistory and iconLoaded are reset at the start of every page load; when a page
     * finishes with iconLoaded still false, the favicon falls back to the ball drawable.
     */
    boolean controlsHidden, iconLoaded, titleNeedsHistory, desktopMode, jsEnabled;
    /**
     * defaultUserAgent is captured from the WebView before any override, so desktop mode can be
     * switched back to it.
     */
    String desktopUserAgent = DESKTOP_USER_AGENT, defaultUserAgent;
    BookmarkListView bookmarkList;
    HistoryPanel historyPanel;

    /** Reads the URL (Intent.EXTRA_TEXT) and the saved options from the start intent. */
    BrowserPage(FloatServer server, Intent intent, boolean incognito) {
        this.server = server;
        this.incognito = incognito;
        LayoutInflater inflater = LayoutInflater.from(server);
        // The array order fixes the page indices used by onCreate, onResume and onDestroy.
        pages = new View[]{inflater.inflate(R.layout.browser_page, null), inflater.inflate(R.layout.bookmark_page, null),
                inflater.inflate(R.layout.history_page, null)};
        // Only extras that are present are copied. An absent key stays out of prefs, so
        // createBrowser falls back to the stored setting; for example, "enable_js" = "0" turns
        // JavaScript off even when the setting has it on.
        for (String key : new String[]{Intent.EXTRA_TEXT, "hiddenControlsBar", "enable_js", "browser_mode"})
            if (intent.getStringExtra(key) != null)
                prefs.put(key, intent.getStringExtra(key));
    }

    /** Opens the window once the stored browser settings are read. */
    void open(final FloatMenu.FloatMenuBuilder builder) {
        // Loading the settings touches the database, so it runs off the main thread; building and
        // showing the window must happen on the main thread, hence the post.
        WindowStateUtils.backgroundExecutor.execute(() -> {
            AppConfig.getInstance().load(server);
            WindowStateUtils.mainHandler.post(() -> {
                window = builder.setViews(pages)
                        .setTitles(new String[]{server.getString(incognito ? R.string.Incognito_browser : R.string.browser),
                                server.getString(R.string.bookmark), server.getString(R.string.history)})
                        .setCallback(this)
                        .setWindowListener(incognito ? null : server.keepWhileOpen(WebBrowserLauncher.class, prefs))
                        .show();
            });
        });
    }

    /** Keeps the window's WorkingWindow row up to date with prefs; an incognito window has none. */
    void save() {
        if (!incognito)
            server.keep(window, WebBrowserLauncher.class, prefs);
    }

    @Override
    public void onCreate(Context context, View view, int page, Map sharedMemory, FloatMenu menu) {
        // Any page other than 1 or 2 is treated as the browser page.
        if (page == 1)
            bookmarkList = new BookmarkListView(context, view, this, menu);
        else if (page == 2)
            historyPanel = new HistoryPanel(context, view, this, menu);
        else
            createBrowser(context, view, menu);
    }

    private void createBrowser(final Context context, View view, final FloatMenu menu) {
        webView = view.findViewById(R.id.webView);
        urlField = view.findViewById(R.id.urlField);
        progressBar = view.findViewById(R.id.progressBar);
        favicon = view.findViewById(R.id.favicon);
        controlsBar = view.findViewById(R.id.showControls);
        addressBar = view.findViewById(R.id.addressBar);
        AppConfig.BrowserConfig config = AppConfig.getInstance().getBrowserConfig();
        defaultUserAgent = webView.getSettings().getUserAgentString();
        // A saved "enable_js" wins over the stored setting, and only the exact string "1" turns it
        // on.
        jsEnabled = prefs.containsKey("enable_js") ? "1".equals(prefs.get("enable_js")) : config.javascriptEnabled;
        // For example, a saved "browser_mode" of "1", or no saved mode with a stored browserMode
        // of 1, equals DESKTOP's value and selects desktop mode.
        desktopMode = Integer.parseInt(prefs.containsKey("browser_mode") ? prefs.get("browser_mode")
                : String.valueOf(config.browserMode)) == AppConfig.UserAgentMode.DESKTOP.getValue();
        webView.getSettings().setJavaScriptEnabled(jsEnabled);
        webView.getSettings().setSupportZoom(config.supportZoom);
        webView.getSettings().setDisplayZoomControls(config.displayZoomControls);
        webView.getSettings().setUserAgentString(desktopMode ? desktopUserAgent : defaultUserAgent);
        webView.setWebChromeClient(new BrowserChromeClient(this, menu, context, 0, view.findViewById(R.id.webContainer), addressBar));
        // Handles link clicks and page-load events: links with app schemes go through
        // opensAnotherApp, and each load updates the address bar, progress bar and prefs.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the link itself; false lets it
                // load as usual.
                return opensAnotherApp(request.getUrl());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                urlField.setText(url);
                progressBar.setVisibility(View.VISIBLE);
                titleNeedsHistory = true;
                iconLoaded = false;
                // Recording the URL as it starts means the saved window reopens on the page last
                // visited, even after redirects.
                prefs.put(Intent.EXTRA_TEXT, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!iconLoaded)
                    favicon.setBackgroundResource(R.drawable.ball);
                // Saving after every finished load keeps the stored URL in step with the page.
                save();
            }
        });
        urlField.setOnEditorActionListener((v, actionId, event) -> {
            // Acts on the keyboard's Go action or an Enter key; anything else returns false so
            // default handling goes on.
            if (actionId != EditorInfo.IME_ACTION_GO && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER))
                return false;
            loadUrl(urlField.getText().toString());
            return true;
        });
        view.findViewById(R.id.menuButton).setOnClickListener(new ShowMenuListener(this, context, menu, urlField, addressBar));
        // Tapping the thin controls bar brings the address bar back and stores the shown state as
        // "false" with the window.
        controlsBar.setOnClickListener(v -> {
            controlsHidden = false;
            addressBar.setVisibility(View.VISIBLE);
            controlsBar.setVisibility(View.GONE);
            prefs.put("hiddenControlsBar", String.valueOf(controlsHidden));
            save();
        });
        // Restores a window that was saved with its address bar hidden.
        if ("true".equals(prefs.get("hiddenControlsBar"))) {
            controlsHidden = true;
            addressBar.setVisibility(View.GONE);
            controlsBar.setVisibility(View.VISIBLE);
        }
        // The saved URL wins; otherwise the stored home page, "about:blank" by default, is loaded.
        loadUrl(prefs.containsKey(Intent.EXTRA_TEXT) ? prefs.get(Intent.EXTRA_TEXT) : config.homePage);
    }

    /**
     * A link that no web page can show (another app's scheme) goes through the external-app gate
     * of the page's site; true when it does.
     */
    boolean opensAnotherApp(Uri uri) {
        String scheme = uri.getScheme();
        // Web-like schemes and links with no scheme return false and stay inside the WebView.
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("about")
                || scheme.equals("data") || scheme.equals("javascript") || scheme.equals("file"))
            return false;
        Intent intent;
        try {
            // An "intent:" link is parsed into the Intent it describes; any other scheme becomes a
            // plain ACTION_VIEW of the URI.
            intent = scheme.equals("intent") ? Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, uri);
        } catch (java.net.URISyntaxException e) {
            // A malformed intent URI is still reported as handled, so the WebView does not try to
            // load it, but nothing is launched.
            return true;
        }
        // Needed because the activity is started from the service's context rather than from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The host of the page showing the link keys the stored permission; with no current URL or
        // no host, an empty site is used.
        String site = Uri.parse(webView.getUrl() == null ? "" : webView.getUrl()).getHost();
        // Intent links are passed as dangerous, which only changes the prompt's wording.
        ExternalAppPermission.checkAndLaunch(server, window, site == null ? "" : site, incognito, intent, scheme.equals("intent"));
        return true;
    }

    @Override
    public void loadUrl(String url) {
        if (!url.contains(":") && !url.isEmpty())
            url = "https://" + url;
        urlField.setText(url);
        webView.loadUrl(url);
    }

    @Override
    public void onResume(Context context, View view, int page, FloatMenu menu) {
        // The bookmark and history lists are emptied and read again each time their page resumes,
        // so they show entries added from the browser page meanwhile.
        if (page == 1) {
            bookmarkList.clearBookmarks();
            bookmarkList.loadBookmarks();
        } else if (page == 2) {
            historyPanel.clearEntries();
            historyPanel.refresh();
        }
    }

    @Override
    public void onDestroy(Context context, View view, int page, FloatMenu menu) {
        // Each page releases only what it built in onCreate; any page other than 0 or 1 releases
        // the history panel.
        if (page == 0)
            webView.destroy();
        else if (page == 1)
            bookmarkList.release();
        else
            historyPanel.release();
    }

    /** The menu's "hide controls" hid the address bar: keep that with the window. */
    void onControlsBarHidden(FloatMenu menu, Context context) {
        // Only saves; the menu has already put the hidden state into prefs.
        save();
    }

    /** The menu turned JavaScript on or off: show the page again under the new setting. */
    void onJavaScriptToggled(FloatMenu menu, Context context) {
        // A reload is needed because the new JavaScript setting only affects pages loaded after it
        // changes.
        webView.reload();
        save();
    }

    /** The browser menu's rows: a title, checked or not where the item is an option. */
    static class MenuAdapter extends BaseAdapter {
        final Context context;
        final MenuItem[] items;

        MenuAdapter(Context context, MenuItem[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Items are never reordered, so the position serves as the stable ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, so every property is set again below.
            CheckedTextView row = convertView != null ? (CheckedTextView) convertView : new CheckedTextView(context);
            row.setPadding(24, 24, 24, 24);
            row.setText(items[position].title);
            int checkState = items[position].checkState;
            // A negative state clears the check mark (resource 0), giving a plain row; 1 shows the
            // checked box and any other value the unchecked one.
            row.setCheckMarkDrawable(checkState < 0 ? 0 : checkState == 1 ? android.R.drawable.checkbox_on_background
                    : android.R.drawable.checkbox_off_background);
            return row;
        }

        static class MenuItem {
            final String title;
            /** -1: not an option; 0: off; 1: on. */
            final int checkState;

            MenuItem(String title, int checkState) {
                this.title = title;
                this.checkState = checkState;
            }

            static class MenuItemBuilder {
                private String title = "";
                /**
                 * Left at -1 unless set, so a built item is a plain row with no check box.
                 */
                private int checkState = -1;

                MenuItemBuilder setTitle(String title) {
                    this.title = title;
                    return this;
                }

                MenuItemBuilder setCheckState(int checkState) {
                    this.checkState = checkState;
                    return this;
                }

                MenuItem build() {
                    return new MenuItem(title, checkState);
                }
            }
        }
    }
}
