/*
 * Lists the payment methods that PaymentInfo can record as its payType.
 */
package com.mivolia.chulgabang.entity.order;

public enum PaymentType {

    CASH,
    MCASH_CARD,
    MCASH_MOBILE,
    POINT,              // 포인트
    NOHANDLE,
    PAYNOW_CARD,
    ALREADYC_OMPLETED,
    PLACE_CARD,
    U_CARD,
    U_MOBILE,
    SMARTRO_CARD,
    SMARTRO_MOBILE;

}
