/*
 * One result entry holding a Road_address and an Address, with Lombok accessors.
 */
package com.mivolia.chulgabang.entity.location.kakao.address;

import lombok.Data;

@Data
public class Documents {
    private Road_address road_address;
    private Address address;
}
