/*
 * Nine store categories, each coded by its declaration order.
 */
package com.mivolia.chulgabang.entity.store;

public enum StoreCategory {
    CHICKEN, PIZZA, BOSSAM, CHINESE, WESTERN, KOREAN, JAPANESE, LATE_NIGHT, ETC;

    /**
     * Builds [0, 1, ..., 8]; reordering the constants renumbers the codes.
     */
    public static Integer[] codes() {
        StoreCategory[] categories = values();
        Integer[] codes = new Integer[categories.length];

        for(int i = 0; i < categories.length; ++i) {
            codes[i] = categories[i].ordinal();
        }
        return codes;
    }

    /**
     * Returns 8, which is the highest code only while ETC stays last.
     */
    public static int max() {
        return ETC.ordinal();
    }
}
