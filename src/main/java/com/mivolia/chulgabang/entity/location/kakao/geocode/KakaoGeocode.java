/*
 * Top-level result: an array of Documents entries and one Meta record.
 */
package com.mivolia.chulgabang.entity.location.kakao.geocode;

import lombok.Data;

@Data
public class KakaoGeocode {
    private Documents[] documents;
    private Meta meta;
}
