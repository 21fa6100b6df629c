/*
 * Holds one process-wide BrowserConfig that callers read through getInstance. load fills it from
 * the first stored Setting row, or, on a first run, stores the config's default values as that
 * row. Because BrowserPage calls load before it opens each window, a browser window sees settings
 * changed since the previous one opened.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

/**
 * The stored browser settings (DataBaseForBrowser.Setting), read again each time a browser window opens.
 */
public final class AppConfig {
    private static AppConfig instance;
    private final BrowserConfig browserConfig = new BrowserConfig();

    /**
     * Synchronized so that two threads calling it first still end up sharing a single instance.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null)
            instance = new AppConfig();
        return instance;
    }

    public BrowserConfig getBrowserConfig() {
        return browserConfig;
    }

    /** Reads the stored settings, storing the defaults first when there are none. Off the main thread. */
    void load(Context context) {
        DataBaseForBrowser.SettingDao dao = DataBaseForBrowser.getInstance(context).settingModel();
        List<DataBaseForBrowser.Setting> stored = dao.getAll();
        // With no stored row, the in-memory defaults stay as they are and are written out; the
        // false and 0 fill two Setting fields that this config does not hold.
        if (stored.isEmpty())
            dao.insert(new DataBaseForBrowser.Setting(browserConfig.homePage, browserConfig.javascriptEnabled,
                    browserConfig.supportZoom, browserConfig.displayZoomControls, false, 0, browserConfig.browserMode));
        else {
            // Only the first row is read, and any further rows are ignored.
            DataBaseForBrowser.Setting setting = stored.get(0);
            browserConfig.homePage = setting.homeLink;
            browserConfig.javascriptEnabled = setting.javascriptEnabled;
            browserConfig.supportZoom = setting.supportZoom;
            browserConfig.displayZoomControls = setting.displayZoomControls;
            browserConfig.browserMode = setting.browserMode;
        }
    }

    /** Opens the settings screen. */
    public void showSettings(Context context, Bundle options) {
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity,
        // such as the service.
        context.startActivity(new Intent(context, Setting.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), options);
    }

    public static final class BrowserConfig {
        public String homePage = "about:blank";
        public boolean javascriptEnabled = true;
        public boolean supportZoom = true;
        public boolean displayZoomControls = false;
        /**
         * Stored as the int value of a UserAgentMode, not as the enum itself.
         */
        public int browserMode = UserAgentMode.DEFAULT.getValue();
    }

    public enum UserAgentMode {
        /**
         * The int values are what goes into the database and the window extras; BrowserPage
         * compares against DESKTOP's 1.
         */
        DEFAULT(0), DESKTOP(1);

        private final int value;

        UserAgentMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
