/*
 * Robolectric tests of the Setting activity. The first test picks a title-bar colour and a button
 * height and checks that save-and-exit stores both. The second checks that the reset button
 * finishes the activity without storing the seek bar's height. The third checks that the log-view
 * menu item appears only when the debug tag is loggable, and that selecting it starts LogView.
 * Each test builds a fresh activity, and the @After hook runs Screen.reset so windows and database
 * instances left in static state don't reach the next test.
 */
package com.example.jack8.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.skydoves.colorpickerview.ColorPickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import window.ThemeColors;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @After
    public void reset() throws Exception {
        Screen.reset();
    }

    @Test
    public void pickedColourAndSizesAreStoredOnSaveAndExit() throws Exception {
        ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
        Setting setting = controller.get();
        SeekBar buttonHeight = setting.findViewById(R.id.buttonHeight);
        // The seek bar shows the stored button height minus 20, so the progress of 28 set below
        // should be read back as a height of 48.
        assertEquals(PopupDimens.getButtonHeight(setting) - 20, buttonHeight.getProgress());

        // The click posts the colour dialog; idling the main looper lets it show before
        // getLatestDialog reads it.
        setting.findViewById(R.id.titleBarSection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The lambda supplies the finder's root, the dialog's decor view, and find walks that tree
        // to the first ColorPickerView.
        ColorPickerView view = (ColorPickerView) ((ViewGroupFinder) () -> picker.getWindow().getDecorView()).find(ColorPickerView.class);
        view.selectByHsvColor(0xFF00FF00);
        // The positive button commits the picked colour; the looper is idled again so any posted
        // work runs before the save.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        buttonHeight.setProgress(28);
        setting.findViewById(R.id.btnSaveAndExit).performClick();

        assertTrue(setting.isFinishing());
        // 28 + 20 = 48, which shows the offset between progress and height also holds on the way
        // back.
        assertEquals(48, PopupDimens.getButtonHeight(setting));
        assertEquals(0xFF00FF00, new ThemeColors(setting).getTitleBarColor());
    }

    @Test
    public void theOtherButtonLeavesWithoutStoring() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        ((SeekBar) setting.findViewById(R.id.buttonHeight)).setProgress(40);
        // A progress of 40 would store a height of 60, so reading 30 afterwards shows nothing was
        // written.
        setting.findViewById(R.id.btnReset).performClick();
        assertTrue(setting.isFinishing());
        assertEquals(30, PopupDimens.getButtonHeight(setting));
    }

    @Test
    public void logViewItemOnlyInDebugMode() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        Menu menu = new RoboMenu(setting);
        setting.onCreateOptionsMenu(menu);
        // Item id 1 is the log-view entry; it is absent while DebugMode.TAG is not loggable.
        assertNull(menu.findItem(1));
        // Making the tag loggable at DEBUG is what switches the item on; a fresh RoboMenu is
        // needed because the first one already went through onCreateOptionsMenu.
        ShadowLog.setLoggable(DebugMode.TAG, Log.DEBUG);
        menu = new RoboMenu(setting);
        setting.onCreateOptionsMenu(menu);
        assertEquals("Log View", menu.findItem(1).getTitle().toString());
        setting.onOptionsItemSelected(new RoboMenuItem(1));
        // The started LogView intent is read from the activity shadow's queue of started
        // activities.
        assertEquals(LogView.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Functional interface: a lambda supplies the root, and the default find searches the tree
     * under it.
     */
    interface ViewGroupFinder {
        android.view.View root();

        default android.view.View find(Class<?> type) {
            return find(root(), type);
        }

        /**
         * Depth-first search in pre-order: the view itself if it matches the type, else the first
         * match among its children in child order, else null.
         */
        static android.view.View find(android.view.View view, Class<?> type) {
            if (type.isInstance(view))
                return view;
            if (view instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                    if (found != null)
                        return found;
                }
            return null;
        }
    }
}
