/*
 * Checks how PermissionHelper reports runtime permissions, the overlay and the battery exemption
 * to its callback. The callback turns each report into one string of the granted, denied and
 * failed arrays, for example "[A][B][]". Settings screens are answered by returnFromSettings with
 * a cancelled result, so the helper must read the state back itself.
 */
package com.example.jack8.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;

import androidx.activity.ComponentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    static final String OVERLAY = "android.settings.action.MANAGE_OVERLAY_PERMISSION";
    static final String BATTERY = "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS";
    static final String AUDIO = "android.permission.MODIFY_AUDIO_SETTINGS";
    static final String CAMERA = "android.permission.CAMERA";

    final List<String> reports = new ArrayList<>();
    final ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class).create();
    final ComponentActivity activity = controller.get();
    final PermissionHelper helper = new PermissionHelper(activity, (granted, denied, failed) ->
            reports.add(Arrays.toString(granted) + Arrays.toString(denied) + Arrays.toString(failed)));

    {
        // Instance initializers run in textual order, so the activity is started and resumed only
        // after helper has been built on the created activity.
        controller.start().resume();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the settings screen that the helper opened, as the user leaving it. */
    void returnFromSettings() {
        // The last started-for-result intent is answered with RESULT_CANCELED, and the looper is
        // idled so the report arrives.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
    }

    @Test
    public void runtimePermissionsReportEachAnswer() {
        shadowOf(activity).grantPermissions(AUDIO);
        // Audio was already granted and camera is answered denied, giving one report with each in
        // its own array.
        helper.requestPermissions(new String[]{AUDIO, CAMERA});
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, new String[]{AUDIO, CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(Arrays.asList("[" + AUDIO + "][" + CAMERA + "][]"), reports);
    }

    @Test
    public void overlayIsGrantedAtOnceOrReadBackAfterTheSettingsScreen() {
        ShadowSettings.setCanDrawOverlays(true);
        // Already allowed, the overlay is reported granted at once. Refused, it opens the settings
        // screen and is reported denied after the return.
        helper.requestOverlayPermission();
        ShadowSettings.setCanDrawOverlays(false);
        helper.requestOverlayPermission();
        returnFromSettings();
        assertEquals(Arrays.asList("[" + OVERLAY + "][][]", "[][" + OVERLAY + "][]"), reports);
    }

    @Test
    public void batteryExemptionIsReadBackAfterTheSettingsScreen() {
        // The exemption turns on while the settings screen is open, so the return reports it
        // granted, and the second request reports granted again.
        helper.requestBatteryOptimization();
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        returnFromSettings();
        helper.requestBatteryOptimization();
        assertEquals(Arrays.asList("[" + BATTERY + "][][]", "[" + BATTERY + "][][]"), reports);
    }

    @Test
    public void settingsScreenThatCannotOpenIsReportedFailed() {
        ShadowSettings.setCanDrawOverlays(false);
        // checkActivities makes starting an unresolved settings screen fail, which the helper must
        // report in the failed array.
        shadowOf(activity.getApplication()).checkActivities(true);
        helper.requestOverlayPermission();
        assertEquals(Arrays.asList("[][][" + OVERLAY + "]"), reports);
    }

    @Test
    public void chainedRequestGivesOneReportWithTheOverlay() {
        shadowOf(activity).grantPermissions(AUDIO, "android.permission.POST_NOTIFICATIONS");
        ShadowSettings.setCanDrawOverlays(true);
        // requestAllPermissions asks for the runtime permissions and then the overlay, yet the
        // callback must fire once.
        helper.requestAllPermissions();
        idle();
        assertEquals(1, reports.size());
        // The runtime answers come in no set order, the overlay after them.
        assertTrue(reports.get(0).contains(AUDIO) && reports.get(0).contains("android.permission.POST_NOTIFICATIONS"));
        assertTrue(reports.get(0).endsWith(", " + OVERLAY + "][][]"));
    }
}
