/*
 * A saved shop, with its own id, the shop's data and its regtime.
 */
package com.mivolia.chulgabang.entity.store.shortcut;

import com.mivolia.chulgabang.entity.store.Store;

import lombok.Getter;
import lombok.Setter;

// 즐겨찾기(단골) 상점
@Getter
@Setter
public class StoreShortcut {
    private StoreShortcutId id;
    private Store store;
    private String regtime;
}
