/*
 * Holds a set of location strings that callers can only read and that prints as one comma-joined
 * string.
 */
package com.mivolia.chulgabang.entity.store;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DeliveryLocations {
    private Set<String> locations = new HashSet<>();

    /**
     * Read-only view; setLocations stores the caller's own set rather than a copy.
     */
    public Set<String> getLocations() {
        return Collections.unmodifiableSet(locations);
    }

    public void setLocations(Set<String> locations) {
        this.locations = locations;
    }

    @Override
    public String toString() {
        return TextUtils.join(",", locations);
    }
}
