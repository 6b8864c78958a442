package com.mivolia.chulgabang.entity.coupon;

import com.mivolia.chulgabang.entity.store.DiscountUnit;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CouponDescription {
    private Long seq;
    private String subject;
    private String content;
    private DiscountUnit discountUnit = new DiscountUnit();
    /**
     * Empty when the coupon is valid for validDays days from its issue time instead.
     */
    private String exptime;
    private int validDays;
}
