/*
 * Callback for the prompt shown in the DEFAULT case. Its buttons set the record's state, and its
 * destroy hook saves that state. Allow sets ALLOW and launches the app; Refuse sets REFUSE. The
 * record is saved in onDestroy only when the checkbox is ticked. If the prompt is closed without
 * pressing either button, the state is still DEFAULT, and that is what gets saved.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.jack8.floatwindow.Window;

import java.util.Map;

class RememberChoiceWindow extends Window.FloatMenu.DialogCallback {
    final Window.FloatMenu menu;
    final Intent intent;
    final DataBaseForBrowser.WebsitePermission record;
    final CheckBox checkBox;
    final Context context;
    final boolean incognito;

    RememberChoiceWindow(Window.FloatMenu menu, Intent intent, DataBaseForBrowser.WebsitePermission record, CheckBox checkBox, Context context, boolean incognito) {
        this.menu = menu;
        this.intent = intent;
        this.record = record;
        this.checkBox = checkBox;
        this.context = context;
        this.incognito = incognito;
    }

    @Override
    public void onCreate(Context context, View view, int page, Map sharedMemory, final Window.FloatMenu menu) {
        Button btn = view.findViewById(R.id.bt_ok);
        btn.setText(R.string.allow);
        btn.setOnClickListener(new AllowClickListener(this, context, menu));

        btn = view.findViewById(R.id.bt_cancel);
        btn.setText(R.string.refuse);
        btn.setVisibility(View.VISIBLE);
        // Refuse only sets the state and closes the prompt, so the requesting menu stays open and
        // nothing is launched.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record.state = DataBaseForBrowser.WebsitePermission.Permission.REFUSE;
                menu.close();
            }
        });
    }

    @Override
    public void onDestroy(Context context, View view, int page, Window.FloatMenu menu) {
        // The checkbox is read when the prompt is torn down, after either button has set the
        // state.
        if (checkBox.isChecked()) {
            ExternalAppPermission.saveDecision(this.context, record, incognito);
        }
    }
}
