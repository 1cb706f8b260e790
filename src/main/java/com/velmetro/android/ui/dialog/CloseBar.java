/*
 * Builds a horizontal bar with one Close button, whose click listener dismisses the dialog of the
 * enclosing layout.
 */
package com.velmetro.android.ui.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velmetro.android.dialogs.BaseLayout;

public class CloseBar extends BaseLayout {

	public Button closeButton = null;

	public CloseBar(Context context) {
		super(context, LinearLayout.HORIZONTAL);
		int padding = toPixels(8);
		setPadding(padding, padding, padding, padding);
		
		// A third of the content width less five paddings, e.g. 480 px content with 16 px padding
		// gives (480-80)/3 = 133 px.
		int width = (getContentWidth() - padding * 5) / 3;		
		closeButton = new Button(getContext());
		closeButton.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
		closeButton.setText("Close");
		closeButton.setOnClickListener(new CloseListener(this));
		addView(closeButton);		
	}
}
