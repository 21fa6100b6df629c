/*
 * Builds a selectable, scrolling text view of this process's log for debug mode. It runs logcat
 * once when the activity is created and shows whatever was read, or the I/O error in its place.
 */
package com.example.jack8.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows this process's log, for debug mode.
 */
public class LogView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setTextIsSelectable(true);
        StringBuilder log = new StringBuilder();
        try {
            // "-d" dumps the current buffer and exits, so the read loop below ends; "--pid" keeps
            // only this process's lines.
            java.lang.Process logcat = Runtime.getRuntime().exec(
                    new String[]{"logcat", "-d", "--pid=" + Process.myPid()});
            // Reads line by line until end of stream, adding back the newline that readLine
            // strips.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; )
                    log.append(line).append('\n');
            }
        } catch (IOException e) {
            // If the read fails, the error's text is shown in place of the log, and any lines
            // already read are kept.
            log.append(e);
        }
        text.setText(log);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
