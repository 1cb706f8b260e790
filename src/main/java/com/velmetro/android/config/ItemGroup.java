package com.velmetro.android.config;

import java.util.ArrayList;

/**
 * Titled group of PaymentAmounts with a count. The count is set separately and is not tied to
 * items.size().
 */
public class ItemGroup {
	private int count;
	private String title;
	private ArrayList items;
	
	public ItemGroup() {
		 items = new ArrayList();
	}
	
	public ItemGroup setCount(int count) {
		this.count = count;
		return this;
	}
	
	public ItemGroup addItem(PaymentAmounts item) {
		this.items.add(item);
		return this;		
	}
	
	public ItemGroup setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getTitle() {
		return title;
	}
	
	public int getCount() {
		return count;
	}
	
	/**
	 * Returns the live list, so changes to it alter this group.
	 */
	public ArrayList getItems() {
		return items;
	}
}
