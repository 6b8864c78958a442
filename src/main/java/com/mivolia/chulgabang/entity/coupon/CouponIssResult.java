/*
 * A result that carries one Code, which is one of the eight constants below.
 */
package com.mivolia.chulgabang.entity.coupon;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CouponIssResult {

    public enum Code {
        OK, NOUUID, INVISIBLE, EXPIRED, EXCEED, OVER, EXIST, NOTALLOWD
    }

    private Code code;
}
