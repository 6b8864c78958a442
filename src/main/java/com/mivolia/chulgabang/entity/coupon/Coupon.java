/*
 * Mutable bean for one coupon: a sequence key, description and target objects, two time values
 * kept as raw strings, and used and expired flags. It holds no logic, so callers set every field
 * through its setter. Both booleans default to false, and the object and string fields start null.
 */
package com.mivolia.chulgabang.entity.coupon;

public class Coupon {

    /**
     * Boxed Long, so a coupon with no key yet can hold a null sequence.
     */
    private Long seq;
    private CouponDescription description;
    private CouponTarget target;
    private boolean used;
    /**
     * Times stay as Strings; no parsing or format check happens here.
     */
    private String isstime;
    private String commtime;
    private boolean expired;

    public Long getSeq() {
        return seq;
    }

    public void setSeq(Long seq) {
        this.seq = seq;
    }

    public CouponDescription getDescription() {
        return description;
    }

    public void setDescription(CouponDescription description) {
        this.description = description;
    }

    public CouponTarget getTarget() {
        return target;
    }

    public void setTarget(CouponTarget target) {
        this.target = target;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public String getIsstime() {
        return isstime;
    }

    public void setIsstime(String isstime) {
        this.isstime = isstime;
    }

    public String getCommtime() {
        return commtime;
    }

    public void setCommtime(String commtime) {
        this.commtime = commtime;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
