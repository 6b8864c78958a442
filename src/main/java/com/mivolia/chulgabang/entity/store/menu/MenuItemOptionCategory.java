/*
 * Holds one option category and its option details as a Lombok bean; optionDetails has no default,
 * so it starts null.
 */
package com.mivolia.chulgabang.entity.store.menu;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MenuItemOptionCategory {
    private String name;
    private boolean required;
    private int ordinal;
    private int selectableNumber;
    private List<MenuItemOptionDetail> optionDetails;
}
