/*
 * Applies state changes to stored payment requests and announces them. Each public change method
 * holds SessionManager.sessionLock while it loads the request by id, marks it, saves it, closes
 * the database and calls broadcastStatus. broadcastStatus reloads the request and sends it in a
 * package-scoped PAYMENT_STATUS_CHANGED intent. Cancelling and full payment first stop the shared
 * PaymentTimerManager timer. A separate static one-permit semaphore, exposed through acquireLock,
 * releaseLock and isLocked, lets callers allow only one payment request at a time.
 */
package com.velmetro.android;

import android.content.Context;
import android.content.Intent;

import com.velmetro.android.orm.DaoSession;
import com.velmetro.android.orm.PaymentRequest;
import com.velmetro.android.orm.Sms;
import com.velmetro.android.orm.SmsStatus;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

public class PaymentRequestController {
	/**
	 * Static, so all instances share one permit; acquireLock blocks until it is free, and isLocked
	 * is true while it is held.
	 */
	private static final Semaphore lock = new Semaphore(1);
	private WeakReference<Context> contextRef;

	public PaymentRequestController(Context context) {
		this.contextRef = new WeakReference<Context>(context);
	}

	public static void acquireLock() {
		lock.acquireUninterruptibly();
	}

	/**
	 * Reloads the request so the broadcast carries the state just saved; when paid is true it sets
	 * processedAt only after the broadcast has been sent.
	 */
	private void broadcastStatus(final long paymentRequestId,
			ExternalBroadcastType type, boolean paid) {
		synchronized (SessionManager.sessionLock) {
			DaoSession daoSession = SessionManager
					.getSession(contextRef.get());
			PaymentRequest paymentRequest = daoSession
					.getPaymentRequestDao().load(paymentRequestId);
			Intent result = new Intent("com.velmetro.android.PAYMENT_STATUS_CHANGED");
			result.setPackage(this.contextRef.get().getPackageName());
			result.putExtra("type", type);
			result.putExtra("paymentRequest", paymentRequest);
			this.contextRef.get().sendBroadcast(result);
			if (paid) {
				paymentRequest.setProcessedAt(new Date());
				daoSession.getPaymentRequestDao().update(paymentRequest);
			}
			daoSession.getDatabase().close();
		}
	}

	public static void releaseLock() {
		lock.release();
	}

	public static boolean isLocked() {
		return lock.availablePermits() == 0;
	}

	public void cancelPaymentRequest(final long paymentRequestId) {
		synchronized (SessionManager.sessionLock) {
			DaoSession daoSession = SessionManager
					.getSession(contextRef.get());
			PaymentTimerManager.getInstance(contextRef.get())
					.stopTimer();
			PaymentRequest paymentRequest = daoSession
					.getPaymentRequestDao().load(paymentRequestId);
			// Only SMSes whose status is not CONFIRMED are marked failed; confirmed ones keep
			// their status.
			Iterator<Sms> it = paymentRequest.getSmses().iterator();
			while (it.hasNext()) {
				Sms sms = it.next();
				if (!sms.getStatus().equals(SmsStatus.CONFIRMED.toString())) {
					sms.markAsFailure();
					daoSession.getSmsDao().update(sms);
				}
			}
			paymentRequest.markAsCanceled();
			daoSession.getPaymentRequestDao().update(paymentRequest);
			daoSession.getDatabase().close();
			// Called while this thread already holds sessionLock; Java monitors are reentrant, so
			// the lock taken in broadcastStatus does not block.
			broadcastStatus(paymentRequestId,
					ExternalBroadcastType.PAYMENT_REQUEST_CANCELED, true);
		}
	}

	public void markPaid(final long paymentRequestId, boolean noExternalBroadcast) {
		synchronized (SessionManager.sessionLock) {
			DaoSession daoSession = SessionManager
					.getSession(contextRef.get());
			PaymentTimerManager.getInstance(contextRef.get())
					.stopTimer();
			PaymentRequest paymentRequest = daoSession
					.getPaymentRequestDao().load(paymentRequestId);
			paymentRequest.markAsPaid();
			daoSession.getPaymentRequestDao().update(paymentRequest);
			daoSession.getDatabase().close();
			// With noExternalBroadcast set, the status broadcast is skipped, and with it the
			// processedAt stamp that broadcastStatus would add.
			if(!noExternalBroadcast) {
				broadcastStatus(paymentRequestId,
					ExternalBroadcastType.PAYMENT_REQUEST_PAID, true);
			}
		}
	}

	public void markPartialPaid(long paymentRequestId) {
		synchronized (SessionManager.sessionLock) {
			DaoSession daoSession = SessionManager
					.getSession(contextRef.get());
			PaymentRequest paymentRequest = daoSession
					.getPaymentRequestDao().load(paymentRequestId);
			paymentRequest.markAsPartialPaid();
			daoSession.getPaymentRequestDao().update(paymentRequest);
			daoSession.getDatabase().close();
			// Passes false, so a partial payment is broadcast without setting processedAt.
			broadcastStatus(paymentRequestId,
					ExternalBroadcastType.PAYMENT_REQUEST_PARTIAL_PAID, false);
		}
	}
}
