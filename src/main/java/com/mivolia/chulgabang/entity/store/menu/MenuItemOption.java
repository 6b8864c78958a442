/*
 * One menu option's name and price, which default to empty and 0.
 */
package com.mivolia.chulgabang.entity.store.menu;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MenuItemOption {
    private String optionName = "";
    private int price = 0;
}
