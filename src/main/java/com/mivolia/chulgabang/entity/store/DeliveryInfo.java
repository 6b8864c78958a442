/*
 * Holds a store's delivery settings: business hours, delivery locations, a minimum price, and an
 * extra delivery charge with a threshold that can waive it. calculateExtraDelvPrice turns the
 * charge and the threshold into the fee for a given basket total. The policy and free-form fields
 * are only stored here, and that calculation does not read them.
 */
package com.mivolia.chulgabang.entity.store;

public class DeliveryInfo {
    public enum DeliverableState {
        OK, TOO_SMALL_PRICE, NOT_OPEN,  OUT_RANGE
    }

    private BusinessHours businessHours = new BusinessHours();
    private DeliveryLocations locations = new DeliveryLocations();
    private String delvableReplace = "";
    private int minPrice = 0;
    private int extraDelvPrice = 0;
    /**
     * A positive value is the basket total at or above which the extra charge is waived; zero or
     * less means the charge is never waived.
     */
    private int exemptExtraDelvPrice = 0;
    private ExtraDelvPricePolicy extraDelvPricePolicy;
    private ExtraDelvPriceFreeForm extraDelvPriceFreeForm;

    /**
     * Returns 0 when extraDelvPrice is zero or negative; otherwise it returns that charge, unless
     * a positive threshold is set and the basket reaches it. For example, with a charge of 2000
     * and a threshold of 15000, a basket of 12000 gives 2000 and a basket of 15000 gives 0; with a
     * threshold of 0, any basket gives 2000.
     */
    public int calculateExtraDelvPrice(int basketTotalPrice) {
        if(extraDelvPrice > 0) {
            if(exemptExtraDelvPrice > 0) {
                if(exemptExtraDelvPrice > basketTotalPrice) {
                    return extraDelvPrice;
                }
            } else {
                return extraDelvPrice;
            }
        }
        return 0;
    }

    public BusinessHours getBusinessHours() {
        return businessHours;
    }

    public void setBusinessHours(BusinessHours businessHours) {
        this.businessHours = businessHours;
    }

    public DeliveryLocations getLocations() {
        return locations;
    }

    public void setLocations(DeliveryLocations locations) {
        this.locations = locations;
    }

    public String getDelvableReplace() {
        return delvableReplace;
    }

    public void setDelvableReplace(String delvableReplace) {
        this.delvableReplace = delvableReplace;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getExtraDelvPrice() {
        return extraDelvPrice;
    }

    public void setExtraDelvPrice(int extraDelvPrice) {
        this.extraDelvPrice = extraDelvPrice;
    }

    public int getExemptExtraDelvPrice() {
        return exemptExtraDelvPrice;
    }

    public void setExemptExtraDelvPrice(int exemptExtraDelvPrice) {
        this.exemptExtraDelvPrice = exemptExtraDelvPrice;
    }

    public ExtraDelvPricePolicy getExtraDelvPricePolicy() {
        return extraDelvPricePolicy;
    }

    public void setExtraDelvPricePolicy(ExtraDelvPricePolicy extraDelvPricePolicy) {
        this.extraDelvPricePolicy = extraDelvPricePolicy;
    }

    public ExtraDelvPriceFreeForm getExtraDelvPriceFreeForm() {
        return extraDelvPriceFreeForm;
    }

    public void setExtraDelvPriceFreeForm(ExtraDelvPriceFreeForm extraDelvPriceFreeForm) {
        this.extraDelvPriceFreeForm = extraDelvPriceFreeForm;
    }
}
