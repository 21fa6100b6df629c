package game;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Whether the app may draw its floating windows over other apps. */
public final class OverlayChecker {
    private OverlayChecker() {
    }

    /** Below API 23 the permission is granted at install. */
    public static boolean canDrawOverlay(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
