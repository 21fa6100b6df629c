/*
 * Requests runtime permissions, the draw-over-other-apps permission and an exemption from battery
 * optimization, and reports each outcome as an action or permission string sorted into granted,
 * denied or failed. All three activity-result launchers are registered in the constructor, so the
 * helper has to be built before the activity is started. Each request fills the shared lists and
 * dispatchResults hands them to the callback once, then empties them. In chained mode the
 * runtime-permission result does not dispatch; it starts the overlay request, and both outcomes
 * arrive together in one callback.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PermissionHelper {
    private final ComponentActivity activity;
    /**
     * These lists are shared by every request path and persist across launcher callbacks until
     * dispatchResults clears them.
     */
    private final List granted=new ArrayList<String>();
    private final List denied=new ArrayList<String>();
    private final List failed=new ArrayList<String>();
    private ResultCallback callback;
    private final ActivityResultLauncher<Intent> overlayLauncher;
    private final ActivityResultLauncher<Intent> batteryLauncher;
    private final ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * When true, a finished runtime-permission request continues to the overlay request instead of
     * reporting.
     */
    private boolean chained=false;
    public interface ResultCallback{
        /* 权限结果回调 - granted授予, denied拒绝, failed启动失败 */
        void onResult(String[] granted,String[] denied,String[] failed);
    }
    public PermissionHelper(ComponentActivity activity,ResultCallback callback){
        this.activity=activity;
        this.callback=callback;
        overlayLauncher=activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // The ActivityResult is ignored; the permission state is re-read from the system
                // after the settings screen returns.
                if(Settings.canDrawOverlays(activity)){granted.add("android.settings.action.MANAGE_OVERLAY_PERMISSION");}
                else{denied.add("android.settings.action.MANAGE_OVERLAY_PERMISSION");}
                dispatchResults();
            }
        });
        batteryLauncher=activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if(isIgnoringBatteryOptimizations(activity)){granted.add("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");}
                else{denied.add("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");}
                dispatchResults();
            }
        });
        permissionLauncher=activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),new ActivityResultCallback<Map<String,Boolean>>() {
            @Override
            public void onActivityResult(Map<String,Boolean> grantResults) {
                // Each requested permission name maps to whether it was granted.
                for(Map.Entry<String,Boolean> entry :grantResults.entrySet()){
                    if(entry.getValue()){granted.add(entry.getKey());}
                    else{denied.add((entry.getKey()));}
                }
                // Returning here keeps the runtime results in the lists, so the overlay path's
                // dispatch reports them together with the overlay outcome.
                if(chained){requestOverlayPermission();return;}
                dispatchResults();
            }
        });
    }
    /**
     * Copies the lists into arrays before calling back, then clears them after the callback
     * returns so the next request starts empty.
     */
    private void dispatchResults() {
        String[] g=new String[granted.size()];
        String[] d=new String[denied.size()];
        String[] f=new String[failed.size()];
        granted.toArray(g);
        denied.toArray(d);
        failed.toArray(f);
        callback.onResult(g,d,f);
        granted.clear();
        denied.clear();
        failed.clear();
    }
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        int v=Build.VERSION.SDK_INT;
        // Before Android M there is no battery optimization, so the app counts as already exempt.
        if(v<Build.VERSION_CODES.M){return true;}
        PowerManager power=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
        return power.isIgnoringBatteryOptimizations(context.getPackageName());
    }
    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public PermissionHelper setChained(boolean chained){
        this.chained=chained;
        return this;
    }
    public void requestBatteryOptimization() {
        // When already exempt, reports granted at once without opening the settings screen.
        if(isIgnoringBatteryOptimizations(activity)){granted.add("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");dispatchResults();return;}
        try{
            batteryLauncher.launch(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,Uri.parse("package:"+activity.getPackageName())));
        }
        catch(Exception e){
            // Reached when launching throws, for example if no activity handles the intent.
            failed.add("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
            dispatchResults();
        }
    }
    public void requestOverlayPermission() {
        // Below Android M, or when overlay drawing is already allowed, the request is reported as
        // granted at once.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M||Settings.canDrawOverlays(activity)){granted.add("android.settings.action.MANAGE_OVERLAY_PERMISSION");dispatchResults();return;}
        try{overlayLauncher.launch(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,Uri.parse("package:"+activity.getPackageName())));}
        catch(Exception e){
            // Retries with this literal action string before giving up and reporting the request
            // as failed.
            try {overlayLauncher.launch(new Intent("android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION",Uri.parse("package:"+activity.getPackageName())));}
            catch(Exception e2){
                failed.add("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                dispatchResults();
            }
        }
    }
    public void requestAllPermissions(){
        ArrayList<String> permissions=new ArrayList<String>();
        // On an API 33 device the array holds two entries, MODIFY_AUDIO_SETTINGS and
        // POST_NOTIFICATIONS; on older devices it holds only the first.
        permissions.add("android.permission.MODIFY_AUDIO_SETTINGS");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            permissions.add("android.permission.POST_NOTIFICATIONS");
        }
        String[] permissions_arr=new String[permissions.size()];
        permissions.toArray(permissions_arr);
        // Set before launching so the result callback goes on to the overlay request.
        setChained(true);
        permissionLauncher.launch(permissions_arr);
    }
    /**
     * Leaves chained as it is, so whether the overlay request follows depends on the flag's
     * current value.
     */
    public void requestPermissions(String[] p){permissionLauncher.launch(p);}
}
