/*
 * On a row click, shows an alert titled with the request name, offering redeem or retry plus
 * cancel. Each button's listener reads this object's fields to act on the request.
 */
package com.velmetro.android.ui.requests;

import android.view.View;

import com.velmetro.android.orm.PaymentRequest;
import com.velmetro.android.resources.Translations;
import com.velmetro.android.dialogs.DialogButton;
import com.velmetro.android.dialogs.DialogManager;

class RequestClickListener implements View.OnClickListener {
	 
	/**
	 * The adapter passes itself for both owner and adapter. owner removes rows, and adapter
	 * supplies the context.
	 */
	final PaymentRequestAdapter owner;
	final PaymentRequestAdapter adapter;
	final PaymentRequest request;
	final int position;
	
	public RequestClickListener(PaymentRequestAdapter adapter, PaymentRequest request, int pos, PaymentRequestAdapter owner) {
		this.adapter = adapter;
		this.owner = owner;
		this.position = pos;
		this.request = request;
	}

	@Override
	public void onClick(View view) {
		DialogButton b;
		// A request paid in full or more, e.g. 10 of 10 requested, offers redeem. Anything less,
		// e.g. 9.99, offers retry.
		if (request.getPaidAmount() >= request.getRequestedAmount()) {
		    b = new DialogButton(Translations.getInstance(adapter.context).redeem, new DeleteConfirmListener(this));
		} else {
		    b = new DialogButton(Translations.getInstance(adapter.context).retry, new StartPaymentListener(this));
		}		
		DialogManager.getInstance().showAlert(request.getName(), b, 
			    new DialogButton(Translations.getInstance(adapter.context).cancel, new RemoveRequestListener(this)));
	}
}
