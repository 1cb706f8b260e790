/*
 * Handles the retry choice: starts PaymentService for the request and shows a progress dialog
 * while it runs.
 */
package com.velmetro.android.ui.requests;

import android.content.DialogInterface;
import android.content.Intent;

import com.velmetro.android.PaymentService;
import com.velmetro.android.dialogs.DialogManager;

class StartPaymentListener implements DialogInterface.OnClickListener {

	final RequestClickListener parent;

	StartPaymentListener(RequestClickListener parent) {
		this.parent = parent;
	}

	@Override
    public void onClick(DialogInterface dialog, int which) {
		// The intent and the service start both use the application context, taken from
		// DialogManager rather than from the adapter.
		Intent intent = new Intent(DialogManager.getInstance().getContext().getApplicationContext(), PaymentService.class);
		// The service must read the request id back under this same key.
		intent.putExtra("paymentRequestId", parent.request.getId());
		DialogManager.getInstance().getContext().getApplicationContext().startService(intent);
		DialogManager.getInstance().showProgressDialog();
	}
}
