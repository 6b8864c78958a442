/*
 * Groups menu items under a category for an expandable list, handing them out as the parent's
 * children with the category's seq stamped on each.
 */
package com.mivolia.chulgabang.entity.store.menu;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MenuCategory implements Parent<MenuItem> {
    private String description;

    private Long seq;
    private String name = "";
    private int itemCount = 0;
    private List<MenuItem> items = new ArrayList<>();
    private String code = "";
    private int minPrice = 0;
    private int maxPrice = 0;
    private int representPrice = 0;
    private boolean expanded = false;

    @Override
    public List<MenuItem> getChildList() {
        // Builds a new list on each call, so adding to or removing from it leaves the items field
        // untouched.
        List<MenuItem> temp = new ArrayList<>();
        for (MenuItem item : items) {
            item.setCategoryId(getSeq());
            temp.add(item);
        }
        return temp;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Returns false whatever the expanded field holds.
        return false;
    }
}
