/*
 * Lists the event kinds that the payment code sends through one internal broadcast action.
 */
package com.velmetro.android;

/**
 * Events handled by InternalBroadcastReceiver, carried in the "type" extra.
 */
public enum InternalBroadcastType {
    PAYMENT_REQUEST_CANCEL,
    SMS_OK,
    SMS_SEND_FAILURE,
    SMS_ZOMBIE
}
