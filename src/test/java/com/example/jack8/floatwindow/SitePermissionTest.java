/*
 * Robolectric tests of the browser's per-site permission decisions, built on BrowserFixture, which
 * supplies app, webView, window and open. The helpers write and read WebsitePermission rows
 * through DataBaseTest.off. They feed the WebView's chrome client fake geolocation prompts and
 * camera requests, feed its view client fake link clicks, and answer the floating prompt that
 * appears. Each answer the page receives is appended to answers, so a test can check both the
 * answers and their order. After each step Screen.settle runs the background executor and the main
 * looper, so prompts and stored rows are in place before the next assertion.
 */
package com.example.jack8.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.example.jack8.floatwindow.DataBaseForBrowser.WebsitePermission;
import com.jack8.floatwindow.Window.FloatMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SitePermissionTest extends BrowserFixture {
    /**
     * Holds each reply the page got, in order: "location <allow>", "grant [<resources>]" or
     * "deny".
     */
    final List<String> answers = new ArrayList<>();

    void store(String host, WebBrowserRequestPermission.PermissionType type, WebsitePermission.Permission state) throws Exception {
        // DataBaseTest.off takes a value-returning callable, so the insert returns null.
        DataBaseTest.off(() -> {
            DataBaseForBrowser.getInstance(app).websitePermissionModel().insert(new WebsitePermission(host, type.getId(), state));
            return null;
        });
    }

    /**
     * Looks a decision up in the persistent store or the incognito one; the tests expect null when
     * nothing was stored.
     */
    WebsitePermission stored(String host, WebBrowserRequestPermission.PermissionType type, boolean incognito) throws Exception {
        return DataBaseTest.off(() -> DataBaseForBrowser.getInstance(app).websitePermissionModel()
                .findPermission(host, type.getId(), incognito));
    }

    void askLocation(String origin) throws Exception {
        // The callback records only the allow flag; the retain flag is ignored.
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin,
                (o, allow, retain) -> answers.add("location " + allow));
        // Settling gives the code time to show a prompt or to answer from a stored decision.
        Screen.settle();
    }

    PermissionRequest camera(String origin) {
        // The fake request asks only for video capture; grant records the resources it was given,
        // and deny records a bare "deny".
        return new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            @Override
            public String[] getResources() {
                return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                answers.add("grant " + Arrays.toString(resources));
            }

            @Override
            public void deny() {
                answers.add("deny");
            }
        };
    }

    /** Answers the floating prompt. */
    void answerPrompt(boolean allow, boolean remember) throws Exception {
        // Screen.overlays lists windows oldest first, so the last one is the prompt shown over the
        // browser.
        View prompt = Screen.overlays(app).get(Screen.overlays(app).size() - 1);
        ((CheckBox) prompt.findViewById(R.id.checkbox)).setChecked(remember);
        // bt_ok allows and bt_cancel refuses; the checkbox set above decides whether the answer is
        // remembered.
        prompt.findViewById(allow ? R.id.bt_ok : R.id.bt_cancel).performClick();
        Screen.settle();
    }

    @Test
    public void storedDecisionsAnswerAtOnce() throws Exception {
        // A stored ALLOW for location and a stored REFUSE for the camera should answer both
        // requests with no prompt.
        store("a.example", WebBrowserRequestPermission.PermissionType.ACCESS_COARSE_LOCATION, WebsitePermission.Permission.ALLOW);
        store("a.example", WebBrowserRequestPermission.PermissionType.RESOURCE_VIDEO_CAPTURE, WebsitePermission.Permission.REFUSE);
        open(WebBrowserLauncher.class, "https://a.example/");
        askLocation("https://a.example/");
        shadowOf(webView).getWebChromeClient().onPermissionRequest(camera("https://a.example/"));
        Screen.settle();
        assertEquals(Arrays.asList("location true", "deny"), answers);
        // Only the browser window is left, which shows that no prompt opened.
        assertEquals(1, Screen.overlays(app).size());
    }

    @Test
    public void defaultAsksAndRememberStoresTheAnswer() throws Exception {
        open(WebBrowserLauncher.class, "https://a.example/");
        shadowOf(webView).getWebChromeClient().onPermissionRequest(camera("https://a.example/"));
        Screen.settle();
        // With no stored decision a prompt appears; allowing it with remember grants the camera
        // and stores ALLOW.
        answerPrompt(true, true);
        askLocation("https://a.example/");
        // Refusing without remember answers the page with false and stores nothing, hence the null
        // below.
        answerPrompt(false, false);
        assertEquals(Arrays.asList("grant [" + PermissionRequest.RESOURCE_VIDEO_CAPTURE + "]", "location false"), answers);
        assertEquals(WebsitePermission.Permission.ALLOW,
                stored("a.example", WebBrowserRequestPermission.PermissionType.RESOURCE_VIDEO_CAPTURE, false).state);
        assertNull(stored("a.example", WebBrowserRequestPermission.PermissionType.ACCESS_COARSE_LOCATION, false));
    }

    @Test
    public void incognitoRemembersInMemoryOnly() throws Exception {
        // The incognito launcher keeps a remembered answer in the incognito lookup (true) and
        // leaves the persistent one (false) empty.
        open(WebBrowseIncognitoModeLauncher.class, "https://a.example/");
        askLocation("https://a.example/");
        answerPrompt(false, true);
        assertEquals(WebsitePermission.Permission.REFUSE,
                stored("a.example", WebBrowserRequestPermission.PermissionType.ACCESS_COARSE_LOCATION, true).state);
        assertNull(stored("a.example", WebBrowserRequestPermission.PermissionType.ACCESS_COARSE_LOCATION, false));
        // No prompt is answered this time, so the second "location false" must come from the
        // remembered refusal.
        askLocation("https://a.example/");
        assertEquals(Arrays.asList("location false", "location false"), answers);
    }

    @Test
    public void siteSettingsShowAndStoreTheDecisions() throws Exception {
        store("a.example", WebBrowserRequestPermission.PermissionType.RESOURCE_AUDIO_CAPTURE, WebsitePermission.Permission.REFUSE);
        open(WebBrowserLauncher.class, "https://a.example/");
        // The dialog opens over the browser window, so it is overlay 1 and the browser is overlay
        // 0.
        SiteSettingsDialog.createWindow(app, window, "a.example", false).show();
        Screen.settle();
        View dialog = Screen.overlays(app).get(1);
        Spinner microphone = dialog.findViewById(R.id.microphone_spinner), midi = dialog.findViewById(R.id.midi_spinner);
        // The spinners map positions to decisions: the stored REFUSE shows as 0, and MIDI, with
        // nothing stored, shows as 1.
        assertEquals(0, microphone.getSelectedItemPosition());
        assertEquals(1, midi.getSelectedItemPosition());
        // Position 2 should store ALLOW and position 0 REFUSE; the camera spinner is left at the
        // no-decision position, so no camera row is written.
        microphone.setSelection(2);
        midi.setSelection(0);
        dialog.findViewById(R.id.bt_ok).performClick();
        Screen.settle();
        // OK closes the dialog and leaves only the browser window.
        assertEquals(1, Screen.overlays(app).size());
        assertEquals(WebsitePermission.Permission.ALLOW,
                stored("a.example", WebBrowserRequestPermission.PermissionType.RESOURCE_AUDIO_CAPTURE, false).state);
        assertEquals(WebsitePermission.Permission.REFUSE,
                stored("a.example", WebBrowserRequestPermission.PermissionType.RESOURCE_MIDI_SYSEX, false).state);
        assertNull(stored("a.example", WebBrowserRequestPermission.PermissionType.RESOURCE_VIDEO_CAPTURE, false));
    }

    /**
     * Simulates a user tap on a main-frame GET link and returns whether the view client took over
     * the load.
     */
    boolean followLink(String url) throws Exception {
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return null;
            }
        });
        Screen.settle();
        return handled;
    }

    @Test
    public void linkToAnotherAppGoesThroughTheGate() throws Exception {
        open(WebBrowserLauncher.class, "https://a.example/");
        // The history entry gives the WebView a.example as its current page, and the decision is
        // stored under that host.
        shadowOf(webView).pushEntryToHistory("https://a.example/");
        // A web link to another site stays inside the WebView, so it is not overridden.
        assertFalse(followLink("https://b.example/"));

        // DEFAULT asks; allow with remember launches and stores ALLOW.
        assertTrue(followLink("market://details?id=x"));
        // A market link is held back until the prompt is answered, so nothing has started yet.
        assertNull(shadowOf(app).getNextStartedActivity());
        answerPrompt(true, true);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=x"), launched.getData());
        // Handing the link to another app closes the browser window.
        assertEquals(FloatMenu.WindowMode.CLOSE, window.getWindowMode());
        assertEquals(WebsitePermission.Permission.ALLOW,
                stored("a.example", WebBrowserRequestPermission.PermissionType.OPEN_EXTERNAL_APP, false).state);

        // ALLOW launches at once; REFUSE drops it.
        open(WebBrowserLauncher.class, "https://a.example/");
        // The previous window closed, so a new browser window is opened for the next case.
        shadowOf(webView).pushEntryToHistory("https://a.example/");
        followLink("tel:123");
        // The ALLOW stored for a.example lets the tel link launch at once, without a prompt.
        assertEquals(Uri.parse("tel:123"), shadowOf(app).getNextStartedActivity().getData());
        store("b.example", WebBrowserRequestPermission.PermissionType.OPEN_EXTERNAL_APP, WebsitePermission.Permission.REFUSE);
        open(WebBrowserLauncher.class, "https://b.example/");
        shadowOf(webView).pushEntryToHistory("https://b.example/");
        // b.example has a stored REFUSE, so the link is dropped.
        followLink("tel:123");
        assertNull(shadowOf(app).getNextStartedActivity());
        // No prompt opened, so only the browser window remains.
        assertEquals(1, Screen.overlays(app).size());
    }
}
