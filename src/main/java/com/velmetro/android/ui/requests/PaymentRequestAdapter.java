/*
 * Backs the request list with a raw list of PaymentRequest objects. Each row gets a click listener
 * that carries its position and the adapter.
 */
package com.velmetro.android.ui.requests;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velmetro.android.orm.PaymentRequest;
import com.velmetro.android.dialogs.DialogManager;

import java.util.List;

public class PaymentRequestAdapter extends BaseAdapter {

    private List requests;
    Context context;

    public PaymentRequestAdapter(Context context, List requests) {
        this.context = context;
        this.requests = requests;
    }

    /**
     * Removes by index, so later rows shift down by one. An emptied list dismisses the whole list
     * dialog. Callers then call notifyDataSetChanged.
     */
    public void removeItem(int position) {
    	requests.remove(position);
    	if (requests.size() == 0) {
    		DialogManager.getInstance().dismissListDialog();
    	}
    }
	
	@Override
	public int getCount() {
		return requests.size();
	}

	@Override
	public Object getItem(int position) {
		return requests.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change once an earlier row is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {				
		PaymentRequest request = (PaymentRequest)requests.get(position);
		// convertView is not reused, so every call builds a new row.
		View v = new PaymentRequestView(context, request);
		// Odd positions are dark grey and even positions black, e.g. position 3 is grey and
		// position 4 is black.
		v.setBackgroundColor(position % 2 == 1 ? Color.rgb( 50, 50, 50 ) : Color.BLACK);
		v.setOnClickListener(new RequestClickListener(this, request, position, this));
		return v;
	}
}
