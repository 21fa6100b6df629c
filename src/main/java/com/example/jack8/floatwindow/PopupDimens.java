/*
 * Reads and writes window sizes and two on/off options in one private SharedPreferences file, and
 * each getter supplies a default when its key was never stored. The border, padding, margin,
 * elevation, footer, title style and colour getters never read the file: they return fixed values,
 * or for the colour the current ThemeColors background. Every setter writes with apply(), so the
 * next get in the process sees the new value at once while the disk write happens later.
 * FloatMenuBuilder's constructor reads the bar, title and button sizes, the border width and the
 * alpha, and scales the dp sizes by screen density.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import window.ThemeColors;

/**
 * The sizes of the floating windows, in dp, kept in the app's preferences: what Setting saves is
 * what the next window is built with.
 */
public final class PopupDimens {
    /**
     * Name of the one preferences file that every getter and setter here uses; changing it makes
     * all stored values read as their defaults.
     */
    static final String PREFERENCES = "popup_dimens";

    private PopupDimens() {
    }

    /**
     * Opened on every call; the platform returns the same SharedPreferences object for one name
     * within the process, so a value put by one call is seen by the next.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns defaultValue when the key is absent; a key stored under another type makes getInt
     * throw ClassCastException.
     */
    private static int get(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    private static void put(Context context, String key, int value) {
        // apply() updates the in-memory map at once and writes to disk asynchronously, without
        // reporting a failed write.
        preferences(context).edit().putInt(key, value).apply();
    }

    /** Window opacity, from 0 (clear) to 1000 (opaque). */
    public static int getAlpha(Context context) {
        // Default 1000 is fully opaque; FloatMenu divides by 1000 for the window alpha, so a
        // stored 500 gives 0.5. No range is enforced here.
        return get(context, "alpha", 1000);
    }

    public static void setAlpha(Context context, int alpha) {
        put(context, "alpha", alpha);
    }

    public static int getButtonHeight(Context context) {
        // Stored in dp; at density 2 FloatMenuBuilder turns the default 30 into 60 px.
        return get(context, "button_height", 30);
    }

    public static void setButtonHeight(Context context, int height) {
        put(context, "button_height", height);
    }

    public static int getButtonWidth(Context context) {
        return get(context, "button_width", 40);
    }

    public static void setButtonWidth(Context context, int width) {
        put(context, "button_width", width);
    }

    /** Height of the size bar at a window's foot. */
    public static int getBarHeight(Context context) {
        return get(context, "bar_height", 10);
    }

    public static void setBarHeight(Context context, int height) {
        put(context, "bar_height", height);
    }

    /** Width of one page title in the title bar. */
    public static int getTitleBarWidth(Context context) {
        return get(context, "title_bar_width", 80);
    }

    public static void setTitleBarWidth(Context context, int width) {
        put(context, "title_bar_width", width);
    }

    public static int getTitleBarHeight(Context context) {
        return get(context, "title_bar_height", 30);
    }

    public static void setTitleBarHeight(Context context, int height) {
        put(context, "title_bar_height", height);
    }

    public static boolean getOptionOne(Context context) {
        return preferences(context).getBoolean("option_one", false);
    }

    public static void setOptionOne(Context context, boolean value) {
        preferences(context).edit().putBoolean("option_one", value).apply();
    }

    public static boolean getOptionTwo(Context context) {
        return preferences(context).getBoolean("option_two", false);
    }

    public static void setOptionTwo(Context context, boolean value) {
        preferences(context).edit().putBoolean("option_two", value).apply();
    }

    /** Height of the footer bar under a window's size bar, 0 for none. */
    public static int getBottomBarHeight(Context context) {
        // Fixed at 0, which matches FloatMenu's rule of adding a footer only for a positive
        // height.
        return 0;
    }

    public static int getBorderWidth(Context context) {
        // 1 dp; the builder scales it by density, and FloatMenu adds it to the padding on every
        // side.
        return 1;
    }

    /** Typeface style of the page titles. */
    public static int getWindowStyle(Context context) {
        return Typeface.BOLD;
    }

    /** The window frame colour. */
    public static int getBackground(Context context) {
        // A new ThemeColors is built on each call, so the colour follows the theme at the time of
        // the call.
        return new ThemeColors(context).getBackgroundColor();
    }

    public static int getPaddingLeft(Context context) {
        return 8;
    }

    public static int getPaddingTop(Context context) {
        return 8;
    }

    public static int getPaddingRight(Context context) {
        return 8;
    }

    public static int getPaddingBottom(Context context) {
        return 8;
    }

    public static int getMarginBottom(Context context) {
        return 8;
    }

    public static int getElevation(Context context) {
        return 4;
    }
}
