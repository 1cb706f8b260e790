package com.velmetro.android.config;

import java.util.List;

/**
 * Holder for charge, requested, paid and tax amounts plus currency, label and items. Setters
 * return this for chaining. Doubles start at 0 and the other fields at null.
 */
public class PaymentAmounts {
	private double chargeAmount;
	private double requestedAmount;
	private double tax;
	private double paidAmount;
	private String currency;
	private String label;
	private List items;
		
	public double getPaidAmount() {
		return paidAmount;
	}
	
	public PaymentAmounts setPaidAmount(double paidAmount) {
		this.paidAmount = paidAmount;
		return this;
	}
	
	public PaymentAmounts setCurrency(String currency) {
		this.currency = currency;
		return this;
	}
	
	/**
	 * The list is stored as given, not copied. Later changes by the caller show through getItems.
	 */
	public PaymentAmounts setItems(List items) {
		this.items = items;
		return this;
	}
	
	public double getRequestedAmount() {
		return requestedAmount;
	}
	
	public PaymentAmounts setRequestedAmount(double requestedAmount) {
		this.requestedAmount = requestedAmount;
		return this;
	}
	
	public PaymentAmounts setLabel(String label) {
		this.label = label;
		return this;
	}

	public PaymentAmounts setChargeAmount(double chargeAmount) {
		this.chargeAmount = chargeAmount;
		return this;
	}

	public String getCurrency() {
		return currency;
	}

	public PaymentAmounts setTax(double tax) {
		this.tax = tax;
		return this;
	}

	public String getLabel() {
		return label;
	}

	public double getChargeAmount() {
		return chargeAmount;
	}	
	
	public double getTax() {
		return tax;
	}
	
	public List getItems() {
		return items;
	}
}
