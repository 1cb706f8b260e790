/*
 * Handles a click on a payment request's cancel control without cancelling anything itself: it
 * sends a package-scoped internal broadcast carrying a cancel type and the request id, then
 * releases the dialog manager's orientation lock.
 */
package com.velmetro.android;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.velmetro.android.dialogs.DialogManager;
import com.velmetro.android.orm.PaymentRequest;

class PaymentCancelListener implements View.OnClickListener {
	final VelmeTro velmeTro;
	final PaymentRequest request;
	final Context context;
	
	PaymentCancelListener(VelmeTro velmeTro, PaymentRequest request, Context context) {
		this.velmeTro = velmeTro;
		this.request = request;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(InternalBroadcastReceiver.internalAction);
		// Limiting the intent to this package keeps the cancel broadcast from reaching other apps.
		intent.setPackage(context.getPackageName());
		intent.putExtra("type", InternalBroadcastType.PAYMENT_REQUEST_CANCEL);
		intent.putExtra("paymentRequestId", this.request.getId());
		context.sendBroadcast(intent);
		DialogManager.getInstance().unlockOrientation();			
	}
}
