/*
 * Process-wide singleton holding at most one Timer, which runs a PaymentStatusPoller for one
 * payment request right away and then every 10 seconds; starting again replaces the old timer, and
 * stopTimer cancels it.
 */
package com.velmetro.android;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Timer;

public class PaymentTimerManager {

	private static PaymentTimerManager instance;
	private WeakReference<Context> contextRef;
	private Timer timer;
	
	private PaymentTimerManager(Context context) {
		this.contextRef = new WeakReference<Context>(context);
	}
	
	public static PaymentTimerManager getInstance(Context context) {
		if (instance == null) {
			// Stores the application context; on later calls the context argument is ignored.
			instance = new PaymentTimerManager(context.getApplicationContext());
		}
		return instance;
	}
	
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	public void startTimer(long paymentRequestId) {
		if (timer != null) {
			stopTimer();
		}
		this.timer = new Timer();
		timer.scheduleAtFixedRate(new PaymentStatusPoller(this.contextRef.get(), paymentRequestId), 0L, 10000L);
	}
}
