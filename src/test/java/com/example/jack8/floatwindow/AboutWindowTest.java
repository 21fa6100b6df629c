/*
 * Drives the About window of the Setting activity under Robolectric. Selecting the menu item opens
 * the window as an overlay only when drawing over other apps is allowed. Tapping its icon and then
 * its version starts a brick game made of several floating windows. Screen supplies the overlay
 * views and the FloatMenu list as index lists, and Screen.reset() clears them after each test. The
 * game tests check that pausing the activity leaves one window.
 */
package com.example.jack8.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jack8.floatwindow.Window.FloatMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

import registry.WindowRegistry;

@RunWith(RobolectricTestRunner.class)
public class AboutWindowTest {
    /**
     * Each test gets its own Setting activity; setup() takes it through create, start and resume.
     */
    ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
    Setting setting = controller.get();

    List<View> shown() {
        return Screen.overlays(setting);
    }

    List<FloatMenu> windows() {
        return Screen.windows();
    }

    /**
     * Searches depth-first and returns the view itself or the first descendant of the given type,
     * or null when none matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    void selectAbout() {
        setting.onOptionsItemSelected(new RoboMenuItem(0));
        // Work posted to the main thread runs only when the looper is idled, so the window exists
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void reset() throws Exception {
        Screen.reset();
    }

    @Test
    public void aboutOpensWithTheOverlayPermissionAndIsFocusedWhenOpen() {
        ShadowSettings.setCanDrawOverlays(true);
        selectAbout();
        assertNotEquals(-1, setting.selectedWindowId);
        assertEquals(1, shown().size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) shown().get(0).getLayoutParams();
        // Makes the open window unfocusable by hand. The second selection must then refocus that
        // same window rather than open another.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        selectAbout();
        assertEquals(1, shown().size());
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Closing the window through the registry resets the activity's selectedWindowId to -1.
        WindowRegistry.getWindow(setting.selectedWindowId).close();
        assertEquals(-1, setting.selectedWindowId);
    }

    @Test
    public void aboutWithoutThePermissionOpensNothing() {
        ShadowSettings.setCanDrawOverlays(false);
        selectAbout();
        // Without the permission, a request is started for result; answering it as cancelled must
        // leave nothing open.
        Intent request = shadowOf(setting).getNextStartedActivityForResult().intent;
        shadowOf(setting).receiveResult(request, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, setting.selectedWindowId);
        assertTrue(shown().isEmpty());
    }

    @Test
    public void brickGamePlaysInFloatingWindowsAndEndsWithTheScore() {
        ShadowSettings.setCanDrawOverlays(true);
        selectAbout();
        View about = shown().get(0);
        // A tap on the version alone opens no extra window; the game starts only once the icon has
        // been tapped first.
        about.findViewById(R.id.version).performClick();
        assertEquals(1, shown().size());
        about.findViewById(R.id.icon).performClick();
        about.findViewById(R.id.version).performClick();
        List<FloatMenu> game = windows();
        // Game windows are read by index: 1 holds the score panel and 3 the paddle.
        FloatMenu panel = game.get(1), paddle = game.get(3);
        assertTrue(game.size() > 5);

        ImageView paddleView = find(shown().get(3), ImageView.class);
        int x = paddle.getPositionX();
        long now = SystemClock.uptimeMillis();
        // The first move sets the starting point and the second is 10 pixels left of it, so the
        // paddle window shifts from x to x - 10.
        paddleView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 5, 0));
        paddleView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 90, 5, 0));
        assertEquals(x - 10, paddle.getPositionX());
        paddleView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 90, 5, 0));

        // A tap on the paddle starts play. The loop then runs up to 20000 main-looper tasks,
        // stopping once the score leaves 0.
        paddleView.performClick();
        TextView score = shown().get(1).findViewById(R.id.score);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int task = 0; task < 20000 && score.getText().toString().equals("0"); task++)
            looper.runOneTask();
        assertEquals("1", score.getText().toString());

        // Closing the panel ends the game, and the last window shown then holds the final score,
        // here 31.
        panel.close();
        FloatMenu end = windows().get(windows().size() - 1);
        TextView result = shown().get(shown().size() - 1).findViewById(R.id.win_score);
        assertNotNull(result);
        assertEquals("31", result.getText().toString());

        // Pausing the activity sets the end window to CLOSE and leaves one registered window.
        controller.pause();
        assertEquals(FloatMenu.WindowMode.CLOSE, end.getWindowMode());
        assertEquals(1, windows().size());
        assertFalse(shown().isEmpty());
    }

    @Test
    public void leavingSettingDuringAGameClosesEveryGameWindow() {
        ShadowSettings.setCanDrawOverlays(true);
        selectAbout();
        shown().get(0).findViewById(R.id.icon).performClick();
        shown().get(0).findViewById(R.id.version).performClick();
        assertTrue(windows().size() > 5);
        controller.pause();
        assertEquals(1, windows().size());
        assertEquals(1, shown().size());
    }
}
