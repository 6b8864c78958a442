/*
 * Carries the two inputs of a coupon issue request: a user UUID string and the description id of
 * the coupon to issue.
 */
package com.mivolia.chulgabang.entity.coupon;

// 쿠폰 발행 요청용 Request
public class CouponIssRequest {

    private String userUUID;

    private CouponDescriptionId couponDescriptionId;

    /**
     * Both values are stored as given, with no null or format check, and the setters can replace
     * them later.
     */
    public CouponIssRequest(String userUUID, CouponDescriptionId couponDescriptionId) {
        this.userUUID = userUUID;
        this.couponDescriptionId = couponDescriptionId;
    }

    public String getUserUUID() {
        return userUUID;
    }

    public void setUserUUID(String userUUID) {
        this.userUUID = userUUID;
    }

    public CouponDescriptionId getCouponDescriptionId() {
        return couponDescriptionId;
    }

    public void setCouponDescriptionId(CouponDescriptionId couponDescriptionId) {
        this.couponDescriptionId = couponDescriptionId;
    }
}
