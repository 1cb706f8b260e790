/*
 * Runs in the background until the dialog manager's lock has a free permit, then posts a
 * PaymentRequestSender to the given handler so the deferred request runs on that handler's thread.
 */
package com.velmetro.android;

import android.os.Handler;

import com.velmetro.android.dialogs.DialogManager;
import com.velmetro.android.orm.PaymentRequest;

class PaymentRequestWaiter implements Runnable {
	final VelmeTro velmeTro;
	final Handler handler;
	final VelmeTro callbackVelmeTro;
	final PaymentRequest request;

	PaymentRequestWaiter(VelmeTro velmeTro, Handler handler, VelmeTro callbackVelmeTro, PaymentRequest request) {
		this.velmeTro = velmeTro;
		this.handler = handler;
		this.callbackVelmeTro = callbackVelmeTro;
		this.request = request;
	}

	@Override
	public void run() {
		boolean retry = true;
		// Polls once a second until the dialog lock is free
		while (retry) {
			int permitCount = DialogManager.getInstance().dialogLock.availablePermits();
			if (permitCount > 0) {
				handler.post(new PaymentRequestSender(this));
				retry = false;
				continue;
			}
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
				retry = false;
			}
		}
		
	}
}
