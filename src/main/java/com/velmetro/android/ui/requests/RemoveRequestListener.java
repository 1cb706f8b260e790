/*
 * Handles the cancel choice in a request's alert. It cancels the request through
 * PaymentRequestController, removes its row from the adapter and refreshes the list.
 */
package com.velmetro.android.ui.requests;

import android.content.DialogInterface;

import com.velmetro.android.PaymentRequestController;

class RemoveRequestListener implements DialogInterface.OnClickListener {

	final RequestClickListener parent;

	RemoveRequestListener(RequestClickListener parent) {
		this.parent = parent;
	}

	@Override
    public void onClick(DialogInterface dialog, int which) {
    	new PaymentRequestController(parent.adapter.context).cancelPaymentRequest(parent.request.getId());
        // Uses the position captured when the row was built.
        parent.owner.removeItem(parent.position);
	    parent.owner.notifyDataSetChanged();
    }
}
