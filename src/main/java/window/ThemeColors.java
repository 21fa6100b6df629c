/*
 * Holds six window colours in memory, read once from a private preferences file when the object is
 * built, with a fixed fallback for each key that has never been stored. Getters and setters touch
 * only the fields, and save() writes all six keys back in one edit, so changes made through the
 * setters reach the file only if save() is called after them.
 */
package window;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The colours that the floating windows are painted with, kept in the app's preferences. The
 * setters change this object only; save() stores them.
 */
public class ThemeColors {
    private final SharedPreferences preferences;
    private int titleBarColor, barColor, bodyColor, footerColor, backgroundColor, sectionTwoColor;

    /**
     * Each colour is read only here, so writes that another instance saves later are not seen by
     * this one; on a fresh install every key is absent and the fallbacks are used.
     */
    public ThemeColors(Context context) {
        preferences = context.getSharedPreferences("theme_colors", Context.MODE_PRIVATE);
        titleBarColor = preferences.getInt("title_bar", 0xFF3F51B5);
        barColor = preferences.getInt("bar", 0xFF3F51B5);
        bodyColor = preferences.getInt("body", 0xFFFFFFFF);
        footerColor = preferences.getInt("footer", 0xFFE0E0E0);
        backgroundColor = preferences.getInt("background", 0xFF9E9E9E);
        sectionTwoColor = preferences.getInt("section_two", 0xFF7986CB);
    }

    public void save() {
        // All six keys go into a single edit, so the file never holds a mix of old and new
        // colours. apply() returns without waiting for the disk write.
        preferences.edit().putInt("title_bar", titleBarColor).putInt("bar", barColor).putInt("body", bodyColor)
                .putInt("footer", footerColor).putInt("background", backgroundColor)
                .putInt("section_two", sectionTwoColor).apply();
    }

    public int getTitleBarColor() {
        return titleBarColor;
    }

    public void setTitleBarColor(int color) {
        titleBarColor = color;
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int color) {
        barColor = color;
    }

    public int getBodyColor() {
        return bodyColor;
    }

    public void setBodyColor(int color) {
        bodyColor = color;
    }

    public int getFooterColor() {
        return footerColor;
    }

    public void setFooterColor(int color) {
        footerColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getSectionTwoColor() {
        return sectionTwoColor;
    }

    public void setSectionTwoColor(int color) {
        sectionTwoColor = color;
    }
}
