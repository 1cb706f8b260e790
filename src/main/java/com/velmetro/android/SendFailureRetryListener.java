/*
 * Dialog button handler for a failed send that starts PaymentService again for the same payment
 * request, with a progress dialog shown while it runs.
 */
package com.velmetro.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.velmetro.android.dialogs.DialogManager;
import com.velmetro.android.orm.Sms;

/**
 * Retry after a failed send: sends the unconfirmed SMS of the payment request again.
 */
class SendFailureRetryListener implements DialogInterface.OnClickListener {
    final Sms sms;

    SendFailureRetryListener(InternalBroadcastReceiver receiver, Sms sms) {
        this.sms = sms;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The application context is taken from DialogManager's current context, so the service
        // start is not tied to the dialog's activity.
        Context context = DialogManager.getInstance().getContext().getApplicationContext();
        DialogManager.getInstance().showProgressDialog();
        // Only the payment request id goes to the service; the SMS object itself is not passed.
        Intent intent = new Intent(context, PaymentService.class);
        intent.putExtra("paymentRequestId", sms.getPaymentRequestId());
        context.startService(intent);
    }
}
