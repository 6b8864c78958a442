package com.mivolia.chulgabang.entity.store.menu;

import lombok.Getter;
import lombok.Setter;

/**
 * One choice of an option category; groupCount, selectableNumber and categoryName are copied from
 * its category by the menu screen.
 */
@Getter
@Setter
public class MenuItemOptionDetail {
    private String name;
    private int price;
    private int groupCount;
    private int selectableNumber;
    private String categoryName;
}
