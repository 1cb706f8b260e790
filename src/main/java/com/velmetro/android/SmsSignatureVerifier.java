/*
 * Checks a signature received for a stored SMS against a bundled RSA public key. The signed text
 * is built from the SMS id, project id, user identifier, payment request id and random number. A
 * match marks the SMS confirmed, saves it and sends an internal SMS_OK broadcast, all while
 * holding SessionManager.sessionLock. An unknown SMS id, a failed check or any of the caught
 * checked exceptions leaves the result false.
 */
package com.velmetro.android;

import android.content.Context;
import android.content.Intent;

import com.velmetro.android.orm.DaoSession;
import com.velmetro.android.orm.Sms;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SmsSignatureVerifier {
	private WeakReference contextRef;

	public SmsSignatureVerifier(Context context) {
		this.contextRef = new WeakReference(context);
	}

	public boolean verifySignature(long id, String signature, boolean noExternalBroadcast) {
		boolean valid = false;

		synchronized (SessionManager.sessionLock) {
			DaoSession daoSession = SessionManager
					.getSession(((Context) contextRef.get()));
			Sms sms = (Sms) daoSession.getSmsDao().load(id);
			// An unknown id closes the database and returns false without reading the key.
			if (sms == null) {
				daoSession.getDatabase().close();
				valid = false;
			} else {
				// Fields are joined by slashes in this order; for example, SMS 5, project 12, user
				// u1, request 7 and random number 99 give "5/12/u1/7/99", and any change in order
				// or separator makes every check fail.
				String param = String.format("%s/%s/%s/%s/%s", id, Long.toString(sms.getPaymentRequest().getProjectId()), new Utilities((Context) this.contextRef.get()).getUserIdentifier(), sms.getPaymentRequest().getId(), sms.getPaymentRequest().getRandomNumber());

				try {
					InputStream inputStream = ResourceLoader.openResource("raw", "publickey");
					if (inputStream == null) throw new IOException("No public key");
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();
                    
					byte[] sigBytes = SignatureDecoder.decode(signature);

					// The key bytes are read as an X.509 SubjectPublicKeyInfo encoding for RSA and
					// are used with SHA1withRSA.
					X509EncodedKeySpec spec = new X509EncodedKeySpec(buffer);
					KeyFactory factory = KeyFactory.getInstance("RSA");
					PublicKey pubKey = factory.generatePublic(spec);

					Signature sig = Signature.getInstance("SHA1withRSA");
					sig.initVerify(pubKey);
					// getBytes uses the platform default charset, which is UTF-8 on Android.
					sig.update(param.getBytes());
					valid = sig.verify(sigBytes);

					if (valid) {
						sms.markAsConfirmed();
						daoSession.getSmsDao().update(sms);
						Intent result = new Intent(
								InternalBroadcastReceiver.internalAction);
						result.setPackage(((Context) this.contextRef.get()).getPackageName());
						result.putExtra("smsId", id);
						// Forwards the caller's noExternalBroadcast choice so the internal
						// receiver can skip the paid broadcast.
						result.putExtra("skipPaymentRequestPaidBroadcast", noExternalBroadcast);
						result.putExtra("type",
								InternalBroadcastType.SMS_OK);
						((Context) this.contextRef.get()).sendBroadcast(result);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (InvalidKeySpecException e) {
					e.printStackTrace();
				} catch (SignatureException e) {
					e.printStackTrace();
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				}

				// Reached after a check or after any of the caught exceptions, so the database is
				// closed in both cases.
				daoSession.getDatabase().close();
			}
		}
		return valid;
	}
}
