/*
 * Dialog button handler for a failed send that ends the payment: it cancels the SMS's payment
 * request through the controller and then releases the controller's lock.
 */
package com.velmetro.android;

import android.content.DialogInterface;

import com.velmetro.android.orm.Sms;

/**
 * Cancel after a failed send: cancels the payment request and frees the payment lock.
 */
class SendFailureCancelListener implements DialogInterface.OnClickListener {
    final PaymentRequestController controller;
    final Sms sms;

    SendFailureCancelListener(InternalBroadcastReceiver receiver, PaymentRequestController controller, Sms sms) {
        this.controller = controller;
        this.sms = sms;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The request is canceled before the lock is released, so no new payment can start while
        // the old one is still open.
        controller.cancelPaymentRequest(sms.getPaymentRequestId());
        PaymentRequestController.releaseLock();
    }
}
