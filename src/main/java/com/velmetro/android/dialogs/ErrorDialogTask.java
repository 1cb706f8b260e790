/*
 * Shows an error dialog built from a PaymentDialog around a plain DialogLayout; it is not stored
 * on the manager, so none of the manager's dismiss methods reach it.
 */
package com.velmetro.android.dialogs;

import android.app.Dialog;

import com.velmetro.android.ui.dialog.DialogLayout;

class ErrorDialogTask implements Runnable {
    final DialogManager manager;

    ErrorDialogTask(DialogManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Dialog dialog = new PaymentDialog(manager.contextRef.get(), new DialogLayout(manager.contextRef.get()));
        dialog.show();
    }
}
