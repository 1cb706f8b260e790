/*
 * Shows the translated about text, read as HTML, in one black, vertically centred line inside a
 * padded horizontal bar.
 */
package com.velmetro.android.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmetro.android.resources.Translations;
import com.velmetro.android.dialogs.BaseLayout;

public class MessageView extends BaseLayout {

	public MessageView(Context context) {
		super(context, LinearLayout.HORIZONTAL);
		int padding = toPixels(8);
		setPadding(padding, padding, padding, padding);

		// The height 48 is given in pixels directly, unlike the padding, which goes through
		// toPixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 48);
		
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.BLACK);
		textView.setLayoutParams(params);
		Translations ts = Translations.getInstance(context);
		// String.format with no arguments still reads % as a format sign, so a literal percent in
		// the text must be written %%. The result is then parsed as HTML.
		textView.setText(Html.fromHtml(String.format(ts.aboutText)));
		addView(textView);
	}
}
