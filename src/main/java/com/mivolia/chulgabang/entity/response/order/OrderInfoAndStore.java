/*
 * Pairs an order record with a store record in one holder; both start as fresh objects, so the
 * getters return non-null values until a setter is given null.
 */
package com.mivolia.chulgabang.entity.response.order;

import com.mivolia.chulgabang.entity.order.OrderInfo;
import com.mivolia.chulgabang.entity.store.Store;

public class OrderInfoAndStore {
    private OrderInfo orderInfo = new OrderInfo();
    private Store store = new Store();

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }
}
