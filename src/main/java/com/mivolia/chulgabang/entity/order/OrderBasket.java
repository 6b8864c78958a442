/*
 * Holds one menu line of a basket: the store, category and menu item it points to, its display
 * texts, its required and optional option pairs, and its prices with a count. Lombok supplies the
 * setters and toString, while the getters are written out by hand. isOldMenu reports whether the
 * line has no option pairs at all, which the class's own note treats as an older menu format.
 */
package com.mivolia.chulgabang.entity.order;

import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.store.menu.MenuCategoryId;
import com.mivolia.chulgabang.entity.store.menu.MenuItemId;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionPairs;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class OrderBasket {
    private Long seq;
    private StoreId storeId;                        // 사업자번호
    private MenuCategoryId categoryId;              // 카테고리번호
    private MenuItemId itemId;                      // 메뉴번호
    private String name;                            // 메뉴명
    private String select;                          // 메뉴 커스터마이징
    private String option;                          // 메뉴 옵션

    private MenuItemOptionPairs required;           // 필수옵션 아이템
    private MenuItemOptionPairs optional;           // 선택옵션 아이템

    private int menuPrice;                          // 메뉴 가격
    private int unitCount;                          // 개수
    /**
     * The field note calls this the total price, yet nothing here derives it from menuPrice and
     * unitCount, so whoever fills the basket must keep the three consistent.
     */
    private int unitPrice;                          // 총 가격

    public Long getSeq() {
        return seq;
    }

    public StoreId getStoreId() {
        return storeId;
    }

    public MenuCategoryId getCategoryId() {
        return categoryId;
    }

    public MenuItemId getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getSelect() {
        return select;
    }

    public String getOption() {
        return option;
    }

    public MenuItemOptionPairs getRequired() {
        return required;
    }

    public MenuItemOptionPairs getOptional() {
        return optional;
    }

    public int getMenuPrice() {
        return menuPrice;
    }

    public int getUnitCount() {
        return unitCount;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    /**
     * 필수/선택 옵션이 모두 비어 있으면 구버전 메뉴
     */
    public boolean isOldMenu() {
        // Both option sets must be empty for this to be true. A line with only required or only
        // optional pairs still counts as a current menu.
        return ObjectUtils.isEmpty(getRequired()) && ObjectUtils.isEmpty(getOptional());
    }
}
