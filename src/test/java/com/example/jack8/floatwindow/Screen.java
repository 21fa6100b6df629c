package com.example.jack8.floatwindow;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.jack8.floatwindow.Window.FloatMenu;

import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import registry.WindowRegistry;

/** What the tests read off the screen, and the wait for the app's queued work. */
final class Screen {
    private Screen() {
    }

    /** The floating windows' views, oldest first, without any activity's own window. */
    static List<View> overlays(Context context) {
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) shadowOf((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                overlays.add(view);
        return overlays;
    }

    static List<FloatMenu> windows() {
        List<FloatMenu> windows = new ArrayList<>();
        for (Map.Entry<Integer, FloatMenu> entry : WindowRegistry.getEntries())
            windows.add(entry.getValue());
        return windows;
    }

    /**
     * The app's static state outlives a test in Robolectric's sandbox: close the windows and the
     * databases that a test left.
     */
    static void reset() throws Exception {
        for (FloatMenu window : windows())
            window.close();
        WindowStateUtils.backgroundExecutor.submit(() -> { }).get();
        DataBaseForBrowser.destroyInstance();
        DataBase.destroyInstance();
    }

    /** Lets the background executor and then the main looper finish their work. */
    static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            WindowStateUtils.backgroundExecutor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
