/*
 * Handles a request to open an external app for a domain. checkAndLaunch runs PermissionLookupTask
 * on the background executor to read the stored OPEN_EXTERNAL_APP record. The result comes back to
 * the main thread through PermissionDialogTask, and handleDecision acts on it. When no choice is
 * stored yet, a prompt with a RememberChoiceWindow callback asks the user. That callback may later
 * write the answer through saveDecision.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jack8.floatwindow.Window;

public abstract class ExternalAppPermission {
    /**
     * The requesting menu is closed only on the ALLOW path. On REFUSE, and while the prompt is
     * open, it stays on screen.
     */
    static void handleDecision(final Context context, final Window.FloatMenu menu, final Intent intent, boolean dangerous, final DataBaseForBrowser.WebsitePermission record, final boolean incognito) {
        switch (record.state) {
            case DEFAULT: {
                View layout = LayoutInflater.from(context).inflate(R.layout.permission_message, null);
                final CheckBox checkBox = layout.findViewById(R.id.checkbox);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setText(R.string.remember_the_choice);

                TextView message = layout.findViewById(R.id.message);
                // The dangerous flag only chooses which of the two message strings the prompt
                // shows.
                message.setText(context.getString(dangerous ? R.string.open_this_time_only : R.string.allow_this_time_only));

                WindowStateUtils.createBuilder(context, layout, menu)
                        .setTitles(new String[] { context.getString(R.string.permission_dialog_title) })
                        .setCallback(new RememberChoiceWindow(menu, intent, record, checkBox, context, incognito))
                        .show();
                break;
            }
            case ALLOW:
                allowAndLaunch(context, menu, intent);
                break;
            case REFUSE:
                break;
        }
    }

    /**
     * The requesting menu is closed first, and then the intent is started from the given context.
     */
    static void allowAndLaunch(Context context, Window.FloatMenu menu, Intent intent) {
        menu.close();
        context.startActivity(intent);
    }

    public static void checkAndLaunch(final Context context, final Window.FloatMenu menu, final String domain, final boolean incognito, final Intent intent, final boolean dangerous) {
        WindowStateUtils.backgroundExecutor.execute(new PermissionLookupTask(context, domain, incognito, menu, intent, dangerous));
    }

    static void saveDecision(final Context context, final DataBaseForBrowser.WebsitePermission record, final boolean incognito) {
        WindowStateUtils.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DataBaseForBrowser database = DataBaseForBrowser.getInstance(context);

                DataBaseForBrowser.WebsitePermissionDao dao = database.websitePermissionModel();
                // A row id of -1 marks a record that was never stored. Such a record gets row id 0
                // and goes through updateEntryIfChanged, while a stored record is updated
                // directly.
                if (record.rowId != -1) {
                    dao.updateEntry(record, incognito);
                }
                else {
                    record.rowId = 0;
                    dao.updateEntryIfChanged(record, incognito);
                }
            }
        });
    }
}
