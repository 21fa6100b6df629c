/*
 * Robolectric tests of FloatMenu. The first test shows a two-page window with a title bar together
 * with a child window, and checks page switching, retitling, geometry and the exact order of
 * callback and listener events through closing. The second test uses a single window to check the
 * not-focusable flag, maximize, hide and reset, and clearing the title-bar flag. Windows are read
 * from the shadow window manager's views and looked up through WindowRegistry, and @After closes
 * every registered window so none reaches the next test.
 */
package com.jack8.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jack8.floatwindow.Window.FloatMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import registry.WindowRegistry;

@RunWith(RobolectricTestRunner.class)
public class WindowTest {
    final Context context = RuntimeEnvironment.getApplication();
    final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    /**
     * Every callback appends here, so the asserted list fixes the order of events.
     */
    final List<String> events = new ArrayList<>();

    List<View> shown() {
        return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
    }

    /**
     * Records each page's create, resume, pause and destroy together with the page index.
     */
    FloatMenu.DialogCallback recorder() {
        return new FloatMenu.DialogCallback() {
            @Override
            public void onCreate(Context c, View view, int page, Map sharedMemory, FloatMenu menu) {
                events.add("create " + page);
            }

            @Override
            public void onResume(Context c, View view, int page, FloatMenu menu) {
                events.add("resume " + page);
            }

            @Override
            public void onPause(Context c, View view, int page, FloatMenu menu) {
                events.add("pause " + page);
            }

            @Override
            public void onDestroy(Context c, View view, int page, FloatMenu menu) {
                events.add("destroy " + page);
            }
        };
    }

    /**
     * Collects TextViews in pre-order, including empty ones, to reach the title-bar labels.
     */
    static List<TextView> texts(View view, List<TextView> found) {
        if (view instanceof TextView)
            found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    @After
    public void reset() {
        for (java.util.Map.Entry<Integer, FloatMenu> entry : registry.WindowRegistry.getEntries())
            entry.getValue().close();
    }

    @Test
    public void shownWindowHasPagesTitleAndFlagsAndClosingRemovesItWithItsChildren() {
        View first = new View(context), second = new View(context);
        FloatMenu menu = new FloatMenu.FloatMenuBuilder(context, windowManager)
                .setViews(new View[]{first, second})
                .setTitles(new String[]{"One", "Two"})
                .setFlags(FloatMenu.FLAG_TITLE_BAR)
                .setX(10).setY(20).setWidth(300).setHeight(200)
                .setCallback(recorder())
                .setWindowListener(new FloatMenu.WindowListener() {
                    @Override
                    public void onCreated(FloatMenu m) {
                        events.add("created");
                    }

                    @Override
                    public void onClosed(FloatMenu m) {
                        events.add("closed");
                    }
                })
                .show();
        // The child is tied to the parent through setParent; its onShow and onClick are recorded
        // to see when it starts and when it ends.
        FloatMenu child = new FloatMenu.FloatMenuBuilder(context, windowManager).setParent(menu)
                .windowAction(new FloatMenu.ClickCallback() {
                    @Override
                    public void onShow(FloatMenu m) {
                        events.add("child shown");
                    }

                    @Override
                    public void onClick(FloatMenu m) {
                        events.add("child ended");
                    }
                }).show();
        // The parent and the child are two separate windows.
        assertEquals(2, shown().size());
        assertSame(menu, WindowRegistry.getWindow(menu.getId()));
        View root = shown().get(0);
        List<TextView> titles = texts(root, new ArrayList<>());
        // The first two TextViews are the page titles in order, and tapping the second switches to
        // page 1.
        assertEquals("One", titles.get(0).getText().toString());
        assertEquals(View.VISIBLE, first.getVisibility());
        // Only the current page is visible; the other page is GONE.
        assertEquals(View.GONE, second.getVisibility());
        titles.get(1).performClick();
        assertEquals(View.VISIBLE, second.getVisibility());
        menu.setWindowTitle(1, "Renamed");
        assertEquals("Renamed", titles.get(1).getText().toString());
        assertEquals(10, menu.getPositionX());
        assertEquals(300, menu.getWidth());

        menu.close();
        assertTrue(shown().isEmpty());
        assertNull(WindowRegistry.getWindow(menu.getId()));
        assertNull(WindowRegistry.getWindow(child.getId()));
        assertEquals(FloatMenu.WindowMode.CLOSE, child.getWindowMode());
        // Order: both pages are created, page 0 resumes, the listener sees created and the child
        // shows, then the switch pauses 0 and resumes 1; closing ends the child first, then pauses
        // 1, destroys both pages, and the listener sees closed last.
        assertEquals(List.of("create 0", "create 1", "resume 0", "created", "child shown", "pause 0", "resume 1",
                "child ended", "pause 1", "destroy 0", "destroy 1", "closed"), events);
        menu.close();
        // A second close adds no events, so the count stays at 12.
        assertEquals(12, events.size());
    }

    @Test
    public void modesFlagsAndFocusChangeTheWindow() {
        FloatMenu menu = new FloatMenu.FloatMenuBuilder(context, windowManager)
                .setViews(new View[]{new View(context)}).setX(5).setY(6).setWidth(100).setHeight(80).show();
        // focusWindow and unfocus change the flags on this same params object, so it can be
        // checked after each call.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) shown().get(0).getLayoutParams();
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        menu.focusWindow();
        assertFalse((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        menu.unfocus();
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);

        menu.maximize();
        assertEquals(FloatMenu.WindowMode.MAX, menu.getWindowMode());
        // Maximising gives the window the full display width, starting at x = 0.
        assertEquals(context.getResources().getDisplayMetrics().widthPixels, menu.getWidth());
        assertEquals(0, menu.getPositionX());
        menu.setWindowState(FloatMenu.WindowMode.HIDE.getValue());
        assertEquals(View.GONE, shown().get(0).getVisibility());
        // resetState shows the window again and brings back its earlier x of 5 and width of 100.
        menu.resetState();
        assertEquals(View.VISIBLE, shown().get(0).getVisibility());
        assertEquals(5, menu.getPositionX());
        assertEquals(100, menu.getWidth());

        // The root's first child is the title bar, which shows although the builder set no flags
        // here; clearing FLAG_TITLE_BAR from the current flags hides it.
        View titleBar = ((ViewGroup) shown().get(0)).getChildAt(0);
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        menu.setWindowFlags(menu.getWindowFlags() & ~FloatMenu.FLAG_TITLE_BAR);
        assertEquals(View.GONE, titleBar.getVisibility());
        menu.close();
    }
}
