/*
 * Padded horizontal bar showing the logo view that the DialogManager singleton builds, so it
 * depends on that singleton at construction time.
 */
package com.velmetro.android.ui.payment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.velmetro.android.dialogs.BaseLayout;
import com.velmetro.android.dialogs.DialogManager;

public class PaymentHeaderView extends BaseLayout {

	public PaymentHeaderView(Context context) {
		super(context, LinearLayout.HORIZONTAL);
		int padding = toPixels(8);
		setPadding(padding, padding, padding, padding);	
			
		View logoView = DialogManager.getInstance().createLogoView();
		addView(logoView);
	}
}
