/*
 * Creates and shows a progress dialog with the translated payment-in-progress message, storing it
 * on the manager so isProgressShowing and dismissProgressDialog see it.
 */
package com.velmetro.android.dialogs;

import android.app.ProgressDialog;

import com.velmetro.android.resources.Translations;

class ProgressDialogTask implements Runnable {
    final DialogManager manager;

    ProgressDialogTask(DialogManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.progressDialog = new ProgressDialog(manager.contextRef.get());
        manager.progressDialog.setMessage(Translations.getInstance(manager.getContext()).paymentInProgress);
        // With both back and outside touches blocked, only dismissProgressDialog closes it.
        manager.progressDialog.setCancelable(false);
        manager.progressDialog.setCanceledOnTouchOutside(false);
        manager.progressDialog.show();
    }
}
