/*
 * Holds the store, receiptor, payment type, prices and extraDelvPricePolicy for a payment request.
 * The hand-written getters and setters store and return each value unchanged, with no validation
 * and no link between fields.
 */
package com.mivolia.chulgabang.entity.request.order.payment;

import com.mivolia.chulgabang.entity.order.PaymentType;
import com.mivolia.chulgabang.entity.order.Receiptor;
import com.mivolia.chulgabang.entity.store.ExtraDelvPricePolicy;
import com.mivolia.chulgabang.entity.store.StoreId;

public class CashPointPlaceCardPaymentRequest {

    private StoreId storeId;

    private Receiptor receiptor;

    private PaymentType payType;

    /**
     * A primitive int, so it reads as 0 when never set; nothing here rejects negative values.
     */
    private int totalPrice;

    /**
     * Kept apart from totalPrice; nothing in this class adds the two together, so any combining
     * happens elsewhere.
     */
    private int extraDelvPrice;

    /**
     * Stays null until set, unlike the two int prices, which default to 0.
     */
    private ExtraDelvPricePolicy extraDelvPricePolicy;

    public StoreId getStoreId() {
        return storeId;
    }

    public void setStoreId(StoreId storeId) {
        this.storeId = storeId;
    }

    public Receiptor getReceiptor() {
        return receiptor;
    }

    public void setReceiptor(Receiptor receiptor) {
        this.receiptor = receiptor;
    }

    public PaymentType getPayType() {
        return payType;
    }

    public void setPayType(PaymentType payType) {
        this.payType = payType;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getExtraDelvPrice() {
        return extraDelvPrice;
    }

    public void setExtraDelvPrice(int extraDelvPrice) {
        this.extraDelvPrice = extraDelvPrice;
    }

    public ExtraDelvPricePolicy getExtraDelvPricePolicy() {
        return extraDelvPricePolicy;
    }

    public void setExtraDelvPricePolicy(ExtraDelvPricePolicy extraDelvPricePolicy) {
        this.extraDelvPricePolicy = extraDelvPricePolicy;
    }
}
