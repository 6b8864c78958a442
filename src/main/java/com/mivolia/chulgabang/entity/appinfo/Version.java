/*
 * An app version in three number parts, and the market it comes from.
 */
package com.mivolia.chulgabang.entity.appinfo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Version {
    private int major;
    private int update;
    private int minor;
    private MarketType from;
}
