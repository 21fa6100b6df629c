/*
 * Robolectric tests of WindowStateUtils. They cover a dialog built centred on a parent window and
 * closed with it. They check that a window's geometry written into a URI is read back through an
 * Intent into a window of the same geometry, with x and y swapped when saved in the other
 * orientation and the mode taken from "state". They also check that window modes are collected and
 * restored, and that saved activity paths are started in order. The window helper builds a
 * one-page FloatMenu at a given geometry, and @After runs Screen.reset to close what a test
 * leaves.
 */
package com.example.jack8.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.jack8.floatwindow.Window.FloatMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WindowStateUtilsTest {
    final Application context = RuntimeEnvironment.getApplication();
    final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    FloatMenu window(int x, int y, int width, int height) {
        return new FloatMenu.FloatMenuBuilder(context, windowManager).setViews(new View[]{new View(context)})
                .setX(x).setY(y).setWidth(width).setHeight(height).show();
    }

    @After
    public void reset() throws Exception {
        Screen.reset();
    }

    @Test
    public void dialogIsCentredOnItsParentAndItsCallbackGetsTheView() {
        FloatMenu parent = window(100, 200, 400, 600);
        View content = new View(context);
        View[] created = new View[1];
        // The callback's onCreate receives the same content view that was passed to createBuilder.
        FloatMenu dialog = WindowStateUtils.createBuilder(context, content, parent)
                .setCallback(new FloatMenu.DialogCallback() {
                    @Override
                    public void onCreate(Context c, View view, int page, Map sharedMemory, FloatMenu menu) {
                        created[0] = view;
                    }
                }).show();
        assertSame(content, created[0]);
        // Parent centre x = 100 + 400 / 2 = 300; the dialog's centre must fall within 1 pixel,
        // since halving sizes rounds down.
        assertEquals(parent.getPositionX() + parent.getWidth() / 2, dialog.getPositionX() + dialog.getWidth() / 2, 1);
        assertEquals(parent.getPositionY() + parent.getHeight() / 2, dialog.getPositionY() + dialog.getHeight() / 2, 1);
        parent.close();
        // Closing the parent also closes the dialog.
        assertEquals(FloatMenu.WindowMode.CLOSE, dialog.getWindowMode());
    }

    @Test
    public void uriOfAWindowIsReadBackIntoAWindowOfTheSameGeometry() {
        FloatMenu w = window(30, 40, 300, 500);
        // The first path segment names the activity, the rest becomes the "path" extra, and the
        // map entries become query extras.
        String uri = WindowStateUtils.buildUri(new String[]{"com.example.jack8.floatwindow.LogView", "page"}, w, context,
                Collections.singletonMap("url", "https://a.example/"));
        Intent intent = WindowStateUtils.uriToIntent(Uri.parse(uri));
        assertEquals("com.example.jack8.floatwindow.LogView", WindowStateUtils.splitPathExtra(intent));
        assertEquals("/page", intent.getStringExtra("path"));
        assertEquals("https://a.example/", intent.getStringExtra("url"));
        // Parsing the intent back gives a window at the saved 30, 40, 300, 500.
        FloatMenu same = new WindowStateUtils.WindowIntentParser(intent).buildWindow(context, windowManager).show();
        assertEquals(Arrays.asList(30, 40, 300, 500),
                Arrays.asList(same.getPositionX(), same.getPositionY(), same.getWidth(), same.getHeight()));

        // Saved in the other orientation: top and left trade places.
        int other = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        // Marking the state as saved in the other orientation swaps the position: (30, 40) comes
        // back as (40, 30).
        intent.putExtra("orientation", other);
        FloatMenu turned = new WindowStateUtils.WindowIntentParser(intent).buildWindow(context, windowManager).show();
        assertEquals(Arrays.asList(40, 30), Arrays.asList(turned.getPositionX(), turned.getPositionY()));
        // The "state" extra carries the mode value, so MAX restores a maximised window.
        intent.putExtra("state", FloatMenu.WindowMode.MAX.getValue());
        assertEquals(FloatMenu.WindowMode.MAX,
                new WindowStateUtils.WindowIntentParser(intent).buildWindow(context, windowManager).show().getWindowMode());
    }

    @Test
    public void collectedStatesAreRestored() {
        FloatMenu max = window(0, 0, 100, 100), hidden = window(0, 0, 100, 100);
        max.maximize();
        hidden.hide();
        // Collecting records MAX for the maximised window and nothing for the hidden one, and
        // returns the maximised window to GENERAL, as the next asserts show.
        Map<Integer, FloatMenu.WindowMode> states = WindowStateUtils.collectWindowStates();
        assertEquals(FloatMenu.WindowMode.MAX, states.get(max.getId()));
        assertEquals(null, states.get(hidden.getId()));
        assertEquals(FloatMenu.WindowMode.GENERAL, max.getWindowMode());
        // Restoring applies the collected modes again, so the window is MAX once more.
        WindowStateUtils.restoreWindowStates(states);
        assertEquals(FloatMenu.WindowMode.MAX, max.getWindowMode());
    }

    @Test
    public void savedActivitiesAreStartedInOrder() {
        // Each string has the form "/<class>[/<path>]?<extras>"; the value width=10 is read back
        // as an int extra.
        WindowStateUtils.recoverActivities(context, Arrays.asList(
                "/com.example.jack8.floatwindow.LogView?width=10",
                "/com.example.jack8.floatwindow.Setting/x?url=b").iterator());
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow hands back the newest start first.
        Intent second = shadowOf(context).getNextStartedActivity();
        Intent first = shadowOf(context).getNextStartedActivity();
        assertEquals(LogView.class.getName(), first.getComponent().getClassName());
        assertEquals(10, first.getIntExtra("width", 0));
        assertEquals(Setting.class.getName(), second.getComponent().getClassName());
        // The part after the class name comes back as the "path" extra, "/x".
        assertEquals("/x", second.getStringExtra("path"));
    }
}
