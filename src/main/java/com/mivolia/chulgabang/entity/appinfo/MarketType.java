/*
 * Five app market constants; ordinals run 0 to 4 in declaration order.
 */
package com.mivolia.chulgabang.entity.appinfo;

public enum MarketType {
    APPLE_STORE,
    GOOGLE_PLAY,
    T_STORE,
    OLLEH_MARKET,
    UPLUS_MARKET
}
