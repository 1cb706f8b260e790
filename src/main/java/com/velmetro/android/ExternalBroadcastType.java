package com.velmetro.android;

/**
 * Outcome events of a payment request: partly paid, fully paid or cancelled.
 */
public enum ExternalBroadcastType {
    PAYMENT_REQUEST_PARTIAL_PAID, 
    PAYMENT_REQUEST_PAID, 
    PAYMENT_REQUEST_CANCELED
}
