/*
 * Builds the payment dialog on the manager's handler thread, fills its amount view and wires its
 * two buttons to the caller's listeners.
 */
package com.velmetro.android.dialogs;

import android.app.Activity;
import android.view.View;

import com.velmetro.android.ui.payment.PaymentLayout;

class PaymentDialogTask implements Runnable {
    final DialogManager manager;

    final double amount;

    final String currency;
    final String label;
    /**
     * Runs before the dialog is dismissed when the primary button is pressed; cancelListener does
     * the same for the secondary button.
     */
    final View.OnClickListener confirmListener;
    final View.OnClickListener cancelListener;

    PaymentDialogTask(DialogManager manager,  double amount, String currency, String label, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        this.manager = manager;
        this.amount = amount;
        this.currency = currency;
        this.label = label;

        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    @Override
    public void run() {
        // Stored before the button listeners are created, because each listener's constructor
        // copies manager.paymentDialog as the dialog it will dismiss.
        manager.paymentDialog = new PaymentDialog(manager.contextRef.get(), new PaymentLayout(manager.contextRef.get()));
        ((PaymentLayout) manager.paymentDialog.layout).amountView.showAmounts(amount, currency, label);
        ((PaymentLayout) manager.paymentDialog.layout).buttonBar.primaryButton.setOnClickListener(new FirstButtonListener(this));
        ((PaymentLayout) manager.paymentDialog.layout).buttonBar.secondaryButton.setOnClickListener(new SecondButtonListener(this));

        // Don't show the dialog when the activity is finishing
        if(!((Activity) DialogManager.getInstance().getContext()).isFinishing()) {
            // When the activity is finishing, the dialog is still built and stored on the manager;
            // only show is skipped.
            manager.paymentDialog.show();
        }
    }
}
