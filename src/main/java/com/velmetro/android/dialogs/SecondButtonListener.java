package com.velmetro.android.dialogs;

import android.view.View;

/**
 * Cancel button handler.
 */
class SecondButtonListener implements View.OnClickListener {
    final PaymentDialogTask owner;
    // The dialog being built when this listener is made, so a newer dialog stays open.
    final PaymentDialog dialog;

    SecondButtonListener(PaymentDialogTask task) {
        this.owner = task;
        this.dialog = task.manager.paymentDialog;
    }

    @Override
    public void onClick(View v) {
        // Runs before dismissing. If the listener throws, the dialog stays open.
        owner.cancelListener.onClick(v);
        dialog.dismiss();
    }
}
