/*
 * Says whether an order basket should be synced and names the source user and store to sync from;
 * AuthenticationRequest carries it as a nested field.
 */
package com.mivolia.chulgabang.entity.request.security;

import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.user.UserId;

public class OrderBasketSyncRequest {

    /**
     * Defaults to false; the source user and store ids stay null unless their setters are called.
     */
    private boolean sync;

    private UserId sourceUserId;

    private StoreId sourceStoreId;

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public UserId getSourceUserId() {
        return sourceUserId;
    }

    public void setSourceUserId(UserId sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public StoreId getSourceStoreId() {
        return sourceStoreId;
    }

    public void setSourceStoreId(StoreId sourceStoreId) {
        this.sourceStoreId = sourceStoreId;
    }
}
