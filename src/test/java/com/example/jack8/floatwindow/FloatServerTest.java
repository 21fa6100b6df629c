/*
 * Runs the floating-window service the way the app starts it. A launcher activity starts
 * FloatServer, launchCalculator builds that service from the started intent, and the shown windows
 * are read from Screen.overlays. The tests cover the calculator's evaluation, a refused overlay
 * permission, a moved window saved and restored after boot, and boot without the permission.
 */
package com.example.jack8.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jack8.floatwindow.Window.FloatMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatServerTest {
    final Application app = RuntimeEnvironment.getApplication();

    List<View> shown() {
        return Screen.overlays(app);
    }

    /** Opens the calculator from its launcher, as a user does, and runs the service it starts. */
    Activity launchCalculator(Intent intent) throws Exception {
        shadowOf(app).grantPermissions("android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.POST_NOTIFICATIONS");
        // The service the launcher started, if any, is created and given one start command so its
        // window exists before settle.
        Activity launcher = Robolectric.buildActivity(CalculatorLauncher.class, intent).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null)
            Robolectric.buildService(FloatServer.class, service).create().startCommand(0, 1);
        Screen.settle();
        return launcher;
    }

    @After
    public void reset() throws Exception {
        Screen.reset();
    }

    @Test
    public void calculatorWindowEvaluatesWhatIsTyped() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // With the overlay allowed, the launcher finishes at once and leaves the window shown.
        assertTrue(launchCalculator(new Intent()).isFinishing());
        EditText expression = shown().get(0).findViewById(R.id.expression);
        TextView result = shown().get(0).findViewById(R.id.result);
        // Each text change is evaluated: 3*4 binds first, so 2+3*4 gives 14, and an unclosed
        // bracket gives Error.
        expression.setText("2+3*4");
        assertEquals("14", result.getText().toString());
        expression.setText("(1+2");
        assertEquals("Error", result.getText().toString());
    }

    @Test
    public void calculatorOpensNothingWhenTheOverlayIsRefused() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app).grantPermissions("android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.POST_NOTIFICATIONS");
        Activity launcher = Robolectric.buildActivity(CalculatorLauncher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The launcher asks for the overlay through the settings screen. A cancelled answer with
        // the overlay still refused must finish it with no service and no window.
        Intent settings = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shown().isEmpty());
    }

    @Test
    public void savedWindowReopensAtBootWhereItWasMovedAndIncognitoLeavesNoRow() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // The window opens at 50, 60 with a size of 300 by 400.
        launchCalculator(new Intent().putExtra("left", 50).putExtra("top", 60).putExtra("width", 300).putExtra("height", 400));
        View titleBar = ((ViewGroup) shown().get(0)).getChildAt(0);
        // Dragging the title bar from 10,10 to 50,40 moves it by 40 and 30, to 90, 90.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            titleBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 10 : 50, action == MotionEvent.ACTION_DOWN ? 10 : 40, 0));

        // An incognito browser window opens and finishes a page while the calculator stays open.
        Robolectric.buildActivity(WebBrowseIncognitoModeLauncher.class, new Intent().putExtra(Intent.EXTRA_TEXT, "https://private.example/")).setup();
        Robolectric.buildService(FloatServer.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Screen.settle();
        WebView incognito = shown().get(1).findViewById(R.id.webView);
        shadowOf(incognito).getWebViewClient().onPageFinished(incognito, "https://private.example/");
        Screen.settle();
        List<DataBase.DataItem> rows = DataBaseTest.off(DataBase.getInstance(app).dataModel()::getAll);
        // Only the calculator has a saved row, its data starting with a slash, the launcher's
        // class name and a question mark; the incognito window wrote none.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).data.startsWith("/" + CalculatorLauncher.class.getName() + "?"));

        // Boot must start the service with 0 in the intent extra, and that service relaunches the
        // saved launcher activity.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent boot = shadowOf(app).getNextStartedService();
        assertEquals(0, boot.getIntExtra("intent", -1));
        Robolectric.buildService(FloatServer.class, boot).create().startCommand(0, 1);
        Screen.settle();
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(CalculatorLauncher.class.getName(), relaunch.getComponent().getClassName());
        launchCalculator(relaunch);

        // The reopened window, the last in the list, takes the moved position and the original
        // size.
        FloatMenu reopened = Screen.windows().get(Screen.windows().size() - 1);
        assertEquals(Arrays.asList(90, 90, 300, 400), Arrays.asList(reopened.getPositionX(), reopened.getPositionY(),
                reopened.getWidth(), reopened.getHeight()));
        // Closing it must delete its saved row.
        reopened.close();
        Screen.settle();
        assertEquals(0, DataBaseTest.off(DataBase.getInstance(app).dataModel()::getAll).size());
    }

    @Test
    public void bootDoesNothingWithoutTheOverlayPermission() {
        // Without the overlay permission, the boot broadcast must start no service.
        ShadowSettings.setCanDrawOverlays(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
