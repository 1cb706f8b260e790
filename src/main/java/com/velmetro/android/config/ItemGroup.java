/*
 * Builds a group of PaymentAmounts entries through chained setters that each return this, so one
 * expression can build a whole group. Values are stored and read back as given, with no checks.
 */
package com.velmetro.android.config;

import java.util.ArrayList;

/**
 * One country's group of PaymentAmounts, with its charge currency and mobile country code.
 */
public class ItemGroup {
	private int mobileCountryCode;
	private String chargeCurrency;
	/**
	 * Raw list that addItem appends to in call order, keeping duplicates. getItems returns this
	 * same list, so changes a caller makes to it show up here.
	 */
	private ArrayList items;
	
	public ItemGroup() {
		 items = new ArrayList();
	}
	
	public ItemGroup setMobileCountryCode(int mobileCountryCode) {
		this.mobileCountryCode = mobileCountryCode;
		return this;
	}
	
	public ItemGroup addItem(PaymentAmounts item) {
		this.items.add(item);
		return this;		
	}
	
	public ItemGroup setChargeCurrency(String chargeCurrency) {
		this.chargeCurrency = chargeCurrency;
		return this;
	}

	public String getChargeCurrency() {
		return chargeCurrency;
	}
	
	public int getMobileCountryCode() {
		return mobileCountryCode;
	}
	
	public ArrayList getItems() {
		return items;
	}
}
