/*
 * Holds a map from integer keys to strings that starts empty; the getter hands out the live map
 * itself.
 */
package com.mivolia.chulgabang.entity.store;

import java.util.HashMap;
import java.util.Map;

public class ExtraDelvPriceFreeForm {
    private Map<Integer, String> pairs = new HashMap<>();

    public Map<Integer, String> getPairs() {
        return pairs;
    }

    public void setPairs(Map<Integer, String> pairs) {
        this.pairs = pairs;
    }
}
