/*
 * Groups a store, its menu categories with a category version number, and two flags into one
 * holder; each value is set through its own setter and read back unchanged.
 */
package com.mivolia.chulgabang.entity.response.store;

import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.store.menu.MenuCategory;

import java.util.ArrayList;
import java.util.List;

public class StoreAndMenuCategoriesAndShortcutAndCoupon {
    /**
     * Unlike the categories and the flags, the store has no default and stays null until setStore
     * is called.
     */
    private Store store;
    private int categoryVersion;
    private List<MenuCategory> categories = new ArrayList<>();
    /**
     * Both flags start false, so a holder whose setters are never called reports neither.
     */
    private boolean shortcut = false, coupon = false;

    public void setCategories(List<MenuCategory> categories) {
        this.categories = categories;
    }

    public void setCategoryVersion(int categoryVersion) {
        this.categoryVersion = categoryVersion;
    }

    public void setCoupon(boolean coupon) {
        this.coupon = coupon;
    }

    public void setShortcut(boolean shortcut) {
        this.shortcut = shortcut;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public Store getStore() {
        return store;
    }

    public int getCategoryVersion() {
        return categoryVersion;
    }

    public List<MenuCategory> getCategories() {
        return categories;
    }

    public boolean isShortcut() {
        return shortcut;
    }

    public boolean isCoupon() {
        return coupon;
    }
}
