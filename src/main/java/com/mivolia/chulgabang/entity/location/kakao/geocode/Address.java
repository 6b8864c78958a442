/*
 * Holds one address record as plain string fields, even the numeric-looking codes; Lombok's @Data
 * generates the getters, setters, equals, hashCode and toString, so the class has no logic of its
 * own.
 */
package com.mivolia.chulgabang.entity.location.kakao.geocode;

import lombok.Data;

@Data
public class Address {
    private String main_address_no;
    private String sub_adderss_no;
    private String zip_code;
    private String region_2depth_name;
    private String region_1depth_name;
    private String region_3depth_h_name;
    private String region_3depth_name;
    private String b_code;
    private String sub_address_no;
    private String main_adderss_no;
    private String address_name;
    private String mountain_yn;
    private String h_code;
    private String y;
    private String x;
}
