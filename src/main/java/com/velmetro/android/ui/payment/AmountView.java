/*
 * Padded horizontal bar holding one black text line. The line stays empty until showAmounts fills
 * it with the translated payment sentence.
 */
package com.velmetro.android.ui.payment;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmetro.android.resources.Translations;
import com.velmetro.android.dialogs.BaseLayout;
import com.velmetro.android.dialogs.DialogManager;

public class AmountView extends BaseLayout {

	private TextView text = null;

	public AmountView(Context context) {
		super(context, LinearLayout.HORIZONTAL);
		int padding = toPixels(8);
		setPadding(padding, padding, padding, padding);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		text = new TextView(context);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setTextColor(Color.BLACK);
		text.setLayoutParams(params);
		addView(text);
	}

	public void showAmounts(double amount, String currency, String label) {		
	    // Translations come from DialogManager's context, not the one given to the constructor, so
	    // DialogManager must hold a context before this runs.
	    Translations ts = Translations.getInstance(DialogManager.getInstance().getContext());
	    // paymentText must use its three arguments in this order: the amount as a number, then the
	    // currency and the label. The formatted result is parsed as HTML.
	    text.setText(Html.fromHtml(String.format(ts.paymentText, amount, currency, label)));
  	}
}
