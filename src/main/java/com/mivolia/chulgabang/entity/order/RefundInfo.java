package com.mivolia.chulgabang.entity.order;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RefundInfo {
    /**
     * State starts as NONE. The timestamps are plain strings with no format enforced.
     */
    private RefundState state = RefundState.NONE;
    private String refundRequestMessage; // 환불 신청 메세지
    private String reqtime; // 환불 신청 날짜
    private String refundRejectMessage; // 환불 거절 메세지
    private String restime; // 환불 처리 날짜
}
