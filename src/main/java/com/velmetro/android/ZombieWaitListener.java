/*
 * Dialog button handler for a zombie SMS that sends nothing: it clears the active flag, shows
 * progress and starts the timer again for the SMS's payment request.
 */
package com.velmetro.android;

import android.content.Context;
import android.content.DialogInterface;

import com.velmetro.android.dialogs.DialogManager;
import com.velmetro.android.orm.Sms;

/**
 * Wait: keeps the payment running, with progress shown, and watches it anew.
 */
class ZombieWaitListener implements DialogInterface.OnClickListener {
    final Context context;
    final Sms sms;

    ZombieWaitListener(InternalBroadcastReceiver receiver, Context context, Sms sms) {
        this.context = context;
        this.sms = sms;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogManager.getInstance().active = false;
        DialogManager.getInstance().showProgressDialog();
        // Only status polling resumes here, through the timer that PaymentTimerManager keeps for
        // this context.
        PaymentTimerManager.getInstance(context).startTimer(sms.getPaymentRequestId());
    }
}
