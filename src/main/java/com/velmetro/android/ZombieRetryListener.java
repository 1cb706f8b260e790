/*
 * Dialog button handler for a zombie SMS that clears DialogManager's active flag, shows progress
 * and starts PaymentService again for the SMS's payment request.
 */
package com.velmetro.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.velmetro.android.dialogs.DialogManager;
import com.velmetro.android.orm.Sms;

/**
 * Retry: sends the unconfirmed SMS of the payment request again.
 */
class ZombieRetryListener implements DialogInterface.OnClickListener {
    final Context context;
    final Sms sms;

    ZombieRetryListener(InternalBroadcastReceiver receiver, Context context, Sms sms) {
        this.context = context;
        this.sms = sms;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The active flag is cleared before the progress dialog is shown, the same order the wait
        // choice uses.
        DialogManager.getInstance().active = false;
        DialogManager.getInstance().showProgressDialog();
        // The service is started with the context given at construction; only the payment request
        // id is passed to it.
        Intent intent = new Intent(context, PaymentService.class);
        intent.putExtra("paymentRequestId", sms.getPaymentRequestId());
        context.startService(intent);
    }
}
