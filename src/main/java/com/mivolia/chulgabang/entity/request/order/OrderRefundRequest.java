/*
 * Pairs the identifier of the order to refund with a free-text request message.
 */
package com.mivolia.chulgabang.entity.request.order;

import com.mivolia.chulgabang.entity.order.OrderInfoId;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrderRefundRequest {
    private OrderInfoId orderInfoId;
    private String message;
}
