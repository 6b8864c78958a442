/*
 * Notification layouts, each bound to a fixed int code from 1 to 3.
 */
package com.mivolia.chulgabang.entity.gcm;

// 노티 타입
public enum NotyType {

    NOMAL(1),
    BIG_PICTURE(2),
    BIG_TEXT(3);

    private int value;

    NotyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
