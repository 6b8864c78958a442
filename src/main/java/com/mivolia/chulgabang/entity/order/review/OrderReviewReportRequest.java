/*
 * Names the review by its seq and carries the message of the report.
 */
package com.mivolia.chulgabang.entity.order.review;

import lombok.Getter;
import lombok.Setter;

// 리뷰 신고 요청용 Request
@Getter
@Setter
public class OrderReviewReportRequest {
    private long seq;
    private String message;
}
