/*
 * Holds the parts of one road address (region levels, road name, building numbers and coordinates)
 * as strings. Lombok's @Data generates getters, setters, equals, hashCode and toString.
 */
package com.mivolia.chulgabang.entity.location.kakao.geocode;

import lombok.Data;

@Data
public class Road_address {
    private String building_name;
    private String region_2depth_name;//"강동구",
    private String region_1depth_name;//"서울",
    private String zone_no;
    private String main_building_no;
    private String region_3depth_name;
    private String sub_building_no;//"",
    private String underground_yn;//"N",
    private String address_name;
    private String undergroun_yn;//"N",
    private String road_name;
    private String y;
    private String x;
}
