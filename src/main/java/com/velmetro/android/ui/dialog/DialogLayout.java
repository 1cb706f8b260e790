/*
 * Stacks a logo header, a message view and a close bar from top to bottom on a white background.
 */
package com.velmetro.android.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.velmetro.android.dialogs.BaseLayout;
import com.velmetro.android.ui.payment.PaymentHeaderView;

public class DialogLayout extends BaseLayout {
	
	public PaymentHeaderView header = null;
	public MessageView message = null;
	public CloseBar closeBarView = null;
	
	public DialogLayout(Context context) {
		super(context, LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		
		header = new PaymentHeaderView(context);
		addView(header);
		
		message = new MessageView(context);
		addView(message);
		
		// Must stay a direct child of this layout: CloseListener casts the close button's parent's
		// parent to DialogLayout.
		closeBarView = new CloseBar(context);
		addView(closeBarView);
	}
}
