/*
 * Polls one payment request on each timer run, holding SessionManager's monitor for the whole
 * check. A paid or canceled request cancels the task. An unsettled request counts toward
 * ZOMBIE_POLLS, and past that limit the first unconfirmed SMS of the request is broadcast to the
 * app's own receiver as SMS_ZOMBIE. Every run closes the connection it opened before it releases
 * the monitor.
 */
package com.velmetro.android;

import android.content.Context;
import android.content.Intent;

import com.velmetro.android.orm.DaoSession;
import com.velmetro.android.orm.PaymentRequest;
import com.velmetro.android.orm.PaymentRequestStatus;
import com.velmetro.android.orm.Sms;

import java.util.TimerTask;

/**
 * Watches a running payment request (PaymentTimerManager runs it every 10 seconds). Once the
 * request is still unpaid after ZOMBIE_POLLS runs, its first unconfirmed SMS is reported as
 * SMS_ZOMBIE. A paid or canceled request ends the polling.
 */
public class PaymentStatusPoller extends TimerTask {
    /**
     * At the 10-second period this is a minute: runs 1 to 6 only count, and run 7 sends the first
     * report.
     */
    static final int ZOMBIE_POLLS = 6;

    private final Context context;
    private final long paymentRequestId;
    /**
     * Grows only on runs that find the request unsettled and is never reset, so every unsettled
     * run after the seventh reports again.
     */
    private int polls = 0;

    public PaymentStatusPoller(Context context, long paymentRequestId) {
        this.context = context;
        this.paymentRequestId = paymentRequestId;
    }

    @Override
    public void run() {
        synchronized (SessionManager.lock) {
            DaoSession daoSession = SessionManager.getSession(context);
            PaymentRequest paymentRequest = daoSession.getPaymentRequestDao().load(paymentRequestId);
            String status = paymentRequest.getStatus();

            // The status text is compared with the enum names; cancel() stops later runs, but this
            // run still reaches the close below.
            if (status.equals(PaymentRequestStatus.PAID.toString()) || status.equals(PaymentRequestStatus.CANCELED.toString())) {
                cancel();
            } else if (++polls > ZOMBIE_POLLS) {
                // Only the first unconfirmed SMS is reported; break ends the loop after one
                // broadcast, and none is sent if every SMS is confirmed.
                for (Sms sms : paymentRequest.getSmses()) {
                    if (!sms.isConfirmed()) {
                        Intent zombie = new Intent(InternalBroadcastReceiver.internalAction);
                        // Limiting the intent to this package keeps the broadcast inside the app.
                        zombie.setPackage(context.getPackageName());
                        zombie.putExtra("type", InternalBroadcastType.SMS_ZOMBIE);
                        zombie.putExtra("smsId", sms.getId());
                        context.sendBroadcast(zombie);
                        break;
                    }
                }
            }
            // getSession opens a new connection on every call, so each run must close its own.
            daoSession.getDatabase().close();
        }
    }
}
