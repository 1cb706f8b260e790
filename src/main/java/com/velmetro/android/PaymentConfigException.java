/*
 * Checked exception with a message and an optional cause, for errors in payment configuration.
 */
package com.velmetro.android;

public class PaymentConfigException extends Exception {

	private static final long serialVersionUID = 8908185377811563013L;

	public PaymentConfigException(String msg) {
		super(msg);
	}

	public PaymentConfigException(String string, Throwable cause) {
		super(string, cause);
	}
}
