/*
 * Checked exception with a message and an optional cause; like PaymentConfigException, it adds no
 * fields.
 */
package com.velmetro.android;

public class PaymentServiceException extends Exception {

	private static final long serialVersionUID = 8908185377811563013L;

	public PaymentServiceException(String msg) {
		super(msg);
	}

	public PaymentServiceException(String string, Throwable cause) {
		super(string, cause);
	}
}
