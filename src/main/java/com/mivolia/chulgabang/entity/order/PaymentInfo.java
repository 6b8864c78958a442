package com.mivolia.chulgabang.entity.order;

import com.mivolia.chulgabang.entity.coupon.CouponId;
import com.mivolia.chulgabang.entity.store.ExtraDelvPricePolicy;
import lombok.Data;

@Data
public class PaymentInfo {

    private PaymentType payType;                        // 결제 수단 분류
    private boolean takeout;                            // 테이크아웃 여부
    private int takeoutAfterMinute;                     // 테이크아웃 시 제공 시간
    private int totalPrice;                             // 총 가격
    private double discountRate;                        // 총 할인 비율
    private int discountPrice;                          // 할인 금액
    private int takeoutDiscountPrice;                   // 포장 할인 금액
    private int couponDiscountPrice;                    // 쿠폰 할인 금액
    private CouponId couponId;                          // 쿠폰 ID 값 (쿠폰 아이디)
    private int usePoint;                               // 사용한 포인트
    /**
     * Nothing here derives this from the other amounts, so whoever sets them must keep them
     * consistent.
     */
    private int paymentPrice;                           // 결제 금액
    private ExtraDelvPricePolicy extraDelvPricePolicy;  // 추가 배달비 정책
    private int extraDelvPrice;                         // 추가 배달비
    private int savePoint;                              // 적립 포인트

}
