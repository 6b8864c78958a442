/*
 * Holds one order as a mutable bean: store, contact numbers, line items, payment, refund, receiver
 * and review links, plus string timestamps.
 */
package com.mivolia.chulgabang.entity.order;

import com.mivolia.chulgabang.entity.order.review.OrderReviewId;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.value.Telephone;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Getter @Setter
public class OrderInfo {
    private Long seq;
    private long orderNumber;
    /**
     * Every new instance starts as TEMPORARY, the unapproved state.
     */
    private OrderState state = OrderState.TEMPORARY;
    private StoreId storeId;
    private String storeName;
    private Telephone telephone;
    private Telephone vtelephone;
    /**
     * Starts empty rather than null, so callers can add items directly.
     */
    private List<OrderInfoItem> items = new ArrayList<>();
    private String rejectMessage;
    private Receiptor receiptor;
    private PaymentInfo paymentInfo;
    private RefundInfo refundInfo;
    private OrderReviewId orderReviewId;

    private String upttime;
    private String regtime;
}
