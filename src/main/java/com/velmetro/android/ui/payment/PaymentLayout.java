/*
 * Stacks the payment screen on white, top to bottom: logo header, amount text and pay/cancel bar.
 * Each part is a public field, so callers can fill in the amounts and attach button listeners.
 */
package com.velmetro.android.ui.payment;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.velmetro.android.dialogs.BaseLayout;

public class PaymentLayout extends BaseLayout {
	
	public PaymentHeaderView header = null;
	public AmountView amountView = null;
	public ButtonBar buttonBar = null;
	
	public PaymentLayout(Context context) {
		super(context, LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		
		header = new PaymentHeaderView(context);
		addView(header);
		
		amountView = new AmountView(context);
		addView(amountView);
		
		buttonBar = new ButtonBar(context);
		addView(buttonBar);
	}
}
