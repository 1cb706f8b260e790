package com.velmetro.android;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import com.velmetro.android.orm.DaoSession;
import com.velmetro.android.orm.PaymentRequest;
import com.velmetro.android.orm.PaymentRequestDao;
import com.velmetro.android.orm.Sms;
import com.velmetro.android.orm.SmsStatus;

import java.util.Date;

/**
 * Service created for executing payment requests.
 */
public class PaymentService extends IntentService {
    /**
     * IntentService handles one intent at a time on a worker thread.
     */
    public PaymentService() {
        super("PaymentService");
    }

    /**
     * Sends the SMS messages of the payment request that are not confirmed yet.
     * @param intent Gets intent that has paymentRequestId extra that contains payment request primary key.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // The whole batch is sent under the session lock.
        synchronized (SessionManager.lock) {
            DaoSession daoSession = SessionManager.getSession(getApplicationContext());

            PaymentRequestDao paymentRequestDao = daoSession.getPaymentRequestDao();
            long paymentRequestId = Long.parseLong(intent.getExtras().get("paymentRequestId").toString());
            PaymentRequest paymentRequest = paymentRequestDao.load(paymentRequestId);

            // The timer starts before any SMS is sent, so a stalled request can be reported.
            PaymentTimerManager.getInstance(this).startTimer(paymentRequest.getId());

            for (final Sms sms : paymentRequest.getSmses()) {
                synchronized (this) {
                    // Confirmed SMSes are skipped, so rerunning a partly paid request resends only
                    // the rest.
                    if (sms.getStatus().equals(SmsStatus.CONFIRMED.toString())) {
                        continue;
                    }

                    sms.markAsNew();

                    // Signed payload: project id, SMS id, ICCID, requested amount, currency,
                    // request id and random number, joined by slashes.
                    final String messageFormat = "%s/%s/%s/%s/%s/%s/%s";
                    String message = String.format(
                            messageFormat,
                            paymentRequest.getProjectId(),
                            sms.getId(),
                            new Utilities(getApplicationContext()).getUserIdentifier(),
                            paymentRequest.getRequestedAmount(),
                            paymentRequest.getCurrency(),
                            paymentRequest.getId(),
                            paymentRequest.getRandomNumber()
                    );

                    final Long smsId = sms.getId();

                    String signature = SignatureDecoder.sign(message.getBytes(), false);
                    // The sent text is the SMS's own message, then " MP ", then the signature. The
                    // payload fields themselves are not sent.
                    message = String.format("%s MP %s", sms.getKeyword(), signature);

                    Log.d("wtp", String.format("Sending sms %s", smsId));

                    // Marked sent and persisted before sendTextMessage is called.
                    sms.markAsSent();
                    sms.setSentAt(new Date());

                    daoSession.getSmsDao().update(sms);

                    SmsSendResultReceiver smsSendResultReceiver = new SmsSendResultReceiver(
                            this,
                            smsId
                    );

                    // Each SMS has its own action, so its send result reaches its own receiver alone.
                    String sentAction = "com.velmetro.android.SMS_SENT." + smsId;
                    getApplicationContext().registerReceiver(smsSendResultReceiver, new IntentFilter(sentAction));

                    SmsManager.getDefault().sendTextMessage(
                            sms.getNumber(),
                            null,
                            message,
                            PendingIntent.getBroadcast(
                                    this,
                                    0,
                                    new Intent(sentAction),
                                    0
                            ),
                            null
                    );
                }
            }

            daoSession.getDatabase().close();
        }
    }
}
