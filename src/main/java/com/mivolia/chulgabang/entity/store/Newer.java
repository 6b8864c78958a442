/*
 * Wraps one ongoing flag, false by default; Store creates one per instance.
 */
package com.mivolia.chulgabang.entity.store;

public class Newer {
    private boolean ongoing;

    public boolean isOngoing() {
        return ongoing;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }
}
