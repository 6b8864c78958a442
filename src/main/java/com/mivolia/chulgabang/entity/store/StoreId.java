/*
 * Wraps an optional Long store number; the no-argument constructor leaves it null.
 */
package com.mivolia.chulgabang.entity.store;

public class StoreId {
    private Long seq;

    public StoreId() {

    }

    public StoreId(long seq) {
        this.seq = seq;
    }

    /**
     * Long.parseLong throws NumberFormatException on null or non-numeric text.
     */
    public StoreId(String seq) {
        this.seq = Long.parseLong(seq);
    }

    public Long getSeq() {
        return seq;
    }

    public void setSeq(Long seq) {
        this.seq = seq;
    }
}
