package com.mivolia.chulgabang.entity.store.menu;

import lombok.Getter;
import lombok.Setter;

/**
 * A menu of the old format carries selects and options; one of the new format carries option
 * categories.
 */
@Getter
@Setter
public class MenuItem {
    private Long seq;
    private Long categoryId;
    private String name = "";
    private String description;
    private String content = "";
    private String imagePath = "";
    private int price = 0;
    private int minPrice = 0;
    private int maxPrice = 0;
    private MenuItemSelects menuItemSelects = new MenuItemSelects();
    private MenuItemOptions menuItemOptions = new MenuItemOptions();
    private MenuItemOptionCategories menuItemOptionCategories = new MenuItemOptionCategories();
}
