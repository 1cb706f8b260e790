/*
 * Dialog button handler for a zombie SMS that cancels its payment request and releases the
 * controller's lock.
 */
package com.velmetro.android;

import android.content.DialogInterface;

import com.velmetro.android.dialogs.DialogManager;
import com.velmetro.android.orm.Sms;

/**
 * Cancel: cancels the payment request of the unconfirmed SMS and frees the payment lock.
 */
class ZombieCancelListener implements DialogInterface.OnClickListener {
    final PaymentRequestController controller;
    final Sms sms;

    ZombieCancelListener(InternalBroadcastReceiver receiver, PaymentRequestController controller, Sms sms) {
        this.controller = controller;
        this.sms = sms;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The active flag is cleared first, as the other zombie choices also do, before any work
        // starts.
        DialogManager.getInstance().active = false;
        controller.cancelPaymentRequest(sms.getPaymentRequestId());
        // The lock is released only after the request is canceled.
        PaymentRequestController.releaseLock();
    }
}
