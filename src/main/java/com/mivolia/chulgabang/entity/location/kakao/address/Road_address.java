/*
 * Lombok @Data bean of road address parts. Fields match snake_case JSON keys, and building
 * numbers, zone_no and underground_yn are all Strings.
 */
package com.mivolia.chulgabang.entity.location.kakao.address;

import lombok.Data;

@Data
public class Road_address {
    private String building_name;
    private String sub_building_no;
    private String region_2depth_name;
    private String underground_yn;
    private String region_1depth_name;
    private String zone_no;
    private String address_name;
    private String road_name;
    private String main_building_no;
    private String region_3depth_name;
}
