/*
 * CHULAPP is the only constant, so its ordinal is always zero.
 */
package com.mivolia.chulgabang.entity.appinfo;

public enum AppType {
    CHULAPP, //ChulApp
}
