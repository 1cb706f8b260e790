package com.velmetro.android.dialogs;

import android.view.View;

/**
 * Cancel button handler.
 */
class SecondButtonListener implements View.OnClickListener {
    final PaymentDialogTask owner;

    SecondButtonListener(PaymentDialogTask secondButtonReceiver) {
        this.owner = secondButtonReceiver;
    }

    @Override
    public void onClick(View v) {
        // Runs before dismissing. If the listener throws, the dialog stays open.
        owner.cancelListener.onClick(v);
        owner.manager.paymentDialog.dismiss();
    }
}
