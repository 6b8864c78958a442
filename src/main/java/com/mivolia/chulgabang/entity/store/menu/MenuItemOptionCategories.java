/*
 * Wraps a list of menu item option categories, which starts empty rather than null.
 */
package com.mivolia.chulgabang.entity.store.menu;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MenuItemOptionCategories {
    private List<MenuItemOptionCategory> optionCategories = new ArrayList<>();
}
