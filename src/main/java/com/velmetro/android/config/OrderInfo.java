/*
 * Holds an order's date text, base currency, price code and a map of named ItemGroup entries,
 * filled through chained setters that return this. getDate turns the date text into a Date, and
 * getPriceType turns the price code into a PriceType.
 */
package com.velmetro.android.config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OrderInfo {
	
	public String date;
	public String baseCurrency;
	public String priceCode;
	/**
	 * Raw map. putParameter replaces any group already stored under the same name, and
	 * getParameters returns this same map with an unchecked cast to String keys.
	 */
	public Map parameters = new HashMap();
	
	public OrderInfo setDate(String date) {
		this.date = date;
		return this;		
	}
	
	public OrderInfo putParameter(String name, ItemGroup items)
	{
		parameters.put(name, items);
		return this;				
	}
	
	public Map<String, ItemGroup> getParameters() {
		return parameters;
	}
	
	public OrderInfo setBaseCurrency(String baseCurrency) {
		this.baseCurrency = baseCurrency;
		return this;
	}
	
	public Date getDate() {
		// The text must use year-month-day, then 24-hour time with seconds, as in the pattern. A
		// ParseException is rethrown unchecked as IllegalArgumentException.
		SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try {
			return dateParser.parse(date);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Illegal date format.");
		}
	}
	
	public OrderInfo setPriceCode(String priceCode) {
		this.priceCode = priceCode;
		return this;
	}
	
	public String getBaseCurrency() {
		return baseCurrency;
	}
	
	public PriceType getPriceType() {
		// Only the exact code "0" maps to END_OWNER_PRICE; any other code, such as "1", gives
		// END_USER_PRICE. A null code throws NullPointerException.
		return priceCode.equals("0") ? PriceType.END_OWNER_PRICE : PriceType.END_USER_PRICE;
	}
}
