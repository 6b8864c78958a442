/*
 * Names the two policies DeliveryInfo can store for its extra delivery charge.
 */
package com.mivolia.chulgabang.entity.store;

public enum ExtraDelvPricePolicy {
    MINIMUM_PRICE_POLICY, FREE_FORM_POLICY
}
