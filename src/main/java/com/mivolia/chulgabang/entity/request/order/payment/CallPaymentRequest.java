/*
 * Holds the store id and telephone for a call payment request, read and replaced through plain
 * getters and setters.
 */
package com.mivolia.chulgabang.entity.request.order.payment;

import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.value.Telephone;

public class CallPaymentRequest {

    private StoreId storeId;

    private Telephone telephone;

    /**
     * Starts both fields as fresh value objects rather than null, so the getters return an object
     * even before any setter runs.
     */
    public CallPaymentRequest() {
        storeId = new StoreId();
        telephone = new Telephone();
    }

    public StoreId getStoreId() {
        return storeId;
    }

    public void setStoreId(StoreId storeId) {
        this.storeId = storeId;
    }

    public Telephone getTelephone() {
        return telephone;
    }

    public void setTelephone(Telephone telephone) {
        this.telephone = telephone;
    }
}
