/*
 * Bundles a phone number, a postal address and a free-text memo; Lombok @Data generates accessors,
 * equals and hashCode.
 */
package com.mivolia.chulgabang.entity.order;

import com.mivolia.chulgabang.entity.value.Cellphone;
import com.mivolia.chulgabang.entity.value.Post;
import lombok.Data;

@Data
public class Receiptor {

    private Cellphone cellphone;    // 전화번호
    private Post post;              // 주소
    private String memo;            // 메모

}
