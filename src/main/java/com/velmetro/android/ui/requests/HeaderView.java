/*
 * Padded horizontal bar holding the logo built by the DialogManager singleton, the header placed
 * atop the request list.
 */
package com.velmetro.android.ui.requests;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.velmetro.android.dialogs.BaseLayout;
import com.velmetro.android.dialogs.DialogManager;

public class HeaderView extends BaseLayout {

	public HeaderView(Context context) {
		super(context, LinearLayout.HORIZONTAL);
		int padding = toPixels(8);
		setPadding(padding, padding, padding, padding);	
		
		View logoView = DialogManager.getInstance().createLogoView();
		addView(logoView);
	}
}
