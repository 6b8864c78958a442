/*
 * total_count is kept as a String, not a number.
 */
package com.mivolia.chulgabang.entity.location.kakao.address;

import lombok.Data;

@Data
public class Meta {
    private String total_count;
}
