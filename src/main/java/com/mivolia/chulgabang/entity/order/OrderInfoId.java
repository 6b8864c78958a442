/*
 * Wraps an order's seq. The extra long constructor boxes its argument into the Long field.
 */
package com.mivolia.chulgabang.entity.order;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class OrderInfoId {
    private Long seq;

    public OrderInfoId(long seq) {
        this.seq = seq;
    }
}
