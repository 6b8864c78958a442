package com.mivolia.chulgabang.entity.store;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BusinessHours {
    private String runtimeText = "";
    /**
     * Open every day of the year.
     */
    private boolean noclose = false;
    /**
     * Weeks of the month the shop is off: 1 to 5 one week, 99 every week, 135 and 246 every other.
     */
    private int offweek = 0;
    /**
     * Day of the week the shop is off, 0 (Sunday) to 6.
     */
    private int offday = 0;
}
