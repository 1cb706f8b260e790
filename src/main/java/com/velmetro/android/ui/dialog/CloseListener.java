package com.velmetro.android.ui.dialog;

import android.view.View;

/**
 * Relies on the view tree DialogLayout > CloseBar > button. If the button is moved elsewhere, the
 * cast throws ClassCastException.
 */
class CloseListener implements View.OnClickListener {
	
	final CloseBar closeBar;
		
	CloseListener(CloseBar closeBar) {
		this.closeBar = closeBar;
	}
	
	@Override
    public void onClick(View view) {
		// The button sits in a CloseBar, which sits in the DialogLayout holding the dialog
		DialogLayout layout = (DialogLayout) view.getParent().getParent();		
		layout.dialog.dismiss();
	}
}
