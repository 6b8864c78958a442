/*
 * Enumerates four agreement kinds; ordinals follow declaration order.
 */
package com.mivolia.chulgabang.entity.appinfo;

public enum AgreementType {
    USE,
    PERSONAL_INFORM_SECURITY,
    LBS,
    THIRD_OFFER
}
