/*
 * Declares the two payment calls. The cash, point, place and card payment returns the created
 * OrderInfo, while the call payment only returns a Boolean.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.order.OrderInfo;
import com.mivolia.chulgabang.entity.request.order.payment.CallPaymentRequest;
import com.mivolia.chulgabang.entity.request.order.payment.CashPointPlaceCardPaymentRequest;
import com.mivolia.chulgabang.entity.response.ApiResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PaymentService {

    @POST("orderInfo/payment/cashPointPlaceCard")
    Call<ApiResult<OrderInfo>> payCashPointPlaceCard(@Body CashPointPlaceCardPaymentRequest cashPointPlaceCardPaymentRequest);

    @POST("orderInfo/payment/call")
    Call<ApiResult<Boolean>> payCall(@Body CallPaymentRequest callPaymentRequest);

}
