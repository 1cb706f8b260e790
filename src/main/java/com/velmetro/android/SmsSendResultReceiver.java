/*
 * One-shot receiver for a single SMS's send result: it unregisters itself on its first delivery
 * and, if the result code is not RESULT_OK, sends a package-scoped SMS_SEND_FAILURE broadcast
 * carrying the SMS id.
 */
package com.velmetro.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SmsSendResultReceiver extends BroadcastReceiver {
	final PaymentService service;
	final Long smsId;

	SmsSendResultReceiver(PaymentService service, Long smsId) {
		this.service = service;
		this.smsId = smsId;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.getApplicationContext().unregisterReceiver(this);
		// A successful send sends no broadcast.
		if (this.getResultCode() != Activity.RESULT_OK) {
			Intent result = new Intent(InternalBroadcastReceiver.internalAction);
			result.setPackage(context.getPackageName());
			result.putExtra("type", InternalBroadcastType.SMS_SEND_FAILURE);
			result.putExtra("smsId", smsId);
			context.sendBroadcast(result);
		}
	}
}
