/*
 * Handles a broadcast about a payment request: it reads the broadcast type and the parcelled
 * payment request from the intent extras, then logs whether the request was paid or canceled and
 * ignores any other type.
 */
package lt.lannerex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velmetro.android.ExternalBroadcastType;
import com.velmetro.android.orm.PaymentRequest;

public class PaymentStatusReceiver extends BroadcastReceiver {

	public PaymentStatusReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		ExternalBroadcastType type = (ExternalBroadcastType) intent.getExtras().get("type");
		PaymentRequest paymentRequest = intent.getExtras().getParcelable("paymentRequest");

		paymentRequest.getId();
		paymentRequest.getName();
		paymentRequest.getStatus();

		paymentRequest.getUserIdentifier();

		paymentRequest.getRequestedAmount();
		paymentRequest.getPaidAmount();
		paymentRequest.getCurrency();

		// Only the paid and canceled types produce a log line; the "type" extra must be present,
		// because switching on a null enum throws.
		switch (type) {
		case PAYMENT_REQUEST_PAID:
			Log.e("TAGAS", "REQUEST PAID");
			break;
		case PAYMENT_REQUEST_CANCELED:
			Log.e("TAGAS", "PAYMENT CANCELED");

			break;

		default:
			break;
		}

	}
}
