/*
 * Padded horizontal bar with one button labelled with the translated close text. No listener is
 * set here; the owner attaches one through the public button field.
 */
package com.velmetro.android.ui.requests;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.velmetro.android.resources.Translations;
import com.velmetro.android.dialogs.BaseLayout;

public class SingleButtonView extends BaseLayout {
	
	public Button button = null;
	public TableLayout table = null;

	public SingleButtonView(Context context) {
		super(context, LinearLayout.HORIZONTAL);
		int padding = toPixels(8);
		setPadding(padding, padding, padding, padding);

		// FILL_PARENT width makes the one button span the bar inside its padding.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
		button = new Button(getContext());
		button.setLayoutParams(params);
		Translations ts = Translations.getInstance(context);
		button.setText(ts.close);
		addView(button);
	}
}
