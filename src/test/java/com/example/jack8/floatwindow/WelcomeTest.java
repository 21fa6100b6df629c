/*
 * Robolectric tests of the first-run flow. MainActivity starts WebBrowserLauncher when overlays
 * may be drawn, and WelcomePage when they may not. WelcomePage steps through a
 * notification-permission page and an overlay-permission page, where each step can be skipped or
 * granted; the flow ends with the activity finishing. startWelcome must run before the flow
 * helpers because it sets welcome, and tap idles the main looper after each click so page changes
 * are visible.
 */
package com.example.jack8.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    final Application app = RuntimeEnvironment.getApplication();
    WelcomePage welcome;

    /** Starts the app from its launcher without the overlay permission, as after install. */
    void startWelcome() {
        // With overlays denied, MainActivity should start WelcomePage; that page is built from the
        // captured intent so its extras carry over.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomePage.class.getName(), started.getComponent().getClassName());
        welcome = Robolectric.buildActivity(WelcomePage.class, started).setup().get();
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(int id) {
        welcome.findViewById(id).performClick();
        idle();
    }

    @Test
    public void launcherOpensTheFloatingBrowserWithThePermission() {
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(WebBrowserLauncher.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesFollowInOrderAndTheOverlayGrantStartsTheApp() {
        startWelcome();
        tap(R.id.next_btn);
        // The permission request is answered by hand from the last request the shadow recorded.
        tap(R.id.tv_grant_permission_notification);
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // After the grant, the overlay page's grant button exists.
        assertNotNull(welcome.findViewById(R.id.tv_grant_permission));

        // With these permissions and the overlay allowed, the overlay button goes straight on to
        // MainActivity and finishes the welcome page.
        shadowOf(app).grantPermissions("android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.POST_NOTIFICATIONS");
        ShadowSettings.setCanDrawOverlays(true);
        tap(R.id.tv_grant_permission);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void skipMovesOnAndCloseEndsTheFlow() {
        startWelcome();
        tap(R.id.next_btn);
        // Skipping the notification step leads to the overlay page, and skipping that ends the
        // flow.
        tap(R.id.tv_skip_notification_permission);
        assertNotNull(welcome.findViewById(R.id.tv_skip_overlay_permission));
        tap(R.id.tv_skip_overlay_permission);
        assertTrue(welcome.isFinishing());

        // A second startWelcome builds a new page, so close is tested from the first page.
        startWelcome();
        tap(R.id.close_btn);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void overlayRefusedInSettingsShowsTheDialog() {
        startWelcome();
        tap(R.id.next_btn);
        tap(R.id.tv_skip_notification_permission);
        shadowOf(app).grantPermissions("android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.POST_NOTIFICATIONS");
        // The overlay button starts a settings screen for result; with overlays still denied, a
        // cancelled result should show a dialog and keep the activity open.
        tap(R.id.tv_grant_permission);
        shadowOf(welcome).receiveResult(shadowOf(welcome).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(welcome.isFinishing());
    }
}
