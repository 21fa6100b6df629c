package com.example.jack8.floatwindow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): runs the app in Robolectric as Android would. It launches the
 * manifest's launcher activity, or -Dstart.activity (with -Dstart.text as EXTRA_TEXT), runs what
 * that starts until nothing more happens, and prints what is then on the screen. The overlay and
 * the manifest's permissions are granted, as a user would, unless -Dstart.overlay=false.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(!"false".equals(System.getProperty("start.overlay")));
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        String name = System.getProperty("start.activity");
        Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.contains(".") ? name : app.getPackageName() + "." + name);
        if (System.getProperty("start.text") != null)
            intent.putExtra(Intent.EXTRA_TEXT, System.getProperty("start.text"));
        List<Activity> activities = new ArrayList<>();
        for (int round = 0; intent != null && round < 20; round++) {
            Class<?> component = Class.forName(intent.getComponent().getClassName());
            if (Service.class.isAssignableFrom(component))
                Robolectric.buildService(component.asSubclass(Service.class), intent).create().startCommand(0, 1);
            else
                activities.add(Robolectric.buildActivity(component.asSubclass(Activity.class), intent).setup().get());
            Screen.settle();
            intent = shadowOf(app).getNextStartedService();
            if (intent == null)
                intent = shadowOf(app).getNextStartedActivity();
        }
        for (Activity activity : activities)
            if (!activity.isFinishing())
                System.out.println("Activity " + activity.getClass().getSimpleName() + ": "
                        + texts(activity.getWindow().getDecorView(), new ArrayList<>()));
        List<View> windows = Screen.overlays(app);
        for (int i = 0; i < windows.size(); i++)
            System.out.println("Window " + (i + 1) + ": " + texts(windows.get(i), new ArrayList<>()));
        if (windows.isEmpty())
            System.out.println("No floating window is open.");
    }

    /** The texts that a view shows, in layout order. */
    static List<String> texts(View view, List<String> found) {
        if (view.getVisibility() != View.VISIBLE)
            return found;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), found);
        return found;
    }
}
