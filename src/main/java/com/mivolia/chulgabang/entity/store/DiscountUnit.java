package com.mivolia.chulgabang.entity.store;

import lombok.Getter;
import lombok.Setter;

/**
 * A discount of a fixed price in won, or, when the price is 0, of a rate in percent.
 */
@Getter
@Setter
public class DiscountUnit {
    private int price = 0;
    private int rate = 0;

    public boolean canDiscount() {
        return price > 0 || rate > 0;
    }

    /**
     * The fixed price wins over the rate; the rate is taken of productPrice and rounded down.
     */
    public int calculateDiscountPrice(int productPrice) {
        return price > 0 ? price : productPrice * rate / 100;
    }
}
