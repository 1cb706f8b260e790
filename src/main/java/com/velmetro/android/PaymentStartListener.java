/*
 * Starts a payment on click: it shows the progress dialog, then starts PaymentService with the
 * request id in the "paymentRequestId" extra, leaving the actual work to that service.
 */
package com.velmetro.android;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.velmetro.android.dialogs.DialogManager;
import com.velmetro.android.orm.PaymentRequest;

class PaymentStartListener implements View.OnClickListener {
	final VelmeTro velmeTro;
	final Context context;
	final PaymentRequest request;
	PaymentStartListener(final VelmeTro velmeTro, final Context context, final PaymentRequest request) {
		this.velmeTro = velmeTro;
		this.context = context;
		this.request = request;
	}

	@Override
	public void onClick(View v) {
		DialogManager.getInstance().showProgressDialog();
		// The explicit component means only PaymentService receives this intent.
		Intent intent = new Intent(context, PaymentService.class);
		intent.putExtra("paymentRequestId", request.getId());
		context.startService(intent);				
	}
}
