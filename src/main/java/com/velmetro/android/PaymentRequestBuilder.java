package com.velmetro.android;

import android.content.Context;

import com.velmetro.android.orm.DaoSession;
import com.velmetro.android.orm.PaymentRequest;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Payment request builder. Usage: <br>
 *
 * PaymentRequest paymentRequest = new PaymentRequestBuilder(context, projectId)
 * .setAmount(amount)
 * .setCurrency(currency)
 * .setName(name of request)
 * .build();
 */
public class PaymentRequestBuilder {
    /**
     * Held weakly. If the context is collected before build, get() returns null.
     */
    private WeakReference<Context> contextRef;
    private long projectId;
    private double amount;
    private String currency;
    private String name;

    public PaymentRequestBuilder(Context context, long projectId) {
        this.contextRef = new WeakReference<Context>(context);
        this.projectId = projectId;
    }

    /**
     * Twenty decimal digits from SecureRandom. Kept as a string because 10^20 exceeds the long
     * range of about 9.2 * 10^18.
     */
    private String generateRandomNumber() {
        StringBuilder sb = new StringBuilder();
        Random r = new SecureRandom();
        for (int i = 0; i < 20; i++) {
            sb.append(Integer.toString(r.nextInt(10)));
        }
        return sb.toString();
    }

    /**
     * Creates payment request.
     * @return Created payment request.
     */
    public PaymentRequest build() {
        // The request is inserted under the session lock. The returned instance is what
        // requestPayment later reloads by id.
        synchronized (SessionManager.lock) {
            DaoSession daoSession = SessionManager.getSession(this.contextRef.get());

            PaymentRequest paymentRequest = PaymentRequest.createNewPaymentRequest(
                    this.name,
                    this.amount,
                    this.currency,
                    this.projectId,
                    new Utilities(this.contextRef.get()).getUserIdentifier(),
                    this.generateRandomNumber()
            );

            daoSession.getPaymentRequestDao().insert(paymentRequest);

            daoSession.getDatabase().close();

            return paymentRequest;
        }
    }

    /**
     * Setters return this for chaining. Fields never set stay 0 or null.
     */
    public PaymentRequestBuilder setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public PaymentRequestBuilder setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public PaymentRequestBuilder setName(String name) {
        this.name = name;
        return this;
    }
}
