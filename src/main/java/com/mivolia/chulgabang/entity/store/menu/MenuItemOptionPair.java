/*
 * Holds an option's name, price and required flag, with a Lombok-generated toString.
 */
package com.mivolia.chulgabang.entity.store.menu;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class MenuItemOptionPair {
    private String name;
    private int price;
    private boolean required;
}
