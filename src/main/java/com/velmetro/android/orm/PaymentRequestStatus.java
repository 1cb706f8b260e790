/*
 * States of a payment request, stored as text in its STATUS column.
 */
package com.velmetro.android.orm;

public enum PaymentRequestStatus {
    NEW,
    PARTIAL_PAID,
    PAID,
    CANCELED,
    FAILURE;
}
