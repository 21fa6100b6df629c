/*
 * Drives a chain of intents inside Robolectric. Each intent aimed at this package is built as a
 * service or an activity, and queued work is settled. The next started service, or failing that
 * the next started activity, becomes the next intent. Intents for other packages or with no
 * component are only printed. The chain stops when no intent is left or after 20 rounds. Then the
 * visible texts of live activities and of every floating window are printed; launcher picks the
 * starting component by its position in the manifest text.
 */
package com.example.jack8.floatwindow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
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

import java.nio.file.Files;
import java.nio.file.Paths;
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
        // Overlays are allowed unless the property is exactly "false", so leaving the property out
        // grants them.
        ShadowSettings.setCanDrawOverlays(!"false".equals(System.getProperty("start.overlay")));
        // Grants every permission the manifest requests, read from the package info with
        // GET_PERMISSIONS.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        String name = System.getProperty("start.activity");
        Intent intent = name == null ? new Intent(Intent.ACTION_MAIN).setComponent(launcher(app))
                : new Intent().setClassName(app, name.contains(".") ? name : app.getPackageName() + "." + name);
        if (System.getProperty("start.text") != null)
            intent.putExtra(Intent.EXTRA_TEXT, System.getProperty("start.text"));
        List<Activity> activities = new ArrayList<>();
        // The round cap stops components that keep starting each other from running forever.
        for (int round = 0; intent != null && round < 20; round++) {
            // Such an intent can't be built here, so it is printed and the next started activity
            // is taken instead.
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("Asks another app: " + intent);
                intent = shadowOf(app).getNextStartedActivity();
                continue;
            }
            Class<?> component = Class.forName(intent.getComponent().getClassName());
            // A service gets create and then one start command with flags 0 and start id 1.
            if (Service.class.isAssignableFrom(component))
                Robolectric.buildService(component.asSubclass(Service.class), intent).create().startCommand(0, 1);
            else
                activities.add(Robolectric.buildActivity(component.asSubclass(Activity.class), intent).setup().get());
            // Settling first lets whatever the component posted start its followers before the
            // queues are read.
            Screen.settle();
            // Started services are taken before started activities in each round.
            intent = shadowOf(app).getNextStartedService();
            if (intent == null)
                intent = shadowOf(app).getNextStartedActivity();
        }
        // Activities that finished themselves are left out of the report.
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

    /** The manifest's launcher activity: the first of them in the manifest, where it has several. */
    static ComponentName launcher(Application app) throws Exception {
        // The manifest is read as plain text from the working directory; it is used only to order
        // the candidates.
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")));
        ActivityInfo first = null;
        // Each name has the package prefix replaced by a quote, so "<package>.MainActivity"
        // becomes "\".MainActivity", which matches an android:name=".MainActivity" entry; the
        // candidate found earliest in the text wins.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0))
            if (first == null || manifest.indexOf(info.activityInfo.name.replace(app.getPackageName(), "\""))
                    < manifest.indexOf(first.name.replace(app.getPackageName(), "\"")))
                first = info.activityInfo;
        return new ComponentName(first.packageName, first.name);
    }

    /** The texts that a view shows, in layout order. */
    static List<String> texts(View view, List<String> found) {
        // A view that is GONE or INVISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return found;
        // Empty texts are skipped, and the rest are gathered in pre-order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), found);
        return found;
    }
}
