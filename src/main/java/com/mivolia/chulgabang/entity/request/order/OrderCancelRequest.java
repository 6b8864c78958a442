/*
 * Carries the identifier of the order to cancel. Declaring this constructor removes the default
 * no-argument one, so the id must be supplied.
 */
package com.mivolia.chulgabang.entity.request.order;

import com.mivolia.chulgabang.entity.order.OrderInfoId;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrderCancelRequest {
    private OrderInfoId orderInfoId;

    public OrderCancelRequest(OrderInfoId orderInfoId) {
        this.orderInfoId = orderInfoId;
    }
}
