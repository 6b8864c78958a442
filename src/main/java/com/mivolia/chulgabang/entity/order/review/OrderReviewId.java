/*
 * Wraps a single nullable Long key, seq, with Lombok getters and setters.
 */
package com.mivolia.chulgabang.entity.order.review;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrderReviewId {
    private Long seq;
}
