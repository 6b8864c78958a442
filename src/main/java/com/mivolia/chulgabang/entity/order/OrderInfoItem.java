/*
 * Holds one line item of a placed order: its name and plain name, count, menu, unit and total
 * prices, and its required and optional option pairs. Fields are set through Lombok setters and
 * read through explicit getters. No price is computed here, so callers must keep the totals
 * consistent.
 */
package com.mivolia.chulgabang.entity.order;

import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionPairs;
import lombok.Setter;

@Setter
public class OrderInfoItem {
    private Long seq;
    private String name;
    private String plainName;
    private int totalPrice;
    private int unitPrice;
    private int menuPrice;
    private int unitCount;

    private MenuItemOptionPairs required;
    private MenuItemOptionPairs optional;

    public Long getSeq() {
        return seq;
    }

    public String getName() {
        return name;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public int getMenuPrice() {
        return menuPrice;
    }

    public int getUnitCount() {
        return unitCount;
    }

    public String getPlainName() {
        return plainName;
    }

    public MenuItemOptionPairs getRequired() {
        return required;
    }

    public MenuItemOptionPairs getOptional() {
        return optional;
    }

    /**
     * 필수/선택 옵션이 모두 비어 있으면 구버전 메뉴
     */
    public boolean isOldMenu() {
        // Uses the same rule as OrderBasket.isOldMenu, so basket lines and order items are
        // classified alike.
        return ObjectUtils.isEmpty(getRequired()) && ObjectUtils.isEmpty(getOptional());
    }
}
