/*
 * Runnable that PaymentRequestWaiter posts to a handler: it releases the controller's payment
 * lock, then calls requestPayment again with the dialog manager's context and the waiting request.
 */
package com.velmetro.android;

import com.velmetro.android.dialogs.DialogManager;

class PaymentRequestSender implements Runnable {
	final PaymentRequestWaiter task;
	PaymentRequestSender(PaymentRequestWaiter task) {
		this.task = task;
	}

	@Override
	public void run() {
		PaymentRequestController.releaseLock();
		task.callbackVelmeTro.requestPayment(DialogManager.getInstance().getContext(), task.request);
		
	}
}
