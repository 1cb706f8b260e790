/*
 * Rebuilds PaymentRequest objects from a Parcel for Android's Parcelable machinery; both overrides
 * delegate to typed helpers that return PaymentRequest rather than Object.
 */
package com.velmetro.android.orm;

import android.os.Parcel;
import android.os.Parcelable;

final class PaymentRequestCreator implements Parcelable.Creator {
    public PaymentRequest createPaymentRequest(Parcel parcel) {
        return new PaymentRequest(parcel);
    }

    public PaymentRequest[] createArray(int size) {
        return new PaymentRequest[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createPaymentRequest(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }
}
