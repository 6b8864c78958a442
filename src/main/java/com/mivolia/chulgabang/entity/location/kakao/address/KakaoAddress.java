/*
 * Top-level response: an array of Documents results plus one Meta record.
 */
package com.mivolia.chulgabang.entity.location.kakao.address;

import lombok.Data;

@Data
public class KakaoAddress {
    private Documents[] documents;
    private Meta meta;
}
