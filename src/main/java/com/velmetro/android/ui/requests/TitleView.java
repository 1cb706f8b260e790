/*
 * Padded vertical block with one black, horizontally centred line showing the translated pending
 * payment requests title.
 */
package com.velmetro.android.ui.requests;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmetro.android.resources.Translations;
import com.velmetro.android.dialogs.BaseLayout;

public class TitleView extends BaseLayout {
	
	private TextView title = null;

	public TitleView(Context context) {
		super(context, LinearLayout.VERTICAL);
		int padding = toPixels(8);
		setPadding(padding, padding, padding, padding);

		// Full parent width lets the centred gravity place the text in the middle of the bar, not
		// only within the text's own width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		title = new TextView(context);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setTextColor(Color.BLACK);
		title.setLayoutParams(params);
		Translations ts = Translations.getInstance(context);
		title.setText(ts.pendingPaymentRequests);
		addView(title);
	}
}
