package com.example.jack8.floatwindow;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import game.OverlayChecker;

/**
 * The welcome flow: a welcome page, then the notification and overlay permission pages, in order.
 * Each page registers itself under its position, and PermissionHelper's results go to the page on
 * screen, which asked.
 */
public class WelcomePage extends AppCompatActivity {
    private final SparseArray<PermissionHelper.ResultCallback> callbacks = new SparseArray<>();
    private PermissionHelper permissionHelper;
    private FrameLayout container;
    private int page = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this, (granted, denied, failed) -> {
            PermissionHelper.ResultCallback callback = callbacks.get(page);
            if (callback != null)
                callback.onResult(granted, denied, failed);
        });
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        showNextPage();
    }

    void setResultCallback(int position, PermissionHelper.ResultCallback callback) {
        callbacks.put(position, callback);
    }

    void removeResultCallback(int position) {
        callbacks.remove(position);
    }

    PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    /** Shows the next page; after the last one the flow ends. */
    void showNextPage() {
        Fragment next;
        switch (++page) {
            case 0: next = WelcomePageFragment.newInstance(page); break;
            case 1: next = NotificationPermissionFragment.newInstance(page); break;
            case 2: next = OverlayPermissionFragment.newInstance(page); break;
            default:
                finish();
                return;
        }
        getSupportFragmentManager().beginTransaction().replace(container.getId(), next).commit();
    }

    /** Leaves the permission on screen ungranted and moves on. */
    void skipPermission() {
        showNextPage();
    }

    /** Once the app may draw its windows, the flow has done its work: the app starts. */
    void refreshPermissionState() {
        if (OverlayChecker.canDrawOverlay(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
