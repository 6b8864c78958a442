/*
 * Wraps a coupon description's seq, with an empty and a one-argument Lombok constructor.
 */
package com.mivolia.chulgabang.entity.coupon;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CouponDescriptionId {
    private Long seq;
}
