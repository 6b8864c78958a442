/*
 * Holds takeout settings and allows a discount only when both its on flag and its DiscountUnit
 * permit it.
 */
package com.mivolia.chulgabang.entity.store;

public class TakeoutInfo {
    private boolean on = false;
    private boolean onlyTakeout = false;
    private DiscountUnit discountUnit = new DiscountUnit();
    private int minWaitMinute = 0;

    /**
     * True only when on is set and the unit itself reports that it can discount; when on is false,
     * the && short-circuits and the unit is never asked.
     */
    public boolean canDiscount() {
        return on && discountUnit.canDiscount();
    }

    /**
     * Gives 0 whenever canDiscount is false; otherwise the unit works out the amount for
     * productPrice.
     */
    public int calculateDiscountPrice(int productPrice) {
        return canDiscount() ? discountUnit.calculateDiscountPrice(productPrice) : 0;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public DiscountUnit getDiscountUnit() {
        return discountUnit;
    }

    public void setDiscountUnit(DiscountUnit discountUnit) {
        this.discountUnit = discountUnit;
    }

    public int getMinWaitMinute() {
        return minWaitMinute;
    }

    public void setMinWaitMinute(int minWaitMinute) {
        this.minWaitMinute = minWaitMinute;
    }

    public boolean isOnlyTakeout() {
        return onlyTakeout;
    }

    public void setOnlyTakeout(boolean onlyTakeout) {
        this.onlyTakeout = onlyTakeout;
    }
}
