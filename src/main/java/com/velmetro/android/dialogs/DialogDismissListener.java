/*
 * Resets the screen orientation, through the manager's handler, each time an alert built by
 * DialogManager.showAlert is dismissed, however it was closed.
 */
package com.velmetro.android.dialogs;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final DialogManager manager;

    DialogDismissListener(DialogManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        manager.unlockOrientation();
    }
}
