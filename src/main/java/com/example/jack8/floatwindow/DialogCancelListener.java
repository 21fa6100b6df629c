/*
 * Cancel handler for the dialog PermissionCallback shows when permission requests fail; cancelling
 * only dismisses that dialog.
 */
package com.example.jack8.floatwindow;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final PermissionCallback permissionCallback;

    DialogCancelListener(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
