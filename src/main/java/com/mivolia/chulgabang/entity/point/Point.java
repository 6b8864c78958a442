/*
 * One point entry; its Type, PLUS or MINUS, says whether value is added or taken off.
 */
package com.mivolia.chulgabang.entity.point;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Point {

    public enum Type {
        PLUS, MINUS
    }

    private Long seq;
    private Type type;
    private int value;
    private String message;
    private String regtime;
}
