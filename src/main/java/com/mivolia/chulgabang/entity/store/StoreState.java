/*
 * Five store states; Store keeps one, and it starts as null.
 */
package com.mivolia.chulgabang.entity.store;

public enum StoreState {
    OPEN, CLOSE, OFF, ABSENT, WAIT
}
