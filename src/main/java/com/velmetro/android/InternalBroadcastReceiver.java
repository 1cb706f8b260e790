package com.velmetro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velmetro.android.dialogs.DialogButton;
import com.velmetro.android.dialogs.DialogManager;
import com.velmetro.android.orm.DaoSession;
import com.velmetro.android.orm.Sms;
import com.velmetro.android.resources.Translations;

/**
 * Receiver for events outside SMS verification.
 */
public class InternalBroadcastReceiver extends BroadcastReceiver {
    /**
     * Action string this receiver is registered for.
     */
    public static String internalAction = "com.velmetro.android.receiver.internal";

    /**
     * Cancels existing payment request.
     *
     * @param paymentRequestId Payment request ID.
     * @param context Application context.
     */
    private void cancelPaymentRequest(long paymentRequestId, Context context) {
        // Releasing the payment lock lets requestPayment start another request.
        PaymentRequestController controller = new PaymentRequestController(context);
        controller.cancelPaymentRequest(paymentRequestId);
        PaymentRequestController.releaseLock();
        DialogManager.getInstance().dismissProgressDialog();
    }

    /**
     * After SMS failure check if user wants to retry or cancel this payment request.
     *
     * @param smsId Failed SMS ID.
     * @param context Application context.
     */
    private void handleSmsSendFailure(long smsId, Context context) {
        final PaymentRequestController controller = new PaymentRequestController(context);

        // The progress dialog is closed before the retry/cancel alert takes its place.
        DialogManager.getInstance().dismissProgressDialog();

        synchronized (SessionManager.lock) {
            DaoSession daoSession = SessionManager.getSession(context);

            final Sms sms = daoSession.getSmsDao().load(smsId);

            // The format gets the paid charge amount, the total charge amount and the charge
            // currency, in that order. The translation must have matching placeholders.
            DialogManager.getInstance().showAlert(String.format(
                    Translations.getInstance(context).smsFailure,
                    sms.getPaymentRequest().getPaidChargeAmount(),
                    sms.getPaymentRequest().getChargeAmount(),
                    sms.getPaymentRequest().getChargeCurrency()),
                    new DialogButton(Translations.getInstance(context).retry, new SendFailureRetryListener(this, sms)),
                    new DialogButton(Translations.getInstance(context).cancel, new SendFailureCancelListener(this, controller, sms))
            );

            // The listeners keep the loaded sms entity after the session closes.
            daoSession.getDatabase().close();
        }
    }

    /**
     * Updates information that about one more paid SMS of this payment request.
     * Marks payment request as partial paid or paid.
     *
     * @param smsId Paid SMS ID.
     * @param context Application context.
     * @param skipPaidBroadcast Shall this event be skipped.
     */
    private void handleSmsOk(long smsId, Context context, boolean skipPaidBroadcast) {
        PaymentRequestController controller = new PaymentRequestController(context);

        synchronized (SessionManager.lock) {
            DaoSession daoSession = SessionManager.getSession(context);

            Sms sms = daoSession.getSmsDao().load(smsId);

            // Both the charge total and the paid total grow by this SMS. The request is persisted
            // before the controller marks its status.
            sms.getPaymentRequest().addToPaidChargeAmount(sms.getChargeAmount());
            sms.getPaymentRequest().addToPaidAmount(sms.getAmount());

            daoSession.getPaymentRequestDao().update(sms.getPaymentRequest());

            // Every confirmed SMS marks the request partial paid. The last one is then marked paid
            // as well.
            controller.markPartialPaid(sms.getPaymentRequestId());

            // Paid once the accumulated paid amount reaches the requested amount, not the charge
            // amount.
            if (sms.getPaymentRequest().getPaidAmount() >= sms.getPaymentRequest().getRequestedAmount()) {
                controller.markPaid(sms.getPaymentRequestId(), skipPaidBroadcast);
                // The payment lock is released only on full payment, not after each SMS.
                PaymentRequestController.releaseLock();
                // skipPaidBroadcast also suppresses the progress dismissal and the success alert.
                if (!skipPaidBroadcast) {
                    DialogManager.getInstance().dismissProgressDialog();
                    DialogManager.getInstance().showAlert(
                            Translations.getInstance(context).paymentSuccessful,
                            new DialogButton("OK", null)
                    );
                }
            }

            daoSession.getDatabase().close();
        }
    }

    /**
     * When payment request execution is longer than expected, user decides what to do next: wait, cancel or retry failed SMS.
     *
     * @param smsId Zombie SMS ID.
     * @param context Application context.
     */
    private void handleSmsZombie(long smsId, Context context) {
        final PaymentRequestController controller = new PaymentRequestController(context);

        // The active flag lets only one zombie dialog appear, and only while the progress dialog
        // is showing. It is set before any further work so a repeated broadcast is ignored.
        if (!DialogManager.getInstance().active && DialogManager.getInstance().isProgressShowing()) {
            DialogManager.getInstance().active = true;

            DialogManager.getInstance().dismissProgressDialog();
            // The timer is stopped while the user decides, so no further zombie events fire.
            PaymentTimerManager.getInstance(context).stopTimer();

            synchronized (SessionManager.lock) {
                DaoSession daoSession = SessionManager.getSession(context);

                final Sms sms = daoSession.getSmsDao().load(smsId);

                DialogManager.getInstance().showAlert(String.format(
                        Translations.getInstance(context).zombieSmsFound,
                        sms.getPaymentRequest().getPaidChargeAmount(),
                        sms.getPaymentRequest().getChargeAmount(),
                        sms.getPaymentRequest().getChargeCurrency()),
                        new DialogButton(Translations.getInstance(context).wait, new ZombieWaitListener(this, context, sms)),
                        new DialogButton(Translations.getInstance(context).cancel, new ZombieCancelListener(this, controller, sms)),
                        new DialogButton(Translations.getInstance(context).retry, new ZombieRetryListener(this, context, sms))
                );

                daoSession.getDatabase().close();
            }
        }
    }

    /**
     * Receivers which type of event is needed to be run.
     *
     * Types:
     * InternalBroadcastType.PAYMENT_REQUEST_CANCEL Payment request is requested to be cancelled.
     * InternalBroadcastType.SMS_OK Single SMS success.
     * InternalBroadcastType.SMS_SEND_FAILURE Single SMS failure.
     * InternalBroadcastType.SMS_ZOMBIE Payment request takes longer than expected.
     *
     * @param context Application context.
     * @param intent Received intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Uses the application context so nothing keeps the sending component alive.
        context = context.getApplicationContext();

        // The type extra must be an InternalBroadcastType. A missing type makes the switch throw
        // NullPointerException.
        InternalBroadcastType broadcastType = (InternalBroadcastType) intent.getExtras().get("type");

        switch (broadcastType) {
            case PAYMENT_REQUEST_CANCEL:
                // Ids are read through toString, so both numeric and string extras parse.
                cancelPaymentRequest(Long.parseLong(intent.getExtras().get("paymentRequestId").toString()), context);
                break;
            case SMS_SEND_FAILURE:
                handleSmsSendFailure(
                        Long.parseLong(intent.getExtras().get("smsId").toString()),
                        context
                );
                break;
            case SMS_OK:
                // An absent flag counts as false.
                boolean skipPaidBroadcast = (
                        intent.hasExtra("skipPaymentRequestPaidBroadcast") &&
                        (Boolean) intent.getExtras().get("skipPaymentRequestPaidBroadcast"));

                handleSmsOk(Long.parseLong(intent.getExtras().get("smsId").toString()), context, skipPaidBroadcast);

                break;
            case SMS_ZOMBIE:
                handleSmsZombie(
                        Long.parseLong(intent.getExtras().get("smsId").toString()),
                        context
                );
                break;
        }
    }
}
