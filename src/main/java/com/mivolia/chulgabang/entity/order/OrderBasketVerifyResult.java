/*
 * Pairs a verification Code with the basket it refers to. Both fields stay null until set.
 */
package com.mivolia.chulgabang.entity.order;

import lombok.Setter;

@Setter
public class OrderBasketVerifyResult {
    public Code code;
    private OrderBasket basket;

    public Code getCode() {
        return code;
    }

    public OrderBasket getBasket() {
        return basket;
    }
}
