/*
 * Lombok @Data bean of address parts. Field names match snake_case JSON keys, and every value is a
 * String, including numbers.
 */
package com.mivolia.chulgabang.entity.location.kakao.address;

import lombok.Data;

@Data
public class Address {
    private String main_address_no;
    private String zip_code;
    private String region_2depth_name;
    private String sub_address_no;
    private String region_1depth_name;
    private String mountain_yn;
    private String address_name;
    private String region_3depth_name;
}
