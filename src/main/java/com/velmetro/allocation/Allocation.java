package com.velmetro.allocation;

import java.util.List;

/**
 * Result of an allocation: the total value reached and the denomination keys chosen to reach it.
 */
public class Allocation {
    private int amount;
    private List parts;

    public Allocation(int amount, List parts) {
        this.amount = amount;
        this.parts = parts;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setParts(List parts) {
        this.parts = parts;
    }

    public List getParts() {
        return this.parts;
    }
}
