/*
 * Wraps a store seq as a long, built empty, from a long, or from a string.
 */
package com.mivolia.chulgabang.entity.store.shortcut;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor

public class StoreShortcutId {
    private long storeSeq = 0;

    public StoreShortcutId(String storeSeq) {
        // Throws NumberFormatException for null or non-numeric text; "42" gives 42.
        this.storeSeq = Long.parseLong(storeSeq);
    }
}
