package com.example.jack8.floatwindow;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jack8.floatwindow.Window.FloatMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.calc.ExpressionConverter;

/**
 * The foreground service that holds the floating windows. Its start intent's "intent" extra says
 * what to open: 0 reopens the windows saved in DataBase, 1 a browser, 2 an incognito browser, 64
 * a calculator. Each window it opens, but an incognito browser, has a WorkingWindow row (its
 * launcher's class as the URI's first path segment) that follows its place, size and mode until it
 * is closed.
 */
public class FloatServer extends Service {
    static final int RESTORE = 0;
    static final int BROWSER = 1;
    static final int INCOGNITO_BROWSER = 2;
    static final int CALCULATOR = 64;
    private static final String CHANNEL = "float_windows";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(1, notification());
        int what = intent == null ? RESTORE : intent.getIntExtra("intent", RESTORE);
        if (what == CALCULATOR)
            openCalculator(intent);
        else if (what == BROWSER || what == INCOGNITO_BROWSER)
            new BrowserPage(this, intent, what == INCOGNITO_BROWSER).open(builder(intent));
        else
            restore();
        return START_NOT_STICKY;
    }

    private Notification notification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else
            builder = new Notification.Builder(this);
        return builder.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(getString(R.string.app_name)).build();
    }

    /** Takes the saved rows out of the table and starts their launchers again, in order. */
    private void restore() {
        final DataBase.DataItemDao dao = DataBase.getInstance(this).dataModel();
        WindowStateUtils.backgroundExecutor.execute(() -> {
            final List<String> uris = new ArrayList<>();
            for (DataBase.DataItem item : dao.getAll())
                uris.add(item.data);
            dao.deleteAll();
            WindowStateUtils.mainHandler.post(() -> WindowStateUtils.recoverActivities(FloatServer.this, uris.iterator()));
        });
    }

    /** A builder placed where the start intent's extras say. */
    FloatMenu.FloatMenuBuilder builder(Intent intent) {
        return new WindowStateUtils.WindowIntentParser(intent).buildWindow(this, (WindowManager) getSystemService(Context.WINDOW_SERVICE));
    }

    /** Keeps a WorkingWindow row for the window, with these extras, until it is closed. */
    void keep(final FloatMenu window, Class<?> launcher, Map<String, String> extras) {
        final String uri = WindowStateUtils.buildUri(new String[]{launcher.getName()}, window, this, extras);
        final DataBase.DataItemDao dao = DataBase.getInstance(this).dataModel();
        WindowStateUtils.backgroundExecutor.execute(() -> dao.insert(new DataBase.DataItem(window.getId(), uri)));
    }

    /** Drops the window's WorkingWindow row. */
    void forget(final FloatMenu window) {
        final DataBase.DataItemDao dao = DataBase.getInstance(this).dataModel();
        WindowStateUtils.backgroundExecutor.execute(() -> dao.deleteById(window.getId()));
    }

    /**
     * A window listener that keeps the window's row, with these extras, when it opens, moves, is
     * resized or changes mode, and forgets it when it closes.
     */
    FloatMenu.WindowListener keepWhileOpen(final Class<?> launcher, final Map<String, String> extras) {
        return new FloatMenu.WindowListener() {
            @Override
            public void onCreated(FloatMenu menu) {
                keep(menu, launcher, extras);
            }

            @Override
            public void onChanged(FloatMenu menu) {
                keep(menu, launcher, extras);
            }

            @Override
            public void onClosed(FloatMenu menu) {
                forget(menu);
            }
        };
    }

    private void openCalculator(Intent intent) {
        builder(intent)
                .setLayouts(new int[]{R.layout.calculator})
                .setTitles(new String[]{getString(R.string.calculator)})
                .setCallback(new FloatMenu.DialogCallback() {
                    @Override
                    public void onCreate(Context context, View view, int page, Map sharedMemory, FloatMenu menu) {
                        final TextView result = view.findViewById(R.id.result);
                        final ExpressionConverter converter = new ExpressionConverter();
                        ((EditText) view.findViewById(R.id.expression)).addTextChangedListener(new AfterTextChanged() {
                            @Override
                            public void afterTextChanged(Editable s) {
                                result.setText(s.length() == 0 ? "" : converter.convert(s.toString()));
                            }
                        });
                    }
                })
                .setWindowListener(keepWhileOpen(CalculatorLauncher.class, new HashMap<String, String>()))
                .show();
    }
}
