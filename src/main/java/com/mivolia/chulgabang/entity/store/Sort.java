/*
 * Lists four sort options as named constants with no behaviour of their own.
 */
package com.mivolia.chulgabang.entity.store;

public enum Sort {
    DEFAULT, EST_AVG, ORDER_COUNT, DP_ORDER
}
