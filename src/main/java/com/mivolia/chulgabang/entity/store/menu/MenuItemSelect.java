/*
 * Holds a selectable choice's name and price, defaulting to empty and zero.
 */
package com.mivolia.chulgabang.entity.store.menu;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MenuItemSelect {
    private String selectName = "";
    private int price = 0;
}
