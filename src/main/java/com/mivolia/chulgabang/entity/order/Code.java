/*
 * Result codes that OrderBasketVerifyResult carries to classify a checked basket.
 */
package com.mivolia.chulgabang.entity.order;

public enum Code {
    OK,
    NOT_FOUND,
    OLD_NAME,
    OLD_PRICE,
    INVALID_STATE,
    LEGACY_MENU
}
