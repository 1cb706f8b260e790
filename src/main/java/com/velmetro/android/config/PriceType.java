/*
 * The two price kinds; OrderInfo picks END_OWNER_PRICE only for price code "0".
 */
package com.velmetro.android.config;

public enum PriceType {
	END_OWNER_PRICE,
	END_USER_PRICE
}
