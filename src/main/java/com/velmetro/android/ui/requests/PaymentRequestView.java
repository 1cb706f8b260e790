/*
 * Row view for one payment request. A vertical block shows the name in bold 16 sp text above a
 * line with the paid and total charge plus the currency.
 */
package com.velmetro.android.ui.requests;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmetro.android.orm.PaymentRequest;

public class PaymentRequestView extends LinearLayout {
	
	public PaymentRequestView(Context context, PaymentRequest request) {
	    super(context);

	    // The request id is narrowed with intValue, so large ids lose their high bits.
	    this.setId(request.getId().intValue());
	   
		setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams params;
		
		LinearLayout itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		itemLayout.setGravity(Gravity.BOTTOM);
		
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		TextView text1 = new TextView(context);		
		text1.setTextSize(16);
		text1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		text1.setText(request.getName());
		itemLayout.addView(text1);	
		
		TextView text2 = new TextView(context);
		text2.setTextSize(16);
		// Both amounts print with two decimals in the default locale, e.g. paid 2.5 of 10 EUR
		// shows "2.50/10.00 EUR".
		text2.setText(String.format("%.2f/%.2f %s", request.getPaidChargeAmount(), request.getChargeAmount(), request.getChargeCurrency()));		
		itemLayout.addView(text2);	
	    
		addView(itemLayout, params);

	}
		
}
