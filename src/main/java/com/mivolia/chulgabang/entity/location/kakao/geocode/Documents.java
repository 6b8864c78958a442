/*
 * Groups one result entry: a nested Road_address and Address plus the entry's own name and type
 * strings.
 */
package com.mivolia.chulgabang.entity.location.kakao.geocode;

import lombok.Data;

@Data
public class Documents {
    private Road_address road_address;
    private Address address;
    private String address_name;
    private String address_type;
    private String y;
    private String x;
}
