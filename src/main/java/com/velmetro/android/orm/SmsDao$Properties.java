package com.velmetro.android.orm;

import a.a.a.x;

import java.util.Date;

/**
 * Properties of entity Sms.<br/> Can be used for QueryBuilder and for referencesing column names.
 */
public class SmsDao$Properties {
    /**
     * The first number is the column index used by readEntity offsets and createTable order. The
     * last string is the SQL column name. Only Id passes true.
     */
    public final static x Id = new x(0, Long.class, "id", true, "_id");
    public final static x Amount = new x(1, double.class, "amount", false, "AMOUNT");
    public final static x ChargeAmount = new x(2, Double.class, "chargeAmount", false, "CHARGE_AMOUNT");
    public final static x Currency = new x(3, String.class, "currency", false, "CURRENCY");
    public final static x ChargeCurrency = new x(4, String.class, "chargeCurrency", false, "CHARGE_CURRENCY");
    public final static x Keyword = new x(5, String.class, "keyword", false, "KEYWORD");
    public final static x Number = new x(6, String.class, "number", false, "NUMBER");
    public final static x Status = new x(7, String.class, "status", false, "STATUS");
    public final static x CreatedAt = new x(8, Date.class, "createdAt", false, "CREATED_AT");
    public final static x SentAt = new x(9, Date.class, "sentAt", false, "SENT_AT");
    public final static x VisitedAt = new x(10, Date.class, "visitedAt", false, "VISITED_AT");
    public final static x PaymentRequestId = new x(11, long.class, "paymentRequestId", false, "PAYMENT_REQUEST_ID");
}
