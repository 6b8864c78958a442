package com.mivolia.chulgabang.entity.order;

/**
 * Reordering these constants changes ordinal(), so add new states at the end.
 */
public enum RefundState {
    NONE, ACCEPT, COMPLETE, REJECT
}
// NONE : 환불 신청 전 , ACCEPT : 환불 수락 , COMPLETE : 환불 완료 , REJECT : 환불 거절
