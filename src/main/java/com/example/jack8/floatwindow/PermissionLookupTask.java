/*
 * Runs on the background executor and looks up the stored OPEN_EXTERNAL_APP permission for one
 * domain in normal or incognito storage. It then posts the result to the main handler as a
 * PermissionDialogTask, which reads this object's fields.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.content.Intent;

import com.jack8.floatwindow.Window;

class PermissionLookupTask implements Runnable {
    final Context context;
    final String domain;
    final boolean incognito;
    final Window.FloatMenu menu;
    final Intent intent;
    final boolean dangerous;

    PermissionLookupTask(Context context, String domain, boolean incognito, Window.FloatMenu menu, Intent intent, boolean dangerous) {
        this.context = context;
        this.domain = domain;
        this.incognito = incognito;
        this.menu = menu;
        this.intent = intent;
        this.dangerous = dangerous;
    }

    @Override
    public void run() {
        DataBaseForBrowser database = DataBaseForBrowser.getInstance(context);
        DataBaseForBrowser.WebsitePermissionDao dao = database.websitePermissionModel();
        // This is the only database read in the launch path, which is why the task runs off the
        // main thread.
        final DataBaseForBrowser.WebsitePermission record = dao.findPermission(domain, WebBrowserRequestPermission.PermissionType.OPEN_EXTERNAL_APP.getId(), incognito);
        DataBaseForBrowser.WebsitePermission newRecord;
        // When nothing is stored, a placeholder with row id -1 and state DEFAULT is used instead,
        // so the prompt is shown and saveDecision knows to insert.
        if (record != null)
            newRecord = record;
        else
            newRecord = new DataBaseForBrowser.WebsitePermission(-1, domain, WebBrowserRequestPermission.PermissionType.OPEN_EXTERNAL_APP.getId(), DataBaseForBrowser.WebsitePermission.Permission.DEFAULT);

        // Any UI work happens only after this hand-off to the main thread.
        WindowStateUtils.mainHandler.post(new PermissionDialogTask(this, newRecord));
    }
}
