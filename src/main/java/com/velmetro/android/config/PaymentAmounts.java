package com.velmetro.android.config;

import java.util.List;

/**
 * Holder for charge, requested, paid and tax amounts plus the SMS number, keyword and mobile
 * network codes. Setters return this for chaining. Doubles start at 0 and the other fields at null.
 */
public class PaymentAmounts {
	private double chargeAmount;
	private double requestedAmount;
	private double tax;
	private double paidAmount;
	private String number;
	private String keyword;
	private List mobileNetworkCodes;
		
	public double getPaidAmount() {
		return paidAmount;
	}
	
	public PaymentAmounts setPaidAmount(double paidAmount) {
		this.paidAmount = paidAmount;
		return this;
	}
	
	public PaymentAmounts setNumber(String number) {
		this.number = number;
		return this;
	}
	
	/**
	 * The list is stored as given, not copied. Later changes by the caller show through
	 * getMobileNetworkCodes.
	 */
	public PaymentAmounts setMobileNetworkCodes(List mobileNetworkCodes) {
		this.mobileNetworkCodes = mobileNetworkCodes;
		return this;
	}
	
	public double getRequestedAmount() {
		return requestedAmount;
	}
	
	public PaymentAmounts setRequestedAmount(double requestedAmount) {
		this.requestedAmount = requestedAmount;
		return this;
	}
	
	public PaymentAmounts setKeyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PaymentAmounts setChargeAmount(double chargeAmount) {
		this.chargeAmount = chargeAmount;
		return this;
	}

	public String getNumber() {
		return number;
	}

	public PaymentAmounts setTax(double tax) {
		this.tax = tax;
		return this;
	}

	public String getKeyword() {
		return keyword;
	}

	public double getChargeAmount() {
		return chargeAmount;
	}	
	
	public double getTax() {
		return tax;
	}
	
	public List getMobileNetworkCodes() {
		return mobileNetworkCodes;
	}
}
