package com.velmetro.allocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a price key to its value. Adding an existing price replaces its value.
 */
public class DenominationSet {
    private Map amounts = new HashMap();

    public Map getAmounts() {
        return amounts;
    }

    public void addAmount(int price, int value) {
        amounts.put(price, value);
    }

    /**
     * Returns a new list, so callers may modify it freely.
     */
    public List getKeys() {
        return new ArrayList(this.getAmounts().keySet());
    }
}
