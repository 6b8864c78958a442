/*
 * Holds a store complaint as a mutable Lombok bean; strings start empty and storeId starts as a
 * fresh StoreId rather than null.
 */
package com.mivolia.chulgabang.entity.store.complaint;

import com.mivolia.chulgabang.entity.store.StoreId;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StoreComplaint {
    public enum ComplaintState {
        NEW, COMPLETE
    }
    private Long seq;
    private StoreId storeId = new StoreId();
    private String message = "";
    private String regtime = "";
}
