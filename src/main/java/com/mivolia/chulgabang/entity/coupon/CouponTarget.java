package com.mivolia.chulgabang.entity.coupon;

import com.mivolia.chulgabang.entity.store.StoreId;

import lombok.Getter;
import lombok.Setter;

/**
 * The shop a coupon is limited to; no shop means every shop.
 */
@Getter
@Setter
public class CouponTarget {
    private StoreId storeId;
}
