/*
 * Declares order lookups and changes: lists of app orders and call orders, lookup by seq or by
 * order number, a store's review check, and PUT calls that cancel or refund. Both PUT calls answer
 * with a Boolean.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.request.order.OrderCancelRequest;
import com.mivolia.chulgabang.entity.request.order.OrderRefundRequest;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.response.order.OrderInfoAndStore;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface OrderInfoService {

    @GET("orderInfo/appOrders")
    Call<ApiResult<List<OrderInfoAndStore>>> findAppOrders();

    @GET("orderInfo/callOrders")
    Call<ApiResult<List<OrderInfoAndStore>>> findCallOrders();

    /**
     * The literal paths "orderInfo/appOrders" and "orderInfo/callOrders" have the same shape as
     * this one, so the server tells them apart from a seq.
     */
    @GET("orderInfo/{seq}")
    Call<ApiResult<OrderInfoAndStore>> find(@Path("seq") Long seq);

    @GET("orderInfo/orderNumber/{orderNumber}")
    Call<ApiResult<OrderInfoAndStore>> findOneByOrderNumber(@Path("orderNumber") Long orderNumber);

    /**
     * Returns a Long for the store instead of a whole order.
     */
    @GET("orderInfo/{storeSeq}/reviewWriteable")
    Call<ApiResult<Long>> findOneByStoreReviewWriteable(@Path("storeSeq") Long storeSeq);

    @PUT("orderInfo/cancel")
    Call<ApiResult<Boolean>> cancel(@Body OrderCancelRequest orderCancelRequest);

    @PUT("orderInfo/refund")
    Call<ApiResult<Boolean>> refund(@Body OrderRefundRequest orderRefundRequest);

}
