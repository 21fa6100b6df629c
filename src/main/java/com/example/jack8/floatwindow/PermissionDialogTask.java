/*
 * Brings a looked-up record back to the main thread, where run hands it to handleDecision together
 * with the lookup task's saved arguments.
 */
package com.example.jack8.floatwindow;

class PermissionDialogTask implements Runnable {
    final PermissionLookupTask owner;
    final DataBaseForBrowser.WebsitePermission record;

    PermissionDialogTask(PermissionLookupTask owner, DataBaseForBrowser.WebsitePermission record) {
        this.owner = owner;
        this.record = record;
    }

    @Override
    public void run() {
        ExternalAppPermission.handleDecision(owner.context, owner.menu, owner.intent, owner.dangerous, record, owner.incognito);
    }
}
