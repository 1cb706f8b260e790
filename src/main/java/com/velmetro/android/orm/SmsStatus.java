/*
 * Enumerates four SMS states: NEW, SENT, CONFIRMED and FAILURE.
 */
package com.velmetro.android.orm;

public enum SmsStatus
{
    NEW,
    SENT,
    CONFIRMED,
    FAILURE
}
