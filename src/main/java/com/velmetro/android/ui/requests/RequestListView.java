/*
 * Vertical white screen for pending requests, top to bottom: logo header, translated title, a
 * close-button row and a ListView over the given requests.
 */
package com.velmetro.android.ui.requests;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velmetro.android.dialogs.BaseLayout;

import java.util.List;

public class RequestListView extends BaseLayout {
	
	public SingleButtonView actionView = null;

	public RequestListView(Context context, List requests) {
		super(context, LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		
		HeaderView header = new HeaderView(context);
		addView(header);
		
		TitleView title = new TitleView(context);
		addView(title);
		
		actionView = new SingleButtonView(context);
		addView(actionView);
		
		ListView listView = new ListView(getContext());
		// The adapter keeps the given list and removes entries from it as requests are redeemed or
		// cancelled.
		listView.setAdapter(new PaymentRequestAdapter(getContext(), requests));

		addView(listView);
	}
	
}
