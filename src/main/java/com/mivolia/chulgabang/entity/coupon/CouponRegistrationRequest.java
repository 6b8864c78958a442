/*
 * The request carries the device id and the uuid, and both are set by its only constructor.
 */
package com.mivolia.chulgabang.entity.coupon;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

// 쿠폰 번호 등록 요청용 Request
@Getter
@Setter
@AllArgsConstructor
public class CouponRegistrationRequest {
    private String deviceId;
    private String uuid;
}
