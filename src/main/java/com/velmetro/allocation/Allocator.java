package com.velmetro.allocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unbounded-knapsack style search. Holding i is the best allocation whose scaled keys sum to at
 * most i. Best means the highest value, then the fewest parts.
 */
public class Allocator {
    private DenominationSet amounts = new DenominationSet();
    int window = 0;
    int unit;

    public Allocator(DenominationSet amounts) {
        // Keys are divided by their gcd so the search steps through fewer indices. For example,
        // keys 200 and 500 give unit 100 and scaled keys 2 and 5.
        this.unit = gcdOfList(amounts.getKeys());

        for (Object amountObj : (amounts.getAmounts()).entrySet()) {
            Map.Entry amount = (Map.Entry) amountObj;
            int denom = (Integer) amount.getKey() / this.unit;
            this.amounts.addAmount(denom, (Integer) amount.getValue());
            // window is the largest scaled key. bestCombination never looks further back than
            // this, so older holdings can be discarded.
            if (this.window < denom) {
                this.window = denom;
            }
        }
    }

    /**
     * Stops early once the gcd reaches 1. Returns null for an empty list.
     */
    private int gcdOfList(List list) {
        Integer result = null;
        for (Object elementObj : list) {
            Integer element = (Integer) elementObj;
            if (result != null) {
                element = gcd(result, element);
            }
            if (element == 1) {
                return element;
            }
            result = element;
        }
        return result;
    }

    /**
     * The higher amount wins. On equal amounts the allocation with fewer parts wins, and on a full
     * tie the new one wins.
     */
    private Allocation pickBetter(Allocation previousSolution, Allocation newSolution) {
        if (previousSolution.getAmount() > newSolution.getAmount()) {
            return previousSolution;
        } else if (previousSolution.getAmount() < newSolution.getAmount()) {
            return newSolution;
        } else if (previousSolution.getParts().size() >= newSolution.getParts().size()) {
            return newSolution;
        } else {
            return previousSolution;
        }
    }

    /**
     * Extends holding i - key by one part of every denomination that fits in i. It needs every
     * holding within window of i to still be stored.
     */
    private Allocation bestCombination(Map holdings, int i) {
        Allocation result = new Allocation(0, new ArrayList());

        for (Object amountObj : amounts.getAmounts().entrySet()) {
            Map.Entry amount = (Map.Entry) amountObj;
            if (i >= (Integer) amount.getKey()) {
                Allocation holding = (Allocation) holdings.get(i - (Integer) amount.getKey());
                List parts = holding.getParts();
                List newParts = new ArrayList(parts);
                newParts.add(amount.getKey());
                int holdingAmount = holding.getAmount();
                holdingAmount += (Integer) amount.getValue();
                result = pickBetter(result, new Allocation(holdingAmount, newParts));
            }
        }

        return result;
    }

    /**
     * Any negative input gives 1.
     */
    private Integer gcd(int a, int b) {
        if (a < 0 || b < 0) {
            return 1;
        } else if (b == 0) {
            return a;
        } else {
            return gcd(b, a % b);
        }
    }

    /**
     * Returns only once some holding's amount reaches number. A number of zero or less returns at
     * i = 1.
     */
    public Allocation allocate(int number) {
        Map holdings = new HashMap();

        holdings.put(0, new Allocation(0, new ArrayList()));

        int i = 0;

        do {
            ++i;
            holdings.put(i, pickBetter((Allocation) holdings.get(i - 1), bestCombination(holdings, i)));

            if (((Allocation) holdings.get(i)).getAmount() >= number) {
                Allocation result = (Allocation) holdings.get(i);
                // Scales the parts back to original keys, e.g. 2 * 100 = 200, then sorts them
                // ascending.
                for (int k = 0; k < result.getParts().size(); k++) {
                    result.getParts().set(k, (Integer) result.getParts().get(k) * this.unit);
                }
                Collections.sort(result.getParts());
                return result;
            }

            if (i >= this.window) {
                // This holding can no longer be reached by any key, so it is dropped to bound the
                // map's size.
                holdings.remove(i - this.window);
            }
        } while (true);
    }
}
