package com.velmetro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.velmetro.android.orm.DaoSession;
import com.velmetro.android.orm.Sms;

/**
 * Processes incoming payment confirmation SMS messages.
 */
public class IncomingSMSReceiver extends BroadcastReceiver {
    /**
     * @param context Application context.
     * @param intent  Received intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The lock is held for the whole broadcast so no other holder uses the database session
        // meanwhile.
        synchronized (SessionManager.lock) {
            DaoSession daoSession = SessionManager.getSession(context);
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");

            for (Object pduObj : pdus) {
                byte[] pdu = (byte[]) pduObj;
                SmsMessage smsMessage = SmsMessage.createFromPdu(pdu);
                // Expected format is "WTP <smsId> <signature>". Split limit 3 keeps any further
                // spaces inside the signature.
                if (smsMessage.getMessageBody().startsWith("WTP ")) {
                    String[] message = smsMessage.getMessageBody().split(" ", 3);
                    // A message not of the form "WTP <number> <signature>" is skipped.
                    if (message.length != 3) {
                        continue;
                    }

                    long smsId;
                    try {
                        smsId = Long.parseLong(message[1]);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    String signature = message[2];

                    Sms sms = daoSession.getSmsDao().load(smsId);

                    if (sms == null) {
                        daoSession.getDatabase().close();
                        return;
                    }

                    // An already confirmed SMS is still consumed by aborting the broadcast, so
                    // later receivers don't get it.
                    if (sms.isConfirmed()) {
                        daoSession.getDatabase().close();
                        this.abortBroadcast();
                        return;
                    }

                    SmsSignatureVerifier verifier = new SmsSignatureVerifier(context);
                    // The broadcast is aborted only when the signature verifies. Otherwise the
                    // message passes on.
                    if (verifier.verifySignature(sms.getId(), signature, false)) {
                        this.abortBroadcast();
                    }
                }
            }
            daoSession.getDatabase().close();
        }
    }
}
