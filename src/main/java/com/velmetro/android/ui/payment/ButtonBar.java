/*
 * Padded horizontal bar with two equal-width buttons labelled with the translated pay and cancel
 * texts. No listeners are set here; owners attach them through the public fields.
 */
package com.velmetro.android.ui.payment;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velmetro.android.resources.Translations;
import com.velmetro.android.dialogs.BaseLayout;

public class ButtonBar extends BaseLayout {
	
	public Button primaryButton = null;
	public Button secondaryButton = null;
	public Button tertiaryButton = null;

	public ButtonBar(Context context) {
		super(context, LinearLayout.HORIZONTAL);
		int padding = toPixels(8);
		setPadding(padding, padding, padding, padding);
		
		// Half the content width less five paddings, e.g. 480 px content with 16 px padding gives
		// (480-80)/2 = 200 px.
		int width = (getContentWidth() - padding * 5) / 2;		
		// Both buttons share this one LayoutParams, so they always get the same width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);		
		primaryButton = new Button(getContext());
		primaryButton.setLayoutParams(params);
		Translations ts = Translations.getInstance(context);
		primaryButton.setText(ts.pay);
		addView(primaryButton);
		
		secondaryButton = new Button(getContext());
		secondaryButton.setLayoutParams(params);
		secondaryButton.setText(ts.cancel);
		addView(secondaryButton);
		
	}
}
