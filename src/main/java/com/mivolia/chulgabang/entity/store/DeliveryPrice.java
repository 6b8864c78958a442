package com.mivolia.chulgabang.entity.store;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * One row of a shop's free-form extra delivery fees: the fee and the place it applies to.
 */
@Getter
@Setter
@AllArgsConstructor
public class DeliveryPrice {
    private Integer price;
    private String place;
}
