/*
 * Three store types; Store keeps one, and it starts as null.
 */
package com.mivolia.chulgabang.entity.store;

public enum StoreType {
    ALL, EPS, CALL
}
