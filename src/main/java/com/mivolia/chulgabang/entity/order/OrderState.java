package com.mivolia.chulgabang.entity.order;

/**
 * OrderInfo gives each new order TEMPORARY as its state.
 */
public enum OrderState {
    TEMPORARY,      // 주문 미승인
    NEW,            // 신규 주문
    ACCEPT,         // 주문 수락
    DELIVERY,       // 배달 시작
    COMPLETE,       // 주문 완료
    REJECT,         // 주문 취소
    CANCEL,
    CALL
}
