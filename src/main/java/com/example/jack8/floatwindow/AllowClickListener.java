package com.example.jack8.floatwindow;

import android.content.Context;
import android.view.View;

import com.jack8.floatwindow.Window;

/**
 * Allow button of the remember-choice prompt.
 */
class AllowClickListener implements View.OnClickListener {
    final RememberChoiceWindow owner;
    final Context context;
    final Window.FloatMenu menu;

    AllowClickListener(RememberChoiceWindow owner, Context context, Window.FloatMenu menu) {
        this.owner = owner;
        this.context = context;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        // The owner's menu is the window that asked for the launch and is dismissed. The menu
        // field is this prompt, which is closed after.
        // The state must be ALLOW before close() so that onClose saves it.
        owner.record.state = DataBaseForBrowser.WebsitePermission.Permission.ALLOW;
        ExternalAppPermission.allowAndLaunch(context, owner.menu, owner.intent);
        menu.close();
    }
}
