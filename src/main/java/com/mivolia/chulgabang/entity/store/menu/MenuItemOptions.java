/*
 * Wraps a set of menu item options, which starts null.
 */
package com.mivolia.chulgabang.entity.store.menu;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MenuItemOptions {
    private Set<MenuItemOption> options;
}
