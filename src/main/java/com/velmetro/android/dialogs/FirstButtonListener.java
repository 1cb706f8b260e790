package com.velmetro.android.dialogs;

import android.view.View;

/**
 * Confirm button handler.
 */
class FirstButtonListener implements View.OnClickListener {
    final PaymentDialogTask owner;

    FirstButtonListener(PaymentDialogTask firstButtonReceiver) {
        this.owner = firstButtonReceiver;
    }

    @Override
    public void onClick(View v) {
        // Runs before dismissing. If the listener throws, the dialog stays open.
        owner.confirmListener.onClick(v);
        owner.manager.paymentDialog.dismiss();
    }
}
