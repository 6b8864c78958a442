/*
 * Bundles the user, store, receiptor and payment info for a card or mobile payment request;
 * Lombok's @Data generates accessors, equals, hashCode and toString.
 */
package com.mivolia.chulgabang.entity.request.order.payment;

import com.mivolia.chulgabang.entity.order.PaymentInfo;
import com.mivolia.chulgabang.entity.order.Receiptor;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.user.UserId;

import lombok.Data;

@Data
public class CardMobilePaymentRequest {

    private UserId userId;

    private StoreId storeId;

    private Receiptor receiptor;

    private PaymentInfo paymentInfo;
}
