/*
 * Wraps a set of selects, kept distinct by identity because MenuItemSelect has no equals.
 */
package com.mivolia.chulgabang.entity.store.menu;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MenuItemSelects {
    private Set<MenuItemSelect> selects;
}
