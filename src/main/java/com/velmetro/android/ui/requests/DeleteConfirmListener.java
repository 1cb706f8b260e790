/*
 * Handles confirmation for a paid request. It marks the request through PaymentRequestController,
 * removes its row, refreshes the list and shows a success alert.
 */
package com.velmetro.android.ui.requests;

import android.content.DialogInterface;

import com.velmetro.android.PaymentRequestController;
import com.velmetro.android.resources.Translations;
import com.velmetro.android.dialogs.DialogButton;
import com.velmetro.android.dialogs.DialogManager;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	
	final RequestClickListener parent;
	
	DeleteConfirmListener(RequestClickListener parent) {
		this.parent = parent;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
    	new PaymentRequestController(parent.adapter.context).markPaid(parent.request.getId(), false);
    	// When this is the last row, removing it dismisses the list dialog before the alert below
    	// is shown.
    	parent.owner.removeItem(parent.position);
		parent.owner.notifyDataSetChanged();
		DialogManager.getInstance().showAlert(Translations.getInstance(parent.adapter.context).paymentSuccessful, new DialogButton("OK", null));				
	}
}
