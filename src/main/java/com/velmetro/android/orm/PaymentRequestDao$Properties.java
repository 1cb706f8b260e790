package com.velmetro.android.orm;

import a.a.a.x;

import java.util.Date;

/**
 * Properties of entity PaymentRequest, used for referencing column names.
 */
public class PaymentRequestDao$Properties {
    /**
     * Each ordinal and column name here must match the position and name in
     * PaymentRequestDao.createTable, or queries hit the wrong column.
     */
    public final static x Id = new x(0, Long.class, "id", true, "_id");
    public final static x RequestedAmount = new x(1, double.class, "requestedAmount", false, "REQUESTED_AMOUNT");
    public final static x PaidAmount = new x(2, Double.class, "paidAmount", false, "PAID_AMOUNT");
    public final static x ChargeAmount = new x(3, Double.class, "chargeAmount", false, "CHARGE_AMOUNT");
    public final static x PaidChargeAmount = new x(4, Double.class, "paidChargeAmount", false, "PAID_CHARGE_AMOUNT");
    public final static x Name = new x(5, String.class, "name", false, "NAME");
    public final static x ProjectId = new x(6, long.class, "projectId", false, "PROJECT_ID");
    public final static x UserIdentifier = new x(7, String.class, "userIdentifier", false, "USER_IDENTIFIER");
    public final static x Currency = new x(8, String.class, "currency", false, "CURRENCY");
    public final static x ChargeCurrency = new x(9, String.class, "chargeCurrency", false, "CHARGE_CURRENCY");
    public final static x RandomNumber = new x(10, String.class, "randomNumber", false, "RANDOM_NUMBER");
    public final static x Status = new x(11, String.class, "status", false, "STATUS");
    public final static x ProcessedAt = new x(12, Date.class, "processedAt", false, "PROCESSED_AT");
    public final static x CreatedAt = new x(13, Date.class, "createdAt", false, "CREATED_AT");
}
