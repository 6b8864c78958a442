/*
 * A shop's full address and coordinates, held as strings that default to empty.
 */
package com.mivolia.chulgabang.entity.store;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StoreAddress {
    private String fullAddress = "";
    private String gpsLat = "";
    private String gpsLng = "";
}
